/*
 * A WebView that configures itself when constructed, with JavaScript, DOM storage and a database
 * path. It reports page titles to an optional listener and keeps link navigation inside the view.
 * The back key first walks the page history and reaches the default handling only when no earlier
 * page remains. Only the single-argument constructor exists, so the view must be built in code
 * rather than inflated from layout XML.
 */
package m.xz.universal.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

    private Context context;
    private OnTitleListener titleListener;

    public CustomWebView(Context context) {
        super(context);
        initSettings(context);
    }

    private void initSettings(Context context) {
        this.context = context;
        WebSettings settings = this.getSettings();
        settings.setSupportZoom(false);  //不支持缩放
        settings.setJavaScriptEnabled(true); //支持Javascript
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true); //开启本地DOM存储
        settings.setDatabaseEnabled(true);
        // Web databases are stored under a webview folder inside the app's private files
        // directory.
        settings.setDatabasePath(this.context.getFilesDir().getAbsolutePath() + "/webview");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that arrive before a listener is set are not replayed to it later.
                if (titleListener != null) {
                    titleListener.setTitle(title);
                }
            }
        });
        setWebViewClient(new CustomWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果是返回键且可以后退,返回上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnTitleListener(OnTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface OnTitleListener {
        void setTitle(String title);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                // http and https links load in this same view. For any other scheme, returning
                // true stops the WebView from opening it, so such links do nothing.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            } catch (Exception e) {
                // If reading the request fails, returning false lets the WebView load the URL
                // itself.
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
