package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.Gson;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.bean.OcrResultBean;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;

import java.io.File;

/**
 * Camera input: takes a photo with the system camera, reads its text by OCR in the language of
 * "ocr_lan" and returns the lines as "camera_content" with CAMERA_RESULT_CODE. A cancelled photo,
 * an OCR error or a photo without text finishes with nothing returned.
 */
public class TakePhotoActivity extends AppCompatActivity {

    private static final int TAKE_PHOTO_REQUEST_CODE = 3001;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getCacheDir(), "ocr_photo.jpg");
        // A re-created screen waits for the photo already asked for.
        if (savedInstanceState != null) {
            return;
        }
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The label of the side translated from: English reads English, anything else Russian.
        String language = getString(R.string.first1_text3).equals(getIntent().getStringExtra("ocr_lan"))
                ? GeneralBasicParams.ENGLISH : GeneralBasicParams.RUSSIAN;
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(photoFile);
        params.setLanguageType(language);
        OCR.getInstance(this).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                String content = readLines(result.getJsonRes());
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent();
                    intent.putExtra("camera_content", content);
                    setResult(TranslateFragment.CAMERA_RESULT_CODE, intent);
                }
                finish();
            }

            @Override
            public void onError(OCRError error) {
                finish();
            }
        });
    }

    // Joins the recognized lines with "\n"; no lines gives "".
    private String readLines(String json) {
        OcrResultBean bean = new Gson().fromJson(json, OcrResultBean.class);
        if (bean == null || bean.getWords_result() == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (OcrResultBean.WordsResultBean item : bean.getWords_result()) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(item.getWords());
        }
        return builder.toString().trim();
    }
}
