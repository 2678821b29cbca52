package com.welsanex.app.main.activity;

import com.core.lib.application.BaseFragmentActivity;

/**
 * MainActivity 和 AppTestActivity 的共同父类; 行为都来自 BaseFragmentActivity.
 */
public class MainActivityBase extends BaseFragmentActivity {
}
