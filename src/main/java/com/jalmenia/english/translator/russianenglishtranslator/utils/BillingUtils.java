/*
 * Runs Google Play Billing subscription flows and records membership in a stored VIP flag. billing
 * builds a client, looks up one subscription product by id and opens the purchase screen. Its
 * purchase listener then acknowledges new purchases, sets VIP and notifies the caller. querySub
 * builds another client, looks up two fixed subscription ids and, when either is found, lists the
 * account's subscriptions to set or clear VIP. Both methods store their client in one shared
 * field, and their listeners read that field when acknowledging.
 */
package com.jalmenia.english.translator.russianenglishtranslator.utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.app.MyApp;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.util.SharedPrefs;
import m.xz.universal.util.ToastUtil;

public class BillingUtils {

    /**
     * Replaced on every billing or querySub call. Listeners read it when they fire, so
     * acknowledgements go through whichever client was built last.
     */
    private BillingClient billingClient;

    /**
     * success() is called after an acknowledgement response arrives, whatever its result code, and
     * also when the item is already owned.
     */
    public interface BillingListener {
        void success();
    }

    /**
     * subId must name a subscription product, since the lookup uses the "subs" type. Nothing is
     * returned. The outcome arrives later through the purchase listener or a toast.
     */
    public void billing(Activity activityParam, String subId, BillingListener myBillingListener) {

        PurchasesUpdatedListener purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Acts only on an OK result with a non-null list. Purchases that are
                        // pending or already acknowledged are skipped here and do not set VIP.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    if (billingClient != null) {
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                // VIP is set as soon as the acknowledgement answers,
                                                // without checking that answer's response code.
                                                SharedPrefs.setVipLevel(MyApp.getContext(), true);
                                                if (myBillingListener != null) {
                                                    myBillingListener.success();
                                                }

                                            }
                                        });
                                    }
                                }
                            }


                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            Log.e("aaaaa000", "订阅取消");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.e("aaaaa000", "已是会员");

                            // An already-owned item sets VIP and reports success without any
                            // acknowledgement.
                            SharedPrefs.setVipLevel(MyApp.getContext(), true);
                            if (myBillingListener != null) {
                                myBillingListener.success();
                            }
                        }
                    }
                };

        BillingClient.Builder builder = BillingClient.newBuilder(activityParam);
        builder.setListener(purchasesUpdatedListener);
        // The Billing library requires pending purchases to be enabled before build(), or building
        // fails.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // Connecting is asynchronous. The product lookup and the purchase screen both wait for
        // onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> purchaseTypeList = new ArrayList<>();
                    purchaseTypeList.add(subId);
                    SkuDetailsParams.Builder paramss = SkuDetailsParams.newBuilder();
                    paramss.setSkusList(purchaseTypeList);
                    // "subs" is the subscription product type, the value of
                    // BillingClient.SkuType.SUBS.
                    paramss.setType("subs");
                    billingClient.querySkuDetailsAsync(paramss.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // An unknown id or an empty reply does nothing and shows no message.
                            // Only the first entry is used, because exactly one id was requested.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                                flowParamsBuilder.setSkuDetails(skuDetailsList.get(0));
                                BillingFlowParams flowParams = flowParamsBuilder.build();
                                int responseCode = billingClient.launchBillingFlow(activityParam, flowParams).getResponseCode();
                                // 0 is BillingResponseCode.OK, meaning only that the screen
                                // opened. The purchase outcome arrives in
                                // purchasesUpdatedListener.
                                if (responseCode == 0) {
                                    // 唤起google自带的订阅页面
                                    Log.e("aaaaa", "google展示");
                                }
                            }
                        }
                    });
                } else {
                    // runOnUiThread shows the toast from the main thread, whichever thread
                    // delivers this callback.
                    activityParam.runOnUiThread(() -> {
                        ToastUtil.showToast(MyApp.getContext(),
                                activityParam.getResources().getString(R.string.sub_reqeust_error));
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection shows the same error toast and makes no attempt to
                // reconnect.
                activityParam.runOnUiThread(() -> {
                    ToastUtil.showToast(MyApp.getContext(),
                            activityParam.getResources().getString(R.string.sub_reqeust_error));
                });
            }
        });

    }

    /**
     * Brings the stored VIP flag in line with the subscriptions Play currently reports for the
     * account. Its own purchase listener handles only updates delivered while this client is
     * connected.
     */
    public void querySub(Activity activity) {

        PurchasesUpdatedListener purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Unlike billing, this listener acknowledges without setting VIP, and only
                        // an already-owned result sets the flag.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    if (billingClient != null) {
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                Log.e("aaaaa", "订阅确认完成");
                                            }
                                        });
                                    }
                                }
                            }

                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            SharedPrefs.setVipLevel(MyApp.getContext(), true);
                        }
                    }
                };

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchasesUpdatedListener);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged, and the VIP flag keeps its stored value.
                Log.e("aaaaaa000", "google play 服务连接失败");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> purchaseTypeList = new ArrayList<>();
                    // These two ids gate the check. The purchase query runs only if details come
                    // back for at least one, and the details themselves are not otherwise used.
                    purchaseTypeList.add("vip_month");
                    purchaseTypeList.add("vip_quarterly");

                    SkuDetailsParams.Builder paramss = SkuDetailsParams.newBuilder();
                    paramss.setSkusList(purchaseTypeList);
                    paramss.setType("subs");
                    billingClient.querySkuDetailsAsync(paramss.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // 执行订阅是否有效查询：
                                billingClient.queryPurchasesAsync("subs", (billingResult1, list) -> {
                                    // isSub tracks whether any auto-renewing subscription was
                                    // seen. For example, one auto-renewing purchase sets VIP to
                                    // true. One already-acknowledged purchase that does not renew
                                    // leaves isSub false, and VIP is cleared.
                                    boolean isSub = false;
                                    if (list != null && list.size() > 0) {
                                        for (Purchase purchase : list) {

                                            // An unacknowledged purchase is acknowledged here, and
                                            // its callback sets VIP later. So if it does not
                                            // auto-renew, the flag is first cleared below and then
                                            // set again when the acknowledgement answers.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                                if (billingClient != null) {
                                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                            SharedPrefs.setVipLevel(MyApp.getContext(), true);
                                                        }
                                                    });
                                                }
                                            }
                                            // The !isSub guard writes the flag only once, even
                                            // when several purchases are auto-renewing.
                                            if (purchase.isAutoRenewing() && !isSub) {
                                                SharedPrefs.setVipLevel(MyApp.getContext(), true);
                                                isSub = true;
                                            }
                                        }
                                    }
                                    // A null or empty purchase list also reaches this point and
                                    // clears VIP.
                                    if (!isSub) {
                                        SharedPrefs.setVipLevel(MyApp.getContext(), false);
                                    }

                                });
                            }
                        }
                    });
                } else {
                    // A failed setup is only logged, and the VIP flag keeps its stored value.
                    Log.e("aaaaaa000", "google play 服务连接异常");
                }
            }
        });

    }

}
