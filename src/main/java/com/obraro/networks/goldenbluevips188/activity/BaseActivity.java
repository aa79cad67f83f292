/*
 * Base activity that passes itself to CommonData.SetActivityCurrent on both create and resume, and
 * hides a loading overlay for subclasses that set the loading fields.
 */
package com.obraro.networks.goldenbluevips188.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obraro.networks.goldenbluevips188.common.CommonData;

public class BaseActivity extends Activity {

	protected FrameLayout mFfLoading;
	protected ImageView mIvLoading;

	protected Button mBtnBack;

	protected View.OnClickListener mOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonData.SetActivityCurrent(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		CommonData.SetActivityCurrent(this);
		super.onResume();
	}

	/**
	 * Subclasses must assign mFfLoading and mIvLoading first; the image's background must be an
	 * AnimationDrawable or the cast throws.
	 */
	protected void StopLoading() {
		mFfLoading.setVisibility(View.GONE);
		AnimationDrawable adAnimatedDrawable = (AnimationDrawable) mIvLoading.getBackground();
		adAnimatedDrawable.stop();
	}


}
