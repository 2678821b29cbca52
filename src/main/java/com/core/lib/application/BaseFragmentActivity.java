/*
 * Every activity built on this class adds itself to the AppManager list in onCreate and removes
 * itself in onDestroy. Back press, and the start and finish variants when anim is true, pair the
 * call with a slide transition. The progress dialog reference is touched only inside
 * runOnUiThread, so show and hide may be called from any thread.
 */
package com.core.lib.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.core.lib.utils.main.AppManager;
import com.core.lib.widget.BufferProgressDialog;
import com.lib.custom.R;

/**
 * 所有 Activity 的基类：带动画的启动/结束、加载对话框，并在 AppManager 中登记自己。
 */
public class BaseFragmentActivity extends FragmentActivity {
    /** 是否允许滑动返回，页面在 super.onCreate 前设为 false，onPause 时设回 true */
    public static boolean mNeedSwipeBack = true;

    /**
     * Null when no dialog is held; showProgressDialog replaces it and hideProgressDialog clears
     * it.
     */
    private BufferProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // onDestroy runs on the UI thread, where runOnUiThread executes at once, so the dialog is
        // dropped before the activity leaves the AppManager list.
        hideProgressDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with the reverse slide animation instead of the default behaviour.
        finish(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /** 子类释放资源用，基类不调用 */
    public void destroy() {
    }

    public void startActivity(Intent intent, boolean anim) {
        startActivity(intent);
        if (anim) {
            // overridePendingTransition has to follow startActivity or finish directly to affect
            // that transition.
            overridePendingTransition(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean anim) {
        startActivityForResult(intent, requestCode);
        if (anim) {
            overridePendingTransition(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
        }
    }

    public void finish(boolean anim) {
        finish();
        if (anim) {
            overridePendingTransition(R.anim.lib_push_left_right_in_back,
                    R.anim.lib_push_left_right_out_back);
        }
    }

    /** 显示加载对话框(已显示时不重复)，可在任意线程调用 */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An activity that is finishing gets no new dialog.
                if (isFinishing()) {
                    return;
                }
                // Skips when a dialog is already on screen, so repeated calls keep a single
                // dialog.
                if (mProgressDialog != null && mProgressDialog.getProgressDialog() != null
                        && mProgressDialog.getProgressDialog().isShowing()) {
                    return;
                }
                mProgressDialog = new BufferProgressDialog(BaseFragmentActivity.this);
            }
        });
    }

    /** 关闭加载对话框，可在任意线程调用 */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.destroyProgressDialog();
                    mProgressDialog = null;
                }
            }
        });
    }
}
