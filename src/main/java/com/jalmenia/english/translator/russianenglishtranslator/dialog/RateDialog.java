/*
 * A DialogFragment that asks for a star rating. onCreateView inflates the layout, drops the title
 * and the default background, and wires the two buttons; onStart then sets the window width to 80%
 * of the display. The confirm button opens the store page for ratings of 4 or more and shows a
 * feedback toast for lower ones, and either button dismisses the dialog. Callers show it through
 * show(FragmentManager), which does nothing when it is already added.
 */
package com.jalmenia.english.translator.russianenglishtranslator.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalmenia.english.translator.russianenglishtranslator.R;

import m.xz.universal.util.SharedPrefs;
import m.xz.universal.util.ToastUtil;

public class RateDialog extends DialogFragment {
    private AppCompatRatingBar ratingBar;

    private TextView tvNo;
    private TextView tvYes;

    private void initDialog(View view) {
        // Records the shown flag through SharedPrefs as soon as the view is built, before any
        // button is pressed.
        SharedPrefs.setShowRate(getContext(), true);

        ratingBar = view.findViewById(R.id.rate_star);

        tvNo = view.findViewById(R.id.tv_rate_cancel);
        tvYes = view.findViewById(R.id.tv_rate_confirm);

        this.tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after
                // the host has saved its state.
                RateDialog.this.dismissAllowingStateLoss();
            }
        });

        this.tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float, so 3.5 fails this check and gets the toast, while 4.0
                // and 5.0 open the store.
                if (RateDialog.this.ratingBar.getRating() >= 4) {
                    // 去谷歌商店评分
                    try {
                        Uri uri = Uri.parse("market://details?id=com.jalmenia.english.translator.russianenglishtranslator");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");
                        // NEW_TASK lets the store app start in its own task. If no activity can
                        // handle the intent, the catch only logs the error, and the dismiss below
                        // still runs.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        RateDialog.this.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 提意见
                    ToastUtil.showToast(RateDialog.this.getContext(), getString(R.string.rate_feedback));
                }

                RateDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 删除默认的白色背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        builder.setView(view);

        // requestWindowFeature has to run before the dialog's content is set, which is why it sits
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog; back still cancels it, because cancelable is
        // left at its default.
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
        // Example: a 1080-pixel display gives (int)(1080 * 0.8) = 864 pixels; the height wraps the
        // content.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);

        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show(FragmentManager manager) {
        // Returning early keeps repeated calls from adding a second copy of this fragment.
        if (isAdded()) {
            return;
        }

        try {
            FragmentTransaction tx = manager.beginTransaction();
            tx.remove(this);
            tx.add(this, "ExchangeIntegralDialog");
            // commit throws IllegalStateException once the host's state is saved; the catch then
            // only logs it, and the dialog does not appear.
            tx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
