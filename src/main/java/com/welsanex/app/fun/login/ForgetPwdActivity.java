/*
 * Hosts a password recovery screen with three pages, one fragment each: by phone, by password
 * protection and by manual help. Three title TextViews and a back area share one click listener. A
 * title click moves the pager to the matching page and recolors the titles; the back area and the
 * hardware back key both close the screen. A static reference to the live screen is set in
 * onCreate and cleared in onDestroy so other code can reach it.
 */
package com.welsanex.app.fun.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.widget.NoScrollViewPager;
import com.welsanex.app.fun.login.fragment.FindPwdByArtificialFragment;
import com.welsanex.app.fun.login.fragment.FindPwdByPhoneFragment;
import com.welsanex.app.fun.login.fragment.FindPwdByProtectionFragment;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.List;

public class ForgetPwdActivity extends BaseFragmentActivity {

    /**
     * Title views in page order. Index i here must match index i in fragmentList, because
     * updateChooseTitle colors by position and the listener pairs each title with the same page
     * number.
     */
    private List<TextView> views;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private NoScrollViewPager viewPager;

    /**
     * Points to the current screen only between onCreate and onDestroy, so callers of getInstance
     * must expect null at other times.
     */
    public static ForgetPwdActivity instance;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forget_pwd);
        instance = this;
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    public static ForgetPwdActivity getInstance() {
        return instance;
    }

    private void init() {
        View imgBack = findViewById(R.id.layout_left);
        imgBack.setOnClickListener(listener);
        TextView txtPhone = (TextView) findViewById(R.id.txt_phone);
        TextView txtPwd = (TextView) findViewById(R.id.txt_pwd);
        TextView txtArtificial = (TextView) findViewById(R.id.txt_artificial);
        views = new ArrayList<TextView>();
        views.add(txtPhone);
        views.add(txtPwd);
        views.add(txtArtificial);
        txtPhone.setOnClickListener(listener);
        txtPwd.setOnClickListener(listener);
        txtArtificial.setOnClickListener(listener);

        FindPwdByPhoneFragment findPwdByPhoneFragment = new FindPwdByPhoneFragment();
        fragmentList.add(findPwdByPhoneFragment);
        FindPwdByProtectionFragment fragment = new FindPwdByProtectionFragment();
        fragmentList.add(fragment);
        FindPwdByArtificialFragment findPwdByArtificialFragment = new FindPwdByArtificialFragment();
        fragmentList.add(findPwdByArtificialFragment);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps both other pages attached around whichever page is
        // selected, so no fragment view is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentList, null,
                null));

        // 页卡切换监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setNoScroll(true);
    }

    /**
     * Shared by the three titles and the back area. A click from any other view matches no case
     * and does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_phone:
                    viewPager.setCurrentItem(0);
                    updateChooseTitle(0);
                    break;
                case R.id.txt_pwd:
                    viewPager.setCurrentItem(1);
                    updateChooseTitle(1);
                    break;
                case R.id.txt_artificial:
                    viewPager.setCurrentItem(2);
                    updateChooseTitle(2);
                    break;
                case R.id.layout_left:
                    finish(true);
                    break;
            }
        }
    };

    /**
     * Paints the selected title white and the rest gray; for example, item 1 paints index 1 white
     * and indexes 0 and 2 gray. An item outside 0 to 2 leaves all three gray.
     */
    private void updateChooseTitle(int item) {
        for (int i = 0; i < views.size(); i++) {
            if (i == item) {
                views.get(i).setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                views.get(i).setBackgroundColor(getResources().getColor(R.color.gray_text_hint));
            }
        }
    }

}
