/*
 * Login screen: the fields are prefilled from Shared, goLogin() checks them and builds a query URL
 * of three-digit length-prefixed fields, and LoginTask posts it through HttpUtil off the main
 * thread and parses the reply with MapGb002Data into a key-value map. onPostExecute runs on the
 * main thread, re-enables the button and, on success, writes the employee fields to Shared before
 * leaving for MainActivity.
 */
package com.obraro.networks.goldenbluevips188.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb002Data;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import java.util.HashMap;

/**
 * Signs in with IF_GB_002. RSL_CD "000" stores the employee and opens MainActivity; any other
 * reply shows RSL_MSG and stays. With auto-login stored it signs in by itself on start.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = LoginActivity.class.getSimpleName();

	private Shared mShered;
	private EditText edt_id, edt_pwd;
	private CheckBox chk_autologin;
	private Button btn_login;
	private TextView txt_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mShered = new Shared(this);
		edt_id = (EditText) findViewById(R.id.edt_id);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		chk_autologin = (CheckBox) findViewById(R.id.chk_autologin);
		btn_login = (Button) findViewById(R.id.btn_login);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		btn_login.setOnClickListener(this);

		edt_id.setText(mShered.getString(CommonInfo.PF_UID, ""));
		edt_pwd.setText(mShered.getString(CommonInfo.PF_PWD, ""));
		chk_autologin.setChecked(mShered.getBoolean(CommonInfo.PF_AUTOLOGIN, false));
		// Auto sign-in needs both fields filled; a password is only stored when auto-login was on
		// at the last success.
		if (chk_autologin.isChecked() && edt_id.length() > 0 && edt_pwd.length() > 0) {
			goLogin();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) goLogin();
	}

	// 로그인
	private void goLogin() {
		String id = edt_id.getText().toString().trim();
		// The ID is trimmed but the password is not, so spaces in a password count.
		String pwd = edt_pwd.getText().toString();
		if (id.length() <= 0 || pwd.length() <= 0) {
			showMessage(getString(id.length() <= 0 ? R.string.login_msg_no_id : R.string.login_msg_no_pwd));
			return;
		}
		// Disabling the button keeps a second request from starting; onPostExecute re-enables it
		// on every outcome.
		btn_login.setEnabled(false);
		txt_msg.setText("");

		String tel = SettingInfo.getPhoneNumber(this);
		if (tel == null) tel = "";
		// Each value goes out as a three-digit length and then the text, so an 11-character number
		// is preceded by "011" and an empty number gives "000".
		tel = String.format("%03d", tel.length()) + tel;

		String url = CommonInfo.urlPath_login + "?";
		url += "reqComm=MBL_NO" + tel + "ML000";
		url += "&reqSecu=PK000";
		// For ID "user1" and password "ab12" the body is EMP_ID005user1PWD004ab12.
		url += "&reqBody=EMP_ID" + String.format("%03d", id.length()) + id + "PWD" + String.format("%03d", pwd.length()) + pwd;

		// The checkbox is read now, so toggling it while the request runs does not change what is
		// stored.
		new LoginTask(id, pwd, chk_autologin.isChecked()).execute(url);
	}

	private void showMessage(String msg) {
		txt_msg.setText(msg);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private class LoginTask extends AsyncTask<String, Void, HashMap<String, String>> {
		private String id, pwd;
		private boolean auto;

		LoginTask(String id, String pwd, boolean auto) {
			this.id = id;
			this.pwd = pwd;
			this.auto = auto;
		}

		@Override
		protected HashMap<String, String> doInBackground(String... url) {
			// Stays null if the request or the parsing throws, which onPostExecute reports with
			// the generic failure message.
			HashMap<String, String> routes = null;
			try {
				HttpUtil hu = new HttpUtil(url[0]);
				String data = hu.executePost();

				MapGb002Data gb = new MapGb002Data();
				routes = gb.parseBodyData(data);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return routes;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			btn_login.setEnabled(true);

			if (result == null || !"000".equals(result.get("RSL_CD"))) {
				String msg = result == null ? null : result.get("RSL_MSG");
				// An absent or empty RSL_MSG falls back to login_msg_fail.
				showMessage(msg == null || msg.length() == 0 ? getString(R.string.login_msg_fail) : msg);
				return;
			}
			mShered.setString(CommonInfo.PF_UID, id);
			// Without auto-login the stored password is cleared, so the next start shows an empty
			// password and does not sign in.
			mShered.setString(CommonInfo.PF_PWD, auto ? pwd : "");
			mShered.setBoolean(CommonInfo.PF_AUTOLOGIN, auto);
			mShered.setString(CommonInfo.PF_EMP_NO, result.get("EMP_NO"));
			mShered.setString(CommonInfo.PF_EMP_NM, result.get("EMP_NM"));
			mShered.setString(CommonInfo.PF_AUTH_TYP_CD, result.get("AUTH_TYP_CD"));

			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// Together with finish(), this drops the login screen from the back stack; CLEAR_TOP
			// also closes activities above an existing MainActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
