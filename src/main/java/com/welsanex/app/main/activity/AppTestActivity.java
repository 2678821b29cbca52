/*
 * Test screen that shows a frame animation in an ImageView and starts it as soon as the screen is
 * created.
 */
package com.welsanex.app.main.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.welsanex.bloodGlucose.R;

public class AppTestActivity extends MainActivityBase{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_test_activity);
		
		ImageView imageAnima = (ImageView) findViewById(R.id.app_test_image_anima);
		
		imageAnima.setImageResource(R.drawable.blood_bluetooth_step_anima1);
		// The cast needs the drawable resource to be a frame animation list; any other drawable
		// type throws ClassCastException here.
		AnimationDrawable anim = (AnimationDrawable) imageAnima.getDrawable();
		anim.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
