/*
 * Shows the about screen: a header titled 关于, the app version, and a phone number that opens the
 * dialer when tapped. onCreate inflates the layout, and initComponent then binds the views. The
 * click handler reads the number back from the TextView, so the text shown is exactly what gets
 * dialed.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;

/**
 * 关于页面
 */
public class AboutActivity extends Activity implements  View.OnClickListener{
	// 页面头部
	private HeadView view;
	private Button common_title_return;
	private TextView about_version;
	private TextView about_tel;
    private Context myContext;
	private String mobile;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initComponent();
	}

	private void initComponent() {
		view = (HeadView) findViewById(R.id.system_set_top);
		view.initView(true, "关于",false);
		about_version = (TextView) findViewById(R.id.about_version);
		// The version name from Tools is substituted into the version_Name string resource format.
		about_version.setText(getResources().getString(R.string.version_Name,
				Tools.getInstance().getVersionName(this)));
		about_tel = (TextView) findViewById(R.id.about_tel);
		about_tel.setOnClickListener(this);
        // The dialer uses this text, not CommonConfig.SHOP_PHONE.
        about_tel.setText("400-000-0001");

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_tel:

                // ACTION_DIAL only fills the number into the dialer and places no call; any
                // exception, such as having no dialer app, is swallowed without feedback.
                try {
                    mobile = (String) about_tel.getText();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + mobile));
                    startActivity(intent);
                }catch (Exception e){

                }
                break;
            default:
                break;
        }
    }

}
