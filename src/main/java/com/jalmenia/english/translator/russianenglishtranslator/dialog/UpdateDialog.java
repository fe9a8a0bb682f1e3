/*
 * A plain Dialog that announces a new app version. setContent has to be called before the first
 * show, because onCreate reads the version, text and type to fill the views. Type 3 hides the
 * close icon; since the dialog is also not cancelable and opening the store does not dismiss it,
 * no control is then left that closes it. onCreate sets the window to 80% of the screen width and
 * makes its height equal to the full screen width.
 */
package com.jalmenia.english.translator.russianenglishtranslator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.english.translator.russianenglishtranslator.R;

import m.xz.universal.utils.ScreenUtils;

public class UpdateDialog extends Dialog {
    private final Context mContext;

    private String strText;
    private int appVersion;
    private int updateType;   // 类型为 3 时不能关闭

    public UpdateDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    private void openMarket(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=com.jalmenia.english.translator.russianenglishtranslator");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            // Uses NEW_TASK so the store can start from this context. The dialog stays open
            // afterwards, and a failure to start is only logged.
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDialog(View view) {
        dismiss();
    }

    private void initView() {
        TextView version = findViewById(R.id.tv_version);
        TextView content = findViewById(R.id.tv_content);

        // Example: appVersion 12 shows "v12"; without a call to setContent it shows "v0".
        version.setText("v" + appVersion);
        content.setText(strText);

        ImageView ivClose = findViewById(R.id.iv_close);

        if (updateType == 3) {
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.bt_browser).setOnClickListener(this::openMarket);
        ivClose.setOnClickListener(this::closeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches both do nothing, so the close icon is the only way to
        // dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_update);

        initView();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);
        // The height equals the full screen width: a 1080-pixel screen gives a window of 864 by
        // 1080 pixels.
        params.height = ScreenUtils.getScreenWidth(mContext);
        getWindow().setAttributes(params);
    }

    public void setContent(int appVersion, String content, int type) {
        this.appVersion = appVersion;
        this.strText = content;
        this.updateType = type;
    }
}
