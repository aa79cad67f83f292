/*
 * Hosts the main screen: a left drawer whose seven filter buttons swap one fragment into the
 * content area, under a header with the current date and the stored user name. Each selection goes
 * through updateContent, which first disconnects the reader via the static ManagerBluetoothAtid
 * and reconnects it only for the first and seventh screens. RFID reads reach ReceiveAtidRfid and
 * are passed to whichever of those two screens is visible. The static mMainActivity and
 * mManagerBluetooth are replaced on every onCreate, and both the back key and the end button lead
 * to an exit confirmation.
 */
package com.obraro.networks.goldenbluevips188.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.lib.reader.ATEAReader;
import com.obraro.networks.goldenbluevips188.Manager.ManagerBluetoothAtid;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment1;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment2;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment3;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment4;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment5;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment6;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment7;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.AGCustomDialogHelper;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	public static final int ID = 0x02101000;
	public BluetoothAdapter mBluetoothAdapter;
	FragmentManager mFragmentManager;

	protected FrameLayout mFfLoading;

	public static int blurtoothState = 0;

	private ATEAReader mReader;

	public Shared mShered;

	private TextView txt_today;
	private TextView txt_user_name;
	private TextView txt_menu;
	private TextView txt_title;

	public static ManagerBluetoothAtid mManagerBluetooth;

	public ATEAReader GetReader(){
		return mReader;
	}

	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerBox;

	public static MainActivity mMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);


		// Static handle to the latest created instance, overwritten on each onCreate.
		mMainActivity = MainActivity.this;

		mShered = new Shared(this);

		txt_today = (TextView) findViewById(R.id.txt_today);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_menu = (TextView) findViewById(R.id.txt_menu);
		txt_title = (TextView)findViewById(R.id.txt_title);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerBox = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			public void onDrawerSlide(View view, float v) {
			}

			// The menu label is changed only for the left drawer, so it always reflects that
			// drawer's open or closed state.
			public void onDrawerOpened(View view) {
				if (view.getId() == R.id.left_drawer){
					txt_menu.setText("메뉴닫기");
				}
			}

			public void onDrawerClosed(View view) {
				if (view.getId() == R.id.left_drawer){
					txt_menu.setText("메뉴열기");
				}
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}
		});

		Calendar c = Calendar.getInstance ( );
		int sYear = c.get ( Calendar.YEAR );
		int sMonth = c.get ( Calendar.MONTH );
		int sDay = c.get ( Calendar.DAY_OF_MONTH );
		// Calendar.MONTH is zero-based, so January comes back as 0 and is shown as 1.
		sMonth = sMonth+1;
		// Year is padded to four digits and day to two (day 5 prints as 05), while the month is
		// left unpadded.
		String today = String.format ( "%04d년 %d월 %02d일" , sYear , sMonth , sDay );

		// Created before any click handler can run, because updateContent, onDestroy and
		// onActivityResult all call into this manager.
		mManagerBluetooth = new ManagerBluetoothAtid(this);

		txt_today.setText(today);
		// Falls back to an empty name when no "empnm" value has been stored.
		txt_user_name.setText(mShered.getString("empnm","")+"님 반갑습니다.");


		findViewById(R.id.btn_menu).setOnClickListener(this);

		findViewById(R.id.btn_filter).setOnClickListener(this);
		findViewById(R.id.btn_filter2).setOnClickListener(this);
		findViewById(R.id.btn_filter3).setOnClickListener(this);
		findViewById(R.id.btn_filter4).setOnClickListener(this);
		findViewById(R.id.btn_filter5).setOnClickListener(this);
		findViewById(R.id.btn_filter6).setOnClickListener(this);
		findViewById(R.id.btn_filter7).setOnClickListener(this);
		findViewById(R.id.btn_end).setOnClickListener(this);


		// Returns null on devices without Bluetooth support.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		mFragmentManager = getSupportFragmentManager();



		// The drawer starts open so the menu is the first thing shown; no fragment is added until
		// a filter button is pressed.
		mDrawerLayout.openDrawer(mDrawerBox);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the reader connection when the activity is destroyed; the static manager
		// reference itself stays set.
		mManagerBluetooth.DisconnectReader();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		// Every filter button sets the header title and then calls updateContent with its own id;
		// the end button only asks for exit confirmation.
		switch (v.getId()) {


			case R.id.btn_menu :

				boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerBox);

				if (drawerOpen == true){
					mDrawerLayout.closeDrawer(mDrawerBox);
				}else{
					mDrawerLayout.openDrawer(mDrawerBox);
				}

				break;

			case R.id.btn_filter:

				txt_title.setText("판매등록");

				updateContent(v.getId());
				break;

			case R.id.btn_filter2 :

				txt_title.setText("판매조회");

				updateContent(v.getId());
				break;

			case R.id.btn_filter3 :

				txt_title.setText("진행조회");

				updateContent(v.getId());
				break;

			case R.id.btn_filter4 :

				txt_title.setText("마감조회");

				updateContent(v.getId());
				break;

			case R.id.btn_filter5 :

				txt_title.setText("기초자료");

				updateContent(v.getId());
				break;

			case R.id.btn_filter6 :

				txt_title.setText("환경설정");

				updateContent(v.getId());
				break;

			case R.id.btn_filter7 :

				txt_title.setText("태그추적");

				updateContent(v.getId());
				break;

			case R.id.btn_end :

				appOff();

				break;


			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP :
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				// Volume keys are routed to the music stream, and the event still goes to super so
				// the normal volume change happens.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the screen for the given button id, reusing an existing fragment by tag so its state
	 * survives switching. All work goes into one transaction: hide every visible fragment, then
	 * show or add the chosen one. An id that matches no button leaves viewFragment null, so the
	 * commit only hides fragments.
	 */
	public void updateContent(int rid) {
		mDrawerLayout.closeDrawer(mDrawerBox);
		// The reader is always disconnected first so only the screens that reconnect it below keep
		// a live connection.
		mManagerBluetooth.DisconnectReader();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		String tag = "";

		Fragment viewFragment = null;
		List<Fragment> fragments = fm.getFragments();
		if(fragments != null){
			for (Fragment fragment : fragments) {
				if(fragment.isVisible()){
					tr.hide(fragment);
				}
			}
		}
		if (rid == R.id.btn_filter) {

			tag = FrameFragment1.TAG;
			viewFragment = mFragmentManager.findFragmentByTag(tag);
			// Both branches call ConnectReader, so the reader is connected whether the screen is
			// new or reused.
			if (viewFragment == null) {
				viewFragment = new FrameFragment1();
				mManagerBluetooth.ConnectReader();
			}else{
				mManagerBluetooth.ConnectReader();
			}
		} else if (rid == R.id.btn_filter2) {
			tag = FrameFragment2.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment2();
			}
		} else if (rid == R.id.btn_filter3) {
			tag = FrameFragment3.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment3();
			}
		} else if (rid == R.id.btn_filter4) {
			tag = FrameFragment4.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment4();
			}
		} else if (rid == R.id.btn_filter5) {
			tag = FrameFragment5.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment5();
			}
		} else if (rid == R.id.btn_filter6) {
			tag = FrameFragment6.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment6();
			}
		} else if (rid == R.id.btn_filter7) {
			tag = FrameFragment7.TAG;
			viewFragment = fm.findFragmentByTag(tag);
			if (viewFragment == null) {
				viewFragment = new FrameFragment7();
				mManagerBluetooth.ConnectReader();
			}else{
				mManagerBluetooth.ConnectReader();
			}
		}
		if (viewFragment != null) {
			if (viewFragment.isAdded()) {
				tr.show(viewFragment);
			} else {
				// The tag is passed so later findFragmentByTag calls, including those in
				// ReceiveAtidRfid, find this instance.
				tr.add(R.id.fragmentbody_info, viewFragment, tag);
			}
		}


		tr.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded so the Bluetooth manager can handle requests it started from this
		// activity.
		mManagerBluetooth.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Shows a confirmation dialog; confirming finishes this activity and those below it with the
	 * same affinity, cancelling just dismisses.
	 */
	private void appOff(){
		final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(this);
		dialog.alert("앱을 종료하시겠습니까?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityCompat.finishAffinity(MainActivity.this);

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private long endTime = 0;
	@Override
	public void onBackPressed() {

		// Back with the drawer open asks to exit; back with it closed reopens the drawer instead
		// of leaving.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerBox);

		if (drawerOpen == true){
			appOff();
		}else{
			mDrawerLayout.openDrawer(mDrawerBox);
			endTime = System.currentTimeMillis();

		}

	}


	/**
	 * Returns false for a null or empty barcode and true otherwise; the value is not passed on
	 * anywhere.
	 */
	public boolean ReceiveAtidBarcode(String barcode) {

		if (barcode != null && barcode.length() > 0) {

		} else {

			return false;
		}

		return true;
	}

	/**
	 * Forwards an RFID read to screen 1 and screen 7 when each is found by tag and visible; both
	 * are checked independently, and true is returned even if neither received it.
	 */
	public boolean ReceiveAtidRfid(String rfid) {


		FragmentManager fm = getSupportFragmentManager();
		Fragment viewFragment1 = fm.findFragmentByTag(FrameFragment1.TAG);
		Fragment viewFragment7 = fm.findFragmentByTag(FrameFragment7.TAG);

		if(viewFragment1 != null && viewFragment1.isVisible()){
			((FrameFragment1) viewFragment1).SetReaderMessageRead(rfid);
		}
		if(viewFragment7 != null && viewFragment7.isVisible()){
			((FrameFragment7) viewFragment7).SetReaderMessageRead(rfid);
		}

		return true;
	}
}
