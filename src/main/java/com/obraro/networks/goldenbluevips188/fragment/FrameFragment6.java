/*
 * Shows the stored user's name, employee number and phone number along with the app version, and
 * offers logout. A confirmed logout blanks the saved user id and password, turns autologin off,
 * opens LoginActivity and finishes the hosting activity.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.LoginActivity;
import com.obraro.networks.goldenbluevips188.common.CommonDefine;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.AGCustomDialogHelper;

public class FrameFragment6 extends NotiInfFragment implements View.OnClickListener{
    public static final String TAG = FrameFragment6.class.getSimpleName();
    private Shared mShered;
    private TextView txt_name;
    private TextView txt_tel;
    private TextView txt_enum;
    private TextView txt_ver;
    @Override
    public void onFragmentChanged(String data) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frame6, container, false);
        mShered = new Shared(getContext());

        this.txt_name = (TextView) v.findViewById(R.id.txt_name);
        this.txt_tel = (TextView) v.findViewById(R.id.txt_tel);
        this.txt_enum = (TextView) v.findViewById(R.id.txt_enum);
        this.txt_ver = (TextView) v.findViewById(R.id.txt_ver);

        // Name and employee number come from Shared and show as empty when unset.
        txt_name.setText(mShered.getString("empnm",""));
        txt_tel.setText(SettingInfo.getPhoneNumber(getContext()));
        txt_enum.setText(mShered.getString("empno",""));
        v.findViewById(R.id.btn_logout).setOnClickListener(this);

        // Mark the version as TEST when not connected to the production server
        String strServerType = "";
        // Any server URL that does not contain the production prefix gets the TEST marker in the
        // version line.
        if(CommonInfo.server_url.indexOf("http://server.example") < 0) strServerType = "(TEST)";
        txt_ver.setText("버전" + strServerType + " : " + CommonDefine.GetStrVersionName(getContext()));

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                fnLogout();
                break;

        }
    }

    private void fnLogout(){
        final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());
        dialog.alert("로그아웃 하시겠습니까?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Credentials are blanked and autologin is turned off before navigating, so they
                // are already cleared when LoginActivity starts.
                mShered.setString("userid","");
                mShered.setString("userpwd","");
                mShered.setBoolean("autologin",false);

                goLoginActivity();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the task.
     * finish then closes the activity hosting this fragment.
     */
    public void goLoginActivity() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

}
