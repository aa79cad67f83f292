/*
 * Splash screen that records the phone number and device id through InitProcess, shows the intro
 * layout, and after a one-second timer starts a chain of two AsyncTasks. The first task posts over
 * HTTP, and its result is handed to the second. When the second task finishes, it opens the login
 * screen and closes this activity.
 */
package com.obraro.networks.goldenbluevips188;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obraro.networks.goldenbluevips188.activity.BaseActivity;
import com.obraro.networks.goldenbluevips188.activity.LoginActivity;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.InitProcess;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainIntroActivity extends BaseActivity {
	private final String TAG = MainIntroActivity.class.getSimpleName();
	
	private Shared mShered;
	/**
	 * Milliseconds the timer waits before starting the download chain, so 1000L is one second.
	 */
	private long splashDelay = 1000L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShered = new Shared(this);
		InitProcess.savePhoneNumber(this);
		InitProcess.saveDeviceId(this);
		
		this.setContentView(R.layout.activity_mainintro);
        
		// The Timer runs this task on its own background thread, not the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				DownloadCountTask downloadTask = new DownloadCountTask();
				String url = "";
				downloadTask.execute(url);
              
	        }
	    };
	    
	    Timer timer = new Timer();
	    timer.schedule(task, splashDelay);
        
	}
	
	public void goMainActivity() {
    	Intent intent = new Intent(MainIntroActivity.this, MainActivity.class);
		// Together with finish(), this keeps the intro screen off the back stack once the next
		// screen opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
	
	public void goLoginActivity() {
    	Intent intent = new Intent(MainIntroActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
	
    private class DownloadCountTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				HttpUtil hu = new HttpUtil(url[0]);
				data = hu.executePost();
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The parser is started from onPostExecute on the UI thread, so it only begins after
			// the POST has finished.
			ParserCountTask parserTask = new ParserCountTask();
			parserTask.execute(result);
		}
	}
	
    
	private class ParserCountTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(String... data) {
			return null;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// Opens the login screen whatever result the parser returns.
			goLoginActivity();
		}
	}
	
}
