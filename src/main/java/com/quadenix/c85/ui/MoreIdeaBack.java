/*
 * Collects feedback text and optional contact details, then posts them with op "AddSJFK" and
 * CommonConfig.NOW_SHOPID to CommonConfig.URL through the application's shared finalHttp client.
 * onCreate inflates the layout, initComponent binds the views, and registerListener attaches the
 * click handler. confirmSubmit validates the input, shows a LoadingDialog and sends the request.
 * The callback reads the server's string "result", dismisses the dialog and toasts the outcome;
 * the screen stays open in every case.
 */
package com.quadenix.c85.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 意见反馈
 */
public class MoreIdeaBack extends BaseActivity{

	private Context myContext;
	//自定义标题
	private Button btn_submit,common_title_return;
	private HeadView view;
	private EditText et_idea,et_contact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_idea_back);
		
		initComponent();
		registerListener();
	}
	
	private void initComponent(){
		myContext=this;
		
		view=(HeadView) findViewById(R.id.head);
		view.initView(true, "意见反馈", false);

		et_idea=(EditText) findViewById(R.id.et_idea);
		et_contact=(EditText) findViewById(R.id.et_contact);
		
		btn_submit=(Button) findViewById(R.id.btn_submit);
	}
	
	private void registerListener(){
		btn_submit.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * Dispatches by view id; registerListener attaches this listener only to btn_submit.
	 */
	class MyOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v){
			//Button id
			if (v.getId()==btn_submit.getId()) {
				confirmSubmit();
			}
			//common title Return
			else if (v.getId()== common_title_return.getId()) {
				MoreIdeaBack.this.finish();
			}
		}
	}
	
	public void confirmSubmit(){
		
		final String str_idea=et_idea.getText().toString();
		String str_contact=et_contact.getText().toString();
		
		// Empty feedback returns before the dialog is created, so no request is sent; the contact
		// field may be left empty.
		if (str_idea==null||str_idea.equals("")||"".equals(str_idea)) {
			Tools.getInstance().showTextToast(MoreIdeaBack.this, "请填写反馈信息，谢谢您的支持!");
			et_idea.requestFocus();
			return;
		}
		final LoadingDialog confirmDialog =new LoadingDialog(this);
		confirmDialog.show();
		//封装数据
		AjaxParams params =new AjaxParams();
		params.put("op", "AddSJFK");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		// Feedback and contact travel in one "text" field joined by a fixed label. For example,
		// idea "slow" with an empty contact sends "slow" followed by two spaces and the label with
		// nothing after it.
		params.put("text", str_idea+"  联系方式:"+str_contact);

		//发送消息
		System.out.println("CommonConfig.NOW_SHOPID="+CommonConfig.NOW_SHOPID);
		((AppContext)getApplication()).finalHttp.post(CommonConfig.URL, params, new AjaxCallBack<String>(){
			@Override
			public void onLoading(long count,long current){
			}
			
			@Override
			public void onSuccess(String response){
				try {
					System.out.println("意见反馈==="+response);
					// The response is encoded with the platform default charset and decoded as
					// UTF-8 before it is parsed as JSON.
					String datas=new String(response.getBytes(),"utf-8");
					JSONObject jsonObject=new JSONObject(datas);
					// "result" is compared as a string: only "1" counts as success, while "0",
					// "-1" or any other value shows the failure toast. Every branch dismisses the
					// dialog first.
					String result =	jsonObject.getString("result");
					if (result.equals("0")) {
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交失败!");
					} else if (result.equals("-1")) {
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交失败!");
					} else if (result.equals("1")) {
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交成功，谢谢您的支持!");
					} else {
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交失败!");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					confirmDialog.dismiss();
					Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交失败!");
				}
			}
			
			// A transport failure also dismisses the dialog, so the screen is never left blocked
			// by it.
			@Override
			public void onFailure(Throwable t,String strMsg){
				confirmDialog.dismiss();
				Tools.getInstance().showTextToast(MoreIdeaBack.this, "提交失败,请检查网络!");
			}
		});
	}
}
