/*
 * Opens an email composer for the given address and subject; ACTION_SENDTO with a mailto URI
 * offers only apps that handle email.
 */
package m.xz.universal.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FeedbackUtils {

    public static void sendEmail(Activity activity, String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }
}
