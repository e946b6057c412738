/*
 * Abstract base for activities: onCreate sets the subclass's layout, skipping it when getLayoutRes
 * returns 0, and then calls initAdParams. onCreate does not call initView, so a subclass that
 * wants loadAd to run must call initView itself. loadAd, showAd and onClick do nothing unless
 * overridden.
 */
package com.zm.zcmll.vivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
        }
        initAdParams();
    }

    /**
     * 初始化广告参数
     */
    protected abstract void initAdParams();

    protected abstract int getLayoutRes();

    /**
     * 初始化View，加载广告。
     */
    protected void initView() {
        loadAd();
    }

    /**
     * 加载广告
     */
    protected void loadAd() {

    }

    /**
     * 展示广告
     */
    protected void showAd() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts the given activity in the current task with an explicit Intent built from this
     * context.
     */
    protected void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 展示吐司
     */
    protected void showTip(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }
}
