/*
 * Drives camera input from MainActivity through TakePhotoActivity to a translation, playing the
 * camera app by writing a generated PNG to the output URI that the capture intent asks for. Each
 * test grants CAMERA first, except the denial test, then checks the input box and the result text.
 * Words in a picture are expected in the input box and translated; Russian words are read only
 * after the language swap. A blank picture, a cancelled capture, or bytes that form no image must
 * leave an earlier typed translation untouched.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.TakePhotoActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CameraTest extends AppTest {

    @Test
    public void photoOfEnglishWordsIsTranslated() throws Exception {
        MainActivity main = launchWithCamera();
        takePhoto(main, Activity.RESULT_OK, picture("good morning"));
        // Recognition and translation finish later, so the test keeps looping the main looper
        // until a result appears.
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        assertEquals("good morning", text(main, R.id.et_trans_input));
        assertEquals("хороший утро", text(main, R.id.tv_trans_result));
    }

    @Test
    public void photoOfRussianWordsIsTranslatedAfterASwap() throws Exception {
        MainActivity main = launchWithCamera();
        // Swaps source and target, so Russian becomes the source language.
        main.findViewById(R.id.iv_main_trans_change).performClick();
        // Robolectric steps view animations on the clock: their listeners swap the labels.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        takePhoto(main, Activity.RESULT_OK, picture("привет мир"));
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        assertEquals("привет мир", text(main, R.id.et_trans_input));
        assertEquals("hello world", text(main, R.id.tv_trans_result));
    }

    @Test
    public void photoWithoutTextLeavesTheInput() throws Exception {
        MainActivity main = launchWithCamera();
        // A first translation gives the later assertions a result to prove unchanged.
        type(main, "hello");
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        takePhoto(main, Activity.RESULT_OK, picture(""));
        assertEquals("hello", text(main, R.id.et_trans_input));
        assertEquals("привет", text(main, R.id.tv_trans_result));
    }

    @Test
    public void cancelledPhotoLeavesTheInput() throws Exception {
        MainActivity main = launchWithCamera();
        type(main, "hello");
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        // A null picture writes nothing to the output URI, as a camera that was cancelled would.
        takePhoto(main, Activity.RESULT_CANCELED, null);
        assertEquals("hello", text(main, R.id.et_trans_input));
        assertEquals("привет", text(main, R.id.tv_trans_result));
    }

    @Test
    public void unreadablePhotoLeavesTheInput() throws Exception {
        MainActivity main = launchWithCamera();
        type(main, "hello");
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        // Two thousand zero bytes form no image.
        takePhoto(main, Activity.RESULT_OK, new byte[2000]);
        assertEquals("hello", text(main, R.id.et_trans_input));
        assertEquals("привет", text(main, R.id.tv_trans_result));
    }

    @Test
    public void deniedCameraShowsTheHint() {
        // A plain launch grants no CAMERA permission.
        MainActivity main = launch();
        main.findViewById(R.id.iv_camera_input).performClick();
        // Without the permission, no activity is started, neither TakePhotoActivity nor the
        // camera.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.second_hint2), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity launchWithCamera() {
        // Grants the permission on the shadow application before launch, so the check passes when
        // the button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return launch();
    }

    /** Taps the camera button and plays the camera: writes the photo to the file asked for, answers resultCode. */
    private void takePhoto(MainActivity main, int resultCode, byte[] picture) throws Exception {
        main.findViewById(R.id.iv_camera_input).performClick();
        // MainActivity starts TakePhotoActivity for a result; that request intent is passed on
        // unchanged.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<TakePhotoActivity> photo = Robolectric.buildActivity(TakePhotoActivity.class, request.intent).setup();
        // TakePhotoActivity in turn starts an image capture for a result as soon as it is set up.
        IntentForResult capture = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        if (picture != null) {
            // The bytes go to the URI the app placed in EXTRA_OUTPUT, where it reads the photo.
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
                out.write(picture);
            }
        }
        // The camera answers with no data intent; the app reads the file it named.
        shadowOf(photo.get()).receiveResult(capture.intent, resultCode, null);
        // Waits, looping the main looper, for TakePhotoActivity to finish before its result is
        // read.
        waitFor(() -> photo.get().isFinishing());
        // Hands TakePhotoActivity's result back to MainActivity against the original request, as
        // the system would.
        shadowOf(main).receiveResult(request.intent, shadowOf(photo.get()).getResultCode(), shadowOf(photo.get()).getResultIntent());
        idle();
    }

    /** A PNG of black words in a large DejaVu Sans on white. */
    private static byte[] picture(String words) throws Exception {
        // 900 by 200 pixels leaves room for two words at 60 points; filling it white first keeps
        // the background plain.
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // The font is read from a fixed path on the machine running the tests, so that file must
        // exist there.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        g.setFont(font.deriveFont(60f));
        // A baseline at y 120 with a 60-point font keeps the glyphs inside the 200-pixel height;
        // an empty string draws nothing and leaves the image blank.
        g.drawString(words, 40, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
