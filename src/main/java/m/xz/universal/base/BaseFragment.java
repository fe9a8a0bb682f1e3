/*
 * Splits fragment setup into a layout id and three hooks. The layout is inflated in onCreateView,
 * and the hooks run only once the view exists, so initView can look up views and initClick can use
 * them.
 */
package m.xz.universal.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates initLayoutId(), then calls initView, initClick and initData in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to container itself.
        return inflater.inflate(initLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and repeats all three hooks each time a new view is
        // created.
        initView(view);
        initClick();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initView(View view);

    protected abstract void initClick();

    protected abstract void initData();
}
