/*
 * Shows a borderless loading dialog fragment with an optional message, sized to a fraction of the
 * screen. Callers set the message and the back-key behaviour, then call show. Both settings are
 * read in onCreateView, so they take effect only if set before the view is created.
 */
package m.xz.universal.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import m.xz.universal.R;
import m.xz.universal.utils.ScreenUtils;

public class NetLoadingDialog extends DialogFragment {

    private boolean dismissOnBack = true;
    private String message = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout define the dialog's visible
        // shape.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialog_net_loading, container, false);

        TextView tv_message = view.findViewById(R.id.tv_message);
        // An empty or null message keeps whatever text the layout already provides.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }

        builder.setView(view);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside never close the dialog. Only the back key can, and only while dismissOnBack
        // is true.
        getDialog().setCanceledOnTouchOutside(false);

        if (!dismissOnBack) {
            // Swallow the back key so the dialog cannot be dismissed
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, while other keys fall through to the
                    // default handling.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // For example, a 1080 by 1920 screen gives a 756 by 576 pixel dialog. The casts truncate
        // any fractional pixels.
        int width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.7);
        int heigh = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.3);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, heigh);
        }
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show(FragmentManager manager) {
        // An instance that is already added is left as it is, so repeated calls do not stack
        // copies.
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            // Removing and then adding in the same transaction keeps this instance from being
            // registered twice. Commit errors, such as committing after the activity state is
            // saved, are printed and otherwise ignored.
            transaction.remove(this);
            transaction.add(this, "ExchangeIntegralDialog");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
