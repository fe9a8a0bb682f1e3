/*
 * Hosts the main screen: a side drawer of settings and links, and a bottom radio group that
 * switches between a text translation fragment and a voice translation fragment, both added once
 * into the same container. onCreate builds the views, then the listeners, then starts OCR token
 * setup, a subscription query, plugin setup, a once-a-day subscription prompt and a background
 * version check. Switching tabs may also request an interstitial ad for non-VIP users. Splash ads
 * are requested on every resume and on a matching EventBus message. The EventBus registration and
 * plugin manager set up in onCreate are released in onDestroy.
 */
package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.ad.ChaAdUtils;
import com.jalmenia.english.translator.russianenglishtranslator.ad.SplashAdUtils;
import com.jalmenia.english.translator.russianenglishtranslator.app.AppConstant;
import com.jalmenia.english.translator.russianenglishtranslator.app.MyApp;
import com.jalmenia.english.translator.russianenglishtranslator.bean.AppVersionBean;
import com.jalmenia.english.translator.russianenglishtranslator.bean.MessageEvent;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.UpdateDialog;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.VipDialog;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;
import com.jalmenia.english.translator.russianenglishtranslator.utils.BillingUtils;
import com.jalmenia.english.translator.russianenglishtranslator.utils.MarketUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import app.translate.fragment.VoiceTranslateFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import m.xz.universal.utils.AppUtils;
import m.xz.universal.utils.FeedbackUtils;
import m.xz.universal.util.SharedPrefs;
import m.xz.universal.util.ToastUtil;
import m.xz.universal.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import plugin.app.core.PluginManager;

public final class MainActivity extends AppCompatActivity {
    private LinearLayout llStatusHeight;
    private RadioButton rbFirst;
    private RadioButton rbSecond;
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    /**
     * Both fragments are created and added once in initView and afterwards only hidden, shown and
     * re-capped, so their instances and state persist across tab switches.
     */
    private TranslateFragment transFragment;
    private VoiceTranslateFragment audioFragment;
    private RxPermissions rxPermissions;
    private LinearLayout llContent;
    private DrawerLayout drawerLayout;
    private TextView tvPolicy;
    private TextView tvTeamsOfService;
    private TextView tvFeedback;
    private TextView tvTransSet;
    private TextView tvManageSub;
    private ImageView ivMore;
    private ImageView ivVip;
    private CheckBox cbxOffline;
    private TextView tvShareApp;
    private TextView tvAboutVersion;
    private BillingUtils billingUtils;
    /**
     * Opens the side drawer from the start edge, which is the left side in left-to-right layouts;
     * the title's more icon is wired to this.
     */
    public void openDrawLayout() {
        drawerLayout.openDrawer(Gravity.START);
    }
    /**
     * Must run after setContentView, since every lookup here reads the inflated layout, and before
     * initClick, which attaches listeners to these views and uses both fragments.
     */
    private void initView() {
        llStatusHeight= findViewById(R.id.ll_main_status_height);
        drawerLayout = findViewById(R.id.main_drawlayout);
        rbFirst = findViewById(R.id.main_rb_first);
        rbSecond = findViewById(R.id.main_rb_second);
        radioGroup = findViewById(R.id.rg_bottom_parent);
        llContent = findViewById(R.id.ll_main_content);
        ivMore = findViewById(R.id.iv_main_title_icon);
        tvAboutVersion = findViewById(R.id.tv_about_version);
        tvFeedback = findViewById(R.id.tv_left_feedback);
        tvShareApp = findViewById(R.id.tv_left_share_app);
        tvTransSet = findViewById(R.id.tv_left_trans_set);
        tvPolicy = findViewById(R.id.tv_left_policy);
        tvTeamsOfService = findViewById(R.id.tv_left_teamsofservice);
        ivVip = findViewById(R.id.iv_vip_logo);
        cbxOffline = findViewById(R.id.cbx_offline);
        tvManageSub = findViewById(R.id.tv_left_sub);
        fragmentManager = getSupportFragmentManager();
        transFragment = new TranslateFragment();
        audioFragment = new VoiceTranslateFragment();
        // Both fragments share the content container; only the text one starts resumed
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ll_main_content, transFragment);
        fragmentTransaction.add(R.id.ll_main_content, audioFragment);
        fragmentTransaction.setMaxLifecycle(transFragment, Lifecycle.State.RESUMED);
        fragmentTransaction.setMaxLifecycle(audioFragment, Lifecycle.State.CREATED);
        fragmentTransaction.commit();
        // Sizes the spacer view to the full screen width and exactly the status-bar height,
        // reserving that much vertical room above the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getApplication()), ImmersionBar.getStatusBarHeight(this));
        llStatusHeight.setLayoutParams(layoutParams);
        tvAboutVersion.setText("v "+AppUtils.getVersionName(this));
        // The checkbox is restored here, before initClick attaches its change listener, so
        // restoring the saved value does not write it back to preferences.
        cbxOffline.setChecked(SharedPrefs.isOfflineTranslate(getApplication()));
    }
    private void initClick() {
        // Any checked id other than the second button, including the first, selects the text
        // fragment.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (checkedId == R.id.main_rb_second) {
                transaction.hide(transFragment);
                transaction.show(audioFragment);
                // Raising the cap to RESUMED lets the newly selected fragment reach onResume; the
                // hidden one is capped at STARTED, so it pauses.
                transaction.setMaxLifecycle(audioFragment, Lifecycle.State.RESUMED);
                transaction.setMaxLifecycle(transFragment, Lifecycle.State.STARTED);
            } else {
                transaction.show(transFragment);
                transaction.hide(audioFragment);
                transaction.setMaxLifecycle(transFragment, Lifecycle.State.RESUMED);
                transaction.setMaxLifecycle(audioFragment, Lifecycle.State.STARTED);
            }
            // The ad check comes after the commit, so the tab switch happens whether or not an ad
            // is requested.
            transaction.commit();
            if (SharedPrefs.isVip(getApplicationContext())) {
                return;
            }
            // Interstitial ads are shown at most once every 3 minutes
            if (System.currentTimeMillis() - SharedPrefs.getLastChaTime(MainActivity.this) < AppConstant.REQUEST_AD_INTERVAL) {
                return;
            }
            // Reached only by non-VIP users when the time since the stored stamp is at least
            // REQUEST_AD_INTERVAL; this listener reads that stamp but never writes it.
            ChaAdUtils.getInstance().loadAd(MainActivity.this);
        });
        ivMore.setOnClickListener(v -> openDrawLayout());
        tvPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_url","https://docs.example/policy/ru/README.md");
            startActivity(intent);
        });
        tvTeamsOfService.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_url","https://docs.example/terms");
            startActivity(intent);
        });
        tvFeedback.setOnClickListener(v -> FeedbackUtils.sendEmail(MainActivity.this,"feedback@mail.example","Russian Translator"));
        ivVip.setOnClickListener(v -> {
            if (SharedPrefs.isVip(MyApp.getContext())) {
                ToastUtil.showToast(MyApp.getContext(),getString(R.string.vip_user_hint));
            } else {
                new VipDialog().show(getSupportFragmentManager());
            }
        });
        // Each toggle is saved immediately; this class reads the value back only once, in
        // initView.
        cbxOffline.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPrefs.setOfflineTranslate(getApplication(),isChecked));
        tvManageSub.setOnClickListener(v -> MarketUtils.skipSub(MainActivity.this));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, which looks up views in the inflated layout;
        // the EventBus registration made here is undone in onDestroy.
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        rxPermissions = new RxPermissions(this);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // Clearing this flag sends later launches down SplashActivity's ad path for non-VIP users;
        // while the flag is set, SplashActivity goes straight here.
        SharedPrefs.setFirstEnterApp(getApplicationContext(),false);
        initView();
        initClick();
        initAccessTokenLicenseFile();
        billingUtils = new BillingUtils();
        billingUtils.querySub(MainActivity.this);
        // Paired with PluginManager.getInstance().release() in onDestroy.
        PluginManager.init(getApplicationContext(),getPackageName());
        initVipDialog();
        getAppVersion();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, in addition to the
        // EventBus-triggered request in onMessageEvent.
        SplashAdUtils.getInstance().loadAd(MainActivity.this,2);
    }
    /**
     * Shows the subscription dialog only when the first flag from checkFirstOpenToday is true, the
     * user is not VIP and the never-show preference is unset; the second flag is passed to the
     * dialog unchanged through setVipValue.
     */
    private void initVipDialog() {
        boolean[] datas = SharedPrefs.checkFirstOpenToday(MainActivity.this);
        if (datas[0]) {
            if (SharedPrefs.isVip(MainActivity.this)) {
                return;
            } else {
                if (SharedPrefs.isNeverShowDialog(MainActivity.this)) {
                    return;
                } else {
                    VipDialog vipDialog = new VipDialog();
                    vipDialog.setVipValue(datas[1]);
                    vipDialog.show(getSupportFragmentManager());
                }
            }
        }
    }
    /**
     * Starts the OCR SDK's access-token setup from the named license file; both callbacks are
     * empty, so neither the token nor an error leads to any action in this class.
     */
    private void initAccessTokenLicenseFile() {
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {

            }

            @Override
            public void onError(OCRError ocrError) {

            }
        }, "aip.license", this);
    }
    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so events stop reaching a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Any exception from releasing the plugin manager is printed and swallowed, so it cannot
        // interrupt destruction.
        try {
            PluginManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity outright and the event still falls through to the default
        // handling; other keys go straight to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Subscribe
    public void onMessageEvent(MessageEvent msg) {
        // Only message code 100 triggers a splash ad request; every other code is ignored.
        if (msg.getMsgCode() == 100) {
            SplashAdUtils.getInstance().loadAd(MainActivity.this,2);
        }
    }
    // Reads version info from a remote page, at most once every 10 minutes
    private void getAppVersion() {
        // The stamp is written only when an update dialog is actually shown, so while no newer
        // qualifying version exists the page is fetched again on every onCreate.
        long lastUpdateTime = SharedPrefs.getLastUpdateTime(MainActivity.this);
        long duration = System.currentTimeMillis()-lastUpdateTime;
        if (duration<AppConstant.REQUEST_UPDATE_TIME) {
            return;
        }
        // The fetch runs on a new background thread because Jsoup's network call blocks; any
        // exception, such as a failed connection or parse, is printed and ends the check silently.
        new Thread(() -> {
            try {
                // The page address can be overridden through a system property; otherwise the
                // built-in default is used. Only article elements matching the selector are
                // examined.
                Elements elements = Jsoup.connect(System.getProperty("translator.version.url", "https://docs.example/version")).get().select("article._2rhmJa");
                int size = elements.size();
                if (size<=0) {
                    return;
                }
                // Each element is parsed and checked on the UI thread independently, so every
                // qualifying element opens its own dialog.
                for (int i = 0; i < size; i++) {
                    Element ele = elements.get(i);
                    String helpContent = ele.select("p").text();
                    runOnUiThread(() -> {
                        // Each element's paragraph text must be JSON that maps to AppVersionBean;
                        // an element whose text is empty or not such JSON is skipped.
                        AppVersionBean bean;
                        try {
                            bean = new Gson().fromJson(helpContent,AppVersionBean.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        // A dialog needs a strictly newer version code and a level above 1. For
                        // example, with an installed code of 10, version 12 with level 2
                        // qualifies, while version 12 with level 1, or version 10 with any level,
                        // does not.
                        if (bean != null && bean.getVersion()>AppUtils.getVersionCode(MainActivity.this)
                                && bean.getLevel()>1) {
                            // Skips the dialog if the activity is already finishing when the
                            // posted task runs, and in that case also leaves the stamp unwritten.
                            if (!isFinishing()) {
                                SharedPrefs.setLastUpdateTime(MainActivity.this,System.currentTimeMillis());
                                UpdateDialog dialog = new UpdateDialog(MainActivity.this);
                                dialog.setContent(bean.getVersion(),bean.getDesc(),bean.getLevel());
                                dialog.show();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
