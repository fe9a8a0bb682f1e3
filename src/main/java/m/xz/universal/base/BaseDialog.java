package m.xz.universal.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Inflates setLayoutId(), then calls initView, setListener and initData in that order.
 * mWindow and mActivity are set in onCreateView, so they are ready by onStart.
 */
public abstract class BaseDialog extends DialogFragment {

    protected Window mWindow;
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        if (getDialog() != null) {
            mWindow = getDialog().getWindow();
        }
        View view = inflater.inflate(setLayoutId(), container, false);
        initView(view);
        setListener();
        initData();
        return view;
    }

    protected abstract int setLayoutId();

    protected abstract void initView(View view);

    protected abstract void setListener();

    protected abstract void initData();
}
