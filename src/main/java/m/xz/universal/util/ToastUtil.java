/*
 * Shows short toasts through one reused Toast instance and skips empty messages. The first message
 * creates the toast. Later calls replace its text when the message differs, or show it again when
 * it is the same, while the static fields remember the last message and times.
 */
package m.xz.universal.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    private static String lastMessage;
    private static long lastShowTime, nowTime;

    public static void showToast(Context context, final String message) {
        try {
            if (TextUtils.isEmpty(message)) return;
            if (ToastUtil.toast == null) {
                // The application context keeps the long-lived static toast from referencing the
                // caller's activity.
                ToastUtil.toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                ToastUtil.toast.show();
                ToastUtil.lastShowTime = System.currentTimeMillis();
            } else {
                nowTime = System.currentTimeMillis();
                if (!message.equals(lastMessage)) {
                    lastMessage = message;
                    ToastUtil.toast.setText(message);
                    ToastUtil.toast.show();
                } else {
                    // A repeated message is shown again only when the clock has moved past the
                    // recorded show time.
                    if (nowTime - lastShowTime > 0) {
                        ToastUtil.toast.show();
                    }
                }
            }
            lastShowTime = nowTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
