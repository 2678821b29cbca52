/*
 * Shows a layout whose phone label, when tapped, starts a direct call to a fixed number through
 * ACTION_CALL. The view is inflated once in onCreateView and kept in mainView. initViewPager reads
 * mainView to find its pager, so it depends on onCreateView having run. It builds a three-page
 * list, one FindPwdByPhoneFragment and two of this same class, and hands it to a
 * FragmentPageAdapter on the activity's support fragment manager.
 */
package com.welsanex.app.fun.login.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragment;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class FindPwdByArtificialFragment extends BaseFragment {

	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private int currentnum; // 当前所在页面
	View mainView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_findby_artificial, null, false);

		TextView txtPhone = (TextView) mainView.findViewById(R.id.txt_phone);
		txtPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_CALL places the call without stopping at the dialer, so the platform only
				// lets it start when the app holds the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				// 启动
				startActivity(intent);
			}
		});

		return mainView;
	}

	/**
	 * mainView is null until onCreateView has run, so this must come after it; each call appends
	 * three more pages because fragmentList is never cleared.
	 */
	private void initViewPager() {

		FindPwdByPhoneFragment fragment01 = new FindPwdByPhoneFragment();
		fragmentList.add(fragment01);
		FindPwdByArtificialFragment fragment02 = new FindPwdByArtificialFragment();
		fragmentList.add(fragment02);
		FindPwdByArtificialFragment fragment03 = new FindPwdByArtificialFragment();
		fragmentList.add(fragment03);

		viewPager = (ViewPager) mainView.findViewById(R.id.viewPager);

		viewPager.setAdapter(new FragmentPageAdapter(getActivity()
				.getSupportFragmentManager(), fragmentList, null, null));
	}

}
