/*
 * Subclasses call setContentView with a layout that includes the title bar before using rightBtn
 * or setRightText, and override getTitleRes to change the title text. Each screen is on the bus
 * from onCreate to onDestroy, so its subscriber methods receive events such as ChooseConfigEvent
 * only during that span. The toasts and the loading dialog report server calls made through
 * service.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvalor.safeclient.certcreation.HttpService;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;

/**
 * The module's screens: a title bar above each layout, the app's bus, the HTTP service and a
 * loading dialog.
 */
public class BaseActivity extends Activity {

    protected Context context;
    protected Button rightBtn;
    protected HttpService service;

    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        service = new HttpService(this);
        // Paired with the unregister in onDestroy; a screen left registered would keep receiving
        // events and stay referenced by the static bus.
        OttoUtil.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        OttoUtil.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Every layout includes the title bar, which shows getTitleRes().
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ((TextView) findViewById(R.id.title_text)).setText(getTitleRes());
        // rightBtn is set only here, so setRightText works only after setContentView.
        rightBtn = findViewById(R.id.title_right_btn);
    }

    protected void setRightText(int resId, View.OnClickListener listener) {
        rightBtn.setText(resId);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }

    protected int getTitleRes() {
        return R.string.app_name;
    }

    protected int getToolbarType() {
        return 0;
    }

    protected void showLoading() {
        // Indeterminate and not cancelable, so the user cannot close it; only dismissLoading does.
        loading = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
    }

    protected void dismissLoading() {
        if (loading != null) loading.dismiss();
    }

    protected void requestSuccess() {
        ModuleToast.show(context, R.string.request_success);
    }

    protected void requestFail() {
        ModuleToast.show(context, R.string.request_fail);
    }

    protected void requestError() {
        ModuleToast.show(context, R.string.request_error);
    }
}
