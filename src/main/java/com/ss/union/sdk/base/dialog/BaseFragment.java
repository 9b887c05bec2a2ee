/*
 * Provides a Fragment base that wraps a subclass layout in a full-size FrameLayout and runs
 * initViews, initData, loadContent and setListeners. These run either right after the activity is
 * created or, when lazy loading is on, the first time the fragment is both visible to the user and
 * has a view. The userVisible, viewCreated and dataLoaded flags track those conditions, and
 * onDestroyView resets them so a recreated view loads again. The fragment also keeps a reference
 * to its hosting MainDialog for closing pages. It owns a spinner progress dialog that is shown and
 * hidden on request.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.ActivityHolder;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseFragment extends Fragment implements CallbackHelper.Callback2 {
    // Mirrors the last value passed to setUserVisibleHint.
    protected boolean userVisible = false;
    // Makes lazy initialisation run at most once per created view.
    protected boolean dataLoaded = false;
    protected ViewGroup rootView;
    // True between onPause and onResume; also reset to false when the view is created.
    protected boolean paused;
    private boolean viewCreated = false;
    private Context context;
    private MainDialog dialog;
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        // Stored before the super call so the overridden getContext returns it from here on.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the container's context when onAttach did not supply one.
        if (context == null) {
            context = container.getContext();
        }
        // Without an inflater, one is built from the activity, then this fragment's stored
        // context, then ActivityHolder, in that order.
        if (inflater == null) {
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            } else if (getContext() != null) {
                inflater = LayoutInflater.from(getContext());
            } else if (ActivityHolder.get() != null) {
                inflater = LayoutInflater.from(ActivityHolder.get());
            }
        }
        // getContext here is the overridden one, returning the stored context.
        rootView = new FrameLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        if (inflater != null) {
            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // FrameLayout's defaults apply.
            rootView.addView(inflater.inflate(getLayoutId(), null));
        } else {
            rootView.addView(super.onCreateView(inflater, container, savedInstanceState));
        }
        viewCreated = true;
        paused = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Under lazy load, setup happens here only if the fragment is already visible. Otherwise
        // it waits for setUserVisibleHint(true).
        if (isLazyLoad()) {
            tryLoadData();
        } else {
            initAll();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void loadContent();

    protected abstract void setListeners();

    // The order differs from BaseDialogFragment: here initData runs before loadContent.
    protected void initAll() {
        initViews();
        initData();
        loadContent();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
        userVisible = false;
        viewCreated = false;
    }

    @Override
    @CallSuper
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Visibility changes that arrive before the view exists are only recorded in userVisible.
        // onActivityCreated acts on them later.
        if (viewCreated) {
            if (isVisibleToUser) {
                if (isLazyLoad()) {
                    tryLoadData();
                }
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    protected <T extends View> T findViewById(int id) {
        // Returns null before onCreateView has built the root. The cast to T is unchecked.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    protected <T extends View> T findViewByName(String name) {
        // Resolves the id by its resource name through ResourceUtil.
        return findViewById(ResourceUtil.getInstance().getResourceId("id", name));
    }

    protected int getResourceId(String name){
        return ResourceUtil.getInstance().getResourceId(name);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * You must call super.onVisible()
     */
    @CallSuper
    protected void onVisible() {
    }

    /**
     * You must call super.onInvisible()
     */
    @CallSuper
    protected void onInvisible() {
    }

    protected boolean isLazyLoad() {
        return false;
    }

    private void tryLoadData() {
        // For example, visible true, view created and not yet loaded sets dataLoaded and runs
        // initAll. A second visible hint then finds dataLoaded true and does nothing.
        if (userVisible && viewCreated && !dataLoaded) {
            dataLoaded = true;
            initAll();
        }
    }

    // Package-private, so it is called by MainDialog.showFragment before each page is shown.
    void setDialog(MainDialog dialog) {
        this.dialog = dialog;
    }

    // Returning true makes MainDialog consume the back press instead of popping or closing.
    protected boolean canGoBack() {
        return false;
    }

    protected void closePage() {
        // A fragment not shown through MainDialog has no dialog, so closing does nothing.
        if (dialog != null) {
            dialog.closeCurrentPage();
        }
    }

    protected ProgressDialog showLoading() {
        try {
            // Created once, then reused on later calls.
            if (loadingDialog == null) {
                loadingDialog = AppUtil2.createProgressDialog(getActivity(), AppData.getInstance().isDialogEnabled());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if(!loadingDialog.isShowing()){
                // The content view is set after show. Its lg_loading_iv view is then spun about
                // its centre, one turn per second, linearly and without end.
                loadingDialog.show();
                loadingDialog.setContentView(ResourceUtil.getInstance().getResourceId("layout", "lg_base_dialog_loading"));
                View iv = loadingDialog.getWindow().getDecorView().findViewById(ResourceUtil.getInstance().getResourceId("id", "lg_loading_iv"));
                RotateAnimation animation = new RotateAnimation(0, 359,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setFillAfter(true);
                animation.setStartOffset(10);
                iv.startAnimation(animation);
            }
        } catch (Throwable e) {
            // ignore exception
        }
        // May be null if creation threw before assignment.
        return loadingDialog;
    }

    protected void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            // ignore exception
        }
    }
}
