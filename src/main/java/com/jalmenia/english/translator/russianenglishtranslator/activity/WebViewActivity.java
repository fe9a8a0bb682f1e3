package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmenia.english.translator.russianenglishtranslator.R;

import m.xz.universal.web.CustomWebView;

/**
 * Shows the page given in the "web_url" extra, with the page title above it. Back walks the page
 * history first and closes the screen when none is left.
 */
public class WebViewActivity extends AppCompatActivity {
    private TextView tvTitle;
    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        tvTitle = findViewById(R.id.tv_web_title);
        FrameLayout flContainer = findViewById(R.id.fl_web_container);

        // CustomWebView has only a (Context) constructor, so it is created here, not inflated.
        webView = new CustomWebView(this);
        flContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setOnTitleListener(title -> tvTitle.setText(title));
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view goes back when it has history and then consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
