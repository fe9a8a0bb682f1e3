/*
 * A DialogFragment that offers the quarterly subscription. When its view is built it first shows
 * the price text with a default of US$9. It then opens its own billing client and, if setup
 * succeeds, queries the subscription product and rewrites the text with the store's price. The
 * confirm button passes purchasing to BillingUtils, which calls back to dismiss the dialog, and
 * the optional check box stores a never-show flag. setVipValue must be called before the view is
 * created for the box to appear, and show(FragmentManager) does nothing when the dialog is already
 * added.
 */
package com.jalmenia.english.translator.russianenglishtranslator.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.utils.BillingUtils;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.util.SharedPrefs;

public class VipDialog extends DialogFragment {
    // 是否显示勾选框
    private boolean showCbx = false;

    private Button btnConfirm;
    private TextView tvPriceDesc;
    private ImageView ivClose;
    private CheckBox cbxNeverShow;

    private void initDialog(View view) {
        btnConfirm = view.findViewById(R.id.btn_vip_confirm);
        tvPriceDesc = view.findViewById(R.id.tv_price_desc);
        ivClose = view.findViewById(R.id.iv_vip_close);
        cbxNeverShow = view.findViewById(R.id.cbx_never_show);

        // showCbx is read only here, so setting it after the view exists has no effect until the
        // view is built again.
        if (showCbx) {
            cbxNeverShow.setVisibility(View.VISIBLE);
        } else {
            cbxNeverShow.setVisibility(View.GONE);
        }

        // 默认显示订阅信息
        String text = String.format(getString(R.string.sub_desc), "US$9", "US$9");
        // Both %s slots hold the default until queryVipPrice replaces them.
        tvPriceDesc.setText(text);

        btnConfirm.setOnClickListener(this::startPurchase);
        ivClose.setOnClickListener(this::closeDialog);
        cbxNeverShow.setOnCheckedChangeListener(this::onNeverShowChanged);

        // Runs asynchronously: the dialog can be used at once, and the price text may change
        // later.
        queryVipPrice();
    }

    private void startPurchase(View view) {
        // Creates a new BillingUtils on each press. The product id is the same one whose price is
        // queried, and dismissAfterPurchase is the completion callback.
        new BillingUtils().billing(getActivity(), "vip_quarterly", this::dismissAfterPurchase);
    }

    private void queryVipPrice() {
        // getContext returns null once the fragment is detached; then no client is built and the
        // default price stays.
        if (getContext() == null){
            return;
        }
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(getContext());
        // The builder needs a purchases listener before build; this client only queries prices, so
        // it does nothing with purchase updates.
        billingBuilder.setListener((billingResult, purchases) -> {

        });
        // The library requires enablePendingPurchases before build, and build throws without it.
        billingBuilder.enablePendingPurchases();
        final BillingClient billingClient = billingBuilder.build();

        // Setup is asynchronous, and this client is held only by this local and by the listeners
        // below.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The price is queried only when the setup result's response code is OK; any other value
                // leaves the default text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<> ();
                    skuList.add("vip_quarterly");

                    SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                    paramsBuilder.setSkusList(skuList);
                    // SUBS matches how the product is sold; a query with the wrong type returns no
                    // details, and the default text stays.
                    paramsBuilder.setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // Only the first entry is used, and its price fills both %s slots like
                            // the default. The try covers a reply arriving after the dialog is
                            // gone, when getString throws.
                            if (list != null && list.size() > 0) {
                                try {
                                    // getPrice returns the store's formatted price string,
                                    // currency included.
                                    String text = String.format(getString(R.string.sub_desc), list.get(0).getPrice(), list.get(0).getPrice());
                                    tvPriceDesc.setText(text);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }

            // A lost connection is not retried, so the default text stays if the query never ran.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void closeDialog(View view) {
        dismiss();
    }

    private void onNeverShowChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle, so unchecking the box clears the flag again; it can only fire
        // while the box is visible.
        SharedPrefs.setNeverShowDialog(getContext(), isChecked);
    }

    /**
     * BillingUtils may call this after the host's state is saved or after the fragment is gone;
     * the try keeps the resulting exception from propagating.
     */
    private void dismissAfterPurchase() {
        try {
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 删除默认的白色背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = inflater.inflate(R.layout.dialog_vip, container, false);
        builder.setView(view);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog; back still cancels it.
        getDialog().setCanceledOnTouchOutside(false);

        initDialog(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The same 80% rule as the rate dialog: a 720-pixel display gives 576 pixels.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);

        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setVipValue(boolean show) {
        this.showCbx = show;
    }

    public void show(FragmentManager manager) {
        // Returning early keeps repeated calls from adding a second copy.
        if (isAdded()) {
            return;
        }

        try {
            FragmentTransaction tx = manager.beginTransaction();
            tx.remove(this);
            tx.add(this, "ExchangeIntegralDialog");
            // If commit throws after the host's state is saved, the catch only logs it, and the
            // dialog does not appear.
            tx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
