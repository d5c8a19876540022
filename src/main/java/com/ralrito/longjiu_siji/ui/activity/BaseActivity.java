/*
 * Sets the order in which every screen starts. onCreate first takes the shared Engine from App and
 * then calls the three abstract steps in turn. Each resume also refreshes the stored position
 * through LocationUtils. Small helpers give subclasses typed view lookup, toasts and closing of
 * the loading dialog.
 */
package com.ralrito.longjiu_siji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralrito.longjiu_siji.App;
import com.ralrito.longjiu_siji.common.LocationUtils;
import com.ralrito.longjiu_siji.engine.Engine;
import com.ralrito.longjiu_siji.utils.CProgressDialogUtils;
import com.ralrito.longjiu_siji.utils.ToastUtil;

public abstract class BaseActivity extends Activity {
    protected App mApp;
    protected Engine mEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplication();
        // The engine is fetched before the subclass steps run, so processLogic can start calls at
        // once.
        mEngine = mApp.getEngine();
        // initView must come first: setListener and processLogic look up views that only exist
        // after setContentView.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
    }

    /** Also runs when a permission request closes, so a location granted there is read at once. */
    @Override
    protected void onResume() {
        super.onResume();
        LocationUtils.update(this);
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * The cast is unchecked. Asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(int id) {
        return (VT) findViewById(id);
    }

    protected void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void showNetErrToast() {
        showToast("网络异常，请检查网络");
    }

    protected void dismissLoadingDialog() {
        // Only closes a dialog that was opened over this activity.
        CProgressDialogUtils.cancelProgressDialog(this);
    }
}
