/*
 * Handles a table reservation form. It is open only to logged-in users: onResume otherwise sends
 * the user to AccountLogin and finishes. It pre-fills name and phone from the AppContext userInfo.
 * Date and time come only from picker dialogs, which write str_date and str_time as well as the
 * text boxes, and validation reads those fields. Submission checks fields in a fixed order and,
 * when all pass, confirmSubmit posts a UserYuYue request and closes the screen on success.
 */
package com.quadenix.c85.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.UserInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PopError;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReserve extends BaseActivity implements View.OnClickListener{
	
	private EditText et_real_name;
	private EditText et_phone;
	private EditText et_people_num;
	private EditText et_date;
	private EditText et_time;
	private EditText et_remark;
	private Button btn_submit;
	private HeadView view;
	private PopError popError; 
	/**
	 * Set only by the date picker, in year/month/day form without zero padding; for example, month
	 * 3 and day 7 give .../3/7.
	 */
	private String str_date = "";
	/**
	 * Set only by the time picker as hour:minute without padding; for example, 09:05 becomes 9:5.
	 */
	private String str_time = "";
	private LinearLayout ll_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_reserve);
		initComponent();
		registerListener();
	}
	
	@Override
	protected void onResume() {
		// Runs every time the screen returns to the foreground, so the pre-fill overwrites
		// whatever the user typed in the name and phone boxes.
		super.onResume();
		
		if(((AppContext)getApplication()).isLogin){
			UserInfo userInfo = ((AppContext)getApplication()).userInfo;
			if(userInfo != null){
				if(userInfo.getRealname() != null){
					et_real_name.setText(userInfo.getRealname());
				}
				if(userInfo.getUsername() != null){
					// The account username is used as the phone number.
					et_phone.setText(userInfo.getUsername());
				}
			}
		}else{
			Intent intent = new Intent(OrderReserve.this,AccountLogin.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	private void initComponent(){
		view = (HeadView)findViewById(R.id.order_head);
		view.initView(true, "预约", false);
		
		popError = new PopError(this);
		
		et_real_name = (EditText)findViewById(R.id.et_real_name);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_people_num = (EditText)findViewById(R.id.et_people_num);
		et_date = (EditText)findViewById(R.id.et_date);
		et_time = (EditText)findViewById(R.id.et_time);
		et_remark = (EditText)findViewById(R.id.et_remark);
		btn_submit = (Button)findViewById(R.id.btn_submit);
	}
	
	private void registerListener(){
		et_date.setOnClickListener(this);
		et_time.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == et_date.getId()){
			onCreateDateTimeDialog(1).show();
		}else if(v.getId() == et_time.getId()){
			onCreateDateTimeDialog(2).show();
		}else if(v.getId() == btn_submit.getId()){
			String str_real_name = et_real_name.getText().toString();
			String str_phone = et_phone.getText().toString();
			String str_people_num = et_people_num.getText().toString();
			
			
			// Checks run in the order name, phone, people, date, time. The first failure shows
			// popError under that field, focuses it and stops.
			if(str_real_name != null && !str_real_name.equals("")){
				if(!ConfirmUtils.isMobileNO(str_phone)){
					popError.showAsDropDown(et_phone,"请输入11位手机号");
					et_phone.requestFocus();
				}else{
					if(str_people_num != null && !str_people_num.equals("")){
						try {
							// Integer.valueOf throws for non-digits or values beyond int range,
							// such as 99999999999. The catch below reports both cases as a wrong
							// number.
							int num = Integer.valueOf(str_people_num);
							if(num <= 0){
								popError.showAsDropDown(et_people_num,"人数必须大于0人");
								et_people_num.requestFocus();
								return;
							}
						} catch (Exception e) {
							popError.showAsDropDown(et_people_num,"请输入正确的人数");
							et_people_num.requestFocus();
							return;
						}
						
						if(str_date != null && !str_date.equals("")){
							if(str_time != null && !str_time.equals("")){
								// A negative tag from this day-level comparison rejects the date,
								// and the error is shown on the date field before the time is
								// looked at.
								int tag = Tools.compareDate(str_date, Tools.getCurrentTime("yyyy/MM/dd"), "yyyy/MM/dd");
								if(tag < 0){
									popError.showAsDropDown(et_date,"就餐日期不小于当前日期");
									et_date.requestFocus();
								}else{
									// This minute-level comparison rejects any result of 0 or
									// less, so a date and time equal to now is also refused.
									int tag_two = Tools.compareDate(str_date + " " + str_time, Tools.getCurrentTime("yyyy/MM/dd HH:mm"), "yyyy/MM/dd HH:mm");
									if(tag_two <= 0){
										popError.showAsDropDown(et_time,"就餐时间必须在当前时间半小时后");
										et_time.requestFocus();
									}else{
										confirmSubmit();
									}
								}
							}else{
								popError.showAsDropDown(et_time,"就餐时间不允许为空");
								et_time.requestFocus();
							}
						}else{
							popError.showAsDropDown(et_date,"就餐日期不允许为空");
							et_date.requestFocus();
						}
					}else{
						popError.showAsDropDown(et_people_num,"人数不允许为空");
						et_people_num.requestFocus();
					}
				}
			}else{
				popError.showAsDropDown(et_real_name,"姓名不为空");
				et_real_name.requestFocus();
			}
		}
	}
	
	/**
	 * Id 1 builds a date picker and id 2 builds a time picker, both starting at the current
	 * moment. Any other id returns null.
	 */
	protected Dialog onCreateDateTimeDialog(int id) {
        Dialog dialog = null;
        Calendar iniTime = Calendar.getInstance();
        switch(id) {
        case 1:
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// DatePicker months are zero-based, hence the +1; a picked index of 0 is
					// stored as 1.
					str_date = year + "/"+( month+1)+"/"+dayOfMonth;
					et_date.setText(str_date);
				}
			}, iniTime.get(Calendar.YEAR), iniTime.get(Calendar.MONTH), iniTime
					.get(Calendar.DAY_OF_MONTH));
            break;
        case 2:
            dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					str_time = hourOfDay + ":" + minute;
					et_time.setText(str_time);
				}
			},iniTime.get(Calendar.HOUR_OF_DAY), iniTime.get(Calendar.MINUTE),true);
			break;
        default:
            break;
        }
        return dialog;
    }
	
	public void confirmSubmit(){
		
		// A new loading dialog is made for each submission and is closed only inside the callbacks
		// below.
		final LoadingDialog confirmDialog = new LoadingDialog(this);
		confirmDialog.show();
		
		// yhid stays null when userInfo is missing and is posted that way.
		String yhid = null;
		if(((AppContext)getApplication()).userInfo != null){
			yhid = ((AppContext)getApplication()).userInfo.getUserid();
		}
		
		String str_real_name = et_real_name.getText().toString();
		String str_phone = et_phone.getText().toString();
		String str_people_num = et_people_num.getText().toString();
		String str_remark = et_remark.getText().toString();
		
		AjaxParams params = new AjaxParams();
		params.put("op", "UserYuYue");
		// The shop id comes from CommonConfig.NOW_SHOPID, not from this screen's intent.
		params.put("sjid", CommonConfig.NOW_SHOPID);
		params.put("yhid", yhid);
		params.put("username", str_real_name);
		params.put("dianhua", str_phone);
		params.put("number", str_people_num);
		// Sends the same date and time strings that validation compared, joined by a space.
		params.put("time", str_date+" "+str_time);
		params.put("shuoming", str_remark);
		
		((AppContext)getApplication()).finalHttp.post(CommonConfig.URL, params, new AjaxCallBack<String>(){

			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(String t) {
				try {
					System.out.println("预定==="+t);
					// Re-encodes the reply with the platform default charset and decodes it as
					// UTF-8 before parsing.
					String str = new String(t.getBytes(),"utf-8");
					JSONObject obj = new JSONObject(str);
					String result = obj.getString("result");
					// Only "1" counts as success and finishes the screen. "0", "-2" and any other
					// value show the same failure toast and keep the form open for another try.
					if(result.equals("0")){
						Tools.getInstance().showTextToast(OrderReserve.this, "预定失败");
						confirmDialog.dismiss();
					}else if(result.equals("-2")){
						Tools.getInstance().showTextToast(OrderReserve.this, "预定失败");
						confirmDialog.dismiss();
					}else if(result.equals("1")){
						Tools.getInstance().showTextToast(OrderReserve.this, "预定成功");
						confirmDialog.dismiss();
						finish();
					}else{
						Tools.getInstance().showTextToast(OrderReserve.this, "预定失败");
						confirmDialog.dismiss();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.getInstance().showTextToast(OrderReserve.this, "预定失败");
					confirmDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				System.out.println("预定失败==="+strMsg);
				confirmDialog.dismiss();
				Tools.getInstance().showTextToast(OrderReserve.this, "网络异常");
			}
			
		});
	}

}
