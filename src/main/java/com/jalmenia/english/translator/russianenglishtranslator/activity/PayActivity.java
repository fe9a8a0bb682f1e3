/*
 * Shows the subscription purchase screen. It looks up the price of the vip_quarterly subscription
 * through a billing client built for that query and writes it into the description text. The
 * confirm button starts the same subscription's purchase through BillingUtils. Closing, pressing
 * back, or the purchase callback each start MainActivity and finish this screen, so it does not
 * remain beneath the main screen.
 */
package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gyf.immersionbar.ImmersionBar;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.utils.BillingUtils;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.util.SharedPrefs;

public class PayActivity extends AppCompatActivity {
    private TextView mTvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ImmersionBar.with(this).init();
        // Clears the first-enter flag as MainActivity does, so the next SplashActivity launch no
        // longer goes straight to the main screen; the flags returned by checkFirstOpenToday are
        // discarded here.
        SharedPrefs.setFirstEnterApp(getApplicationContext(),false);
        SharedPrefs.checkFirstOpenToday(PayActivity.this);
        ImageView close = findViewById(R.id.iv_vip_close);
        close.setOnClickListener(v -> onCloseClick(v));
        Button confim = findViewById(R.id.btn_vip_confirm);
        mTvPrice = findViewById(R.id.tv_price_desc);
        confim.setOnClickListener(v -> onConfirmClick(v) );
        queryVipPrice();
    }

    private void returnToMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void returnToMainAfterPurchase() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void onCloseClick(View view) {
        // Called from a click listener, which already runs on the UI thread, so runOnUiThread
        // executes the navigation immediately.
        runOnUiThread(() -> returnToMain());
    }

    private void onConfirmClick(View view) {
        BillingUtils billingUtils = new BillingUtils();
        // Navigation back to MainActivity happens only through the callback handed to
        // BillingUtils.
        billingUtils.billing(PayActivity.this,"vip_quarterly",()-> returnToMainAfterPurchase());
    }

    // Shows the subscription price in the description text
    private void queryVipPrice() {
        BillingClient.Builder builder = BillingClient.newBuilder(PayActivity.this);
        // The purchases listener does nothing because this client only reads prices; buying goes
        // through BillingUtils instead.
        builder.setListener((billingResult, purchases) -> {});
        // The Billing Library refuses to build a client unless pending purchases are enabled, even
        // for a price-only query.
        builder.enablePendingPurchases();
        final BillingClient billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The price lookup happens only after a successful connection; any other setup
                // result, or a later disconnect, leaves the default text in place with no retry.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("vip_quarterly");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Only the first returned entry is used, and a null or empty list
                            // leaves the text unchanged; the store-formatted price string fills
                            // the resource's format placeholder.
                            if (skuDetailsList!=null && skuDetailsList.size()>0) {
                                String priceDesc = String.format(getString(R.string.vip_dialog_content_5),skuDetailsList.get(0).getPrice());
                                if (mTvPrice!=null) {
                                    mTvPrice.setText(priceDesc);
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            // Returning false after finishing keeps the back press from reaching the default
            // handler; other keys take the default path.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
