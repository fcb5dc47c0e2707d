/*
 * Registration screen that checks the username, password and phone fields, then sends them as one
 * escaped XML document in a SOAP "reg" request through DbAndroidTool.WebServiceTask. A "Success"
 * reply saves the login locally and finishes with result code 2 and the username in the extras. A
 * "Fail userExist" reply clears the username field, and any other reply shows a server-error
 * toast. Tapping the back label or back button leaves the screen, and tapping blank space hides
 * the keyboard.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.DbAndroidTool;

import org.ksoap2.serialization.SoapObject;

public class RegActivity extends Activity {
	private EditText reguname;
	private EditText regpassword;
	private EditText regphone;
	
	 /**
	  * Shared by the back label and the back image button; finishing without setResult hands the
	  * caller the default cancelled result.
	  */
	 public View.OnClickListener fhmethod = new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	finish();
	        }  
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		
		TextView fhstr = (TextView) findViewById(R.id.regfhstr);
        ImageButton fhibt = (ImageButton) findViewById(R.id.regfhbtn);
        fhstr.setOnClickListener(fhmethod);
        fhibt.setOnClickListener(fhmethod);
		reguname = (EditText) findViewById(R.id.reguname);
		regpassword = (EditText) findViewById(R.id.regpwd);
		regphone = (EditText) findViewById(R.id.regphe);
		// The phone input type only brings up a phone keypad; the 11-character rule is enforced
		// separately in the submit handler.
		regphone.setInputType(InputType.TYPE_CLASS_PHONE);
		Button btn = (Button) findViewById(R.id.regsubmitbtn);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in this order, and only the first failing one shows a toast; trimming
				// makes a field of only spaces count as empty.
				if(String.valueOf(reguname.getText()).trim().equals("")){
					Toast.makeText(RegActivity.this, "用户名不能为空", Toast.LENGTH_LONG).show();
				}else if(String.valueOf(regpassword.getText()).trim().equals("")){
					Toast.makeText(RegActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				}else if(String.valueOf(regphone.getText()).trim().equals("")){
					Toast.makeText(RegActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				}else if(String.valueOf(regphone.getText()).trim().length()!=11){
					Toast.makeText(RegActivity.this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
				}else{
					// 用户输入需转义，避免破坏XML结构
					String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><user><username>" +
							TextUtils.htmlEncode(String.valueOf(reguname.getText()).trim())
							+ "</username><userpassword>"+TextUtils.htmlEncode(String.valueOf(regpassword.getText()).trim())+"</userpassword><phone>"+TextUtils.htmlEncode(String.valueOf(regphone.getText()).trim())+"</phone></user>";
					// The network call runs on a background thread; its answer is handled back on
					// the UI thread.
					SoapObject object = new SoapObject("http://service.example/","reg");
					// The whole XML document travels as the single arg0 property of the reg
					// request.
					object.addProperty("arg0", xml);
					new DbAndroidTool.WebServiceTask() {
						@Override
						protected void onPostExecute(String rtStr) {
							if(rtStr.equals("Success")){
								// Stores the trimmed name and password with the same placeholder
								// text that is returned under jigou.
								DbAndroidTool.saveLoginInfo(getApplicationContext(), String.valueOf(reguname.getText()).trim(),
										String.valueOf(regpassword.getText()).trim(),"暂无信息");
								Intent itent = new Intent();
					        	 Bundle bundle = new Bundle();
					        	 bundle.putString("msg", "success");
					        	 bundle.putString("uname", String.valueOf(reguname.getText()).trim());
					        	 // 返回保存的机构信息
					        	 bundle.putString("jigou", "暂无信息");
					        	 itent.putExtras(bundle);
					        	 // Result code 2 with the msg, uname and jigou extras goes back to
					        	 // the activity that started this one for a result.
					        	 setResult(2, itent);
								finish();
							}else if(rtStr.equals("Fail userExist")){
								Toast.makeText(RegActivity.this, "该用户已存在，请重新填写！", Toast.LENGTH_LONG).show();
								// Only the username is cleared; the password and phone keep their
								// values for the retry.
								reguname.setText("");
							}else{
								Toast.makeText(RegActivity.this, "服务器出错", Toast.LENGTH_LONG).show();
							}
						}
					}.execute(object);
				}
			}
			
		});
		
		
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.reg_rootview);
		ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the window token of the tapped root layout.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
	}

}
