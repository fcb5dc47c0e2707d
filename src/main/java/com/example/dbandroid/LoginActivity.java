/*
 * Collects a user name and password, checks that neither is blank after trimming, and sends both
 * to a login web-service call on a background task. A reply other than "Fail" is parsed as XML
 * whose root's child elements fill a Reg; details are saved through DbAndroidTool.saveLoginInfo
 * and returned to the caller with result code 1 before the screen closes. "Fail" clears the
 * password and shows a message, and an XML parse error shows a server-error message. Two back
 * controls close the screen, and tapping the background hides the keyboard.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.entity.Reg;
import com.example.util.DbAndroidTool;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LoginActivity extends Activity {
	// 登陆的webService方法名
	private String login = ALLVARIABLE.getLogin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Button btn = (Button) findViewById(R.id.submitbtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				EditText uname = (EditText) findViewById(R.id.eduname);
				final EditText password = (EditText) findViewById(R.id.edpassword);
				// Trimming means input made only of spaces counts as blank; the name is checked
				// before the password, so only one message shows at a time.
				if (String.valueOf(uname.getText()).trim().equals("")) {
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_LONG).show();
				} else {
					if (String.valueOf(password.getText()).trim().equals("")) {
						Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
					} else {
						// 在后台线程联网，结果回到主线程显示
						new AsyncTask<String, Void, String>() {
							@Override
							protected String doInBackground(String... params) {
								// params holds the trimmed name and password in that order, as
								// passed to execute below.
								return DbAndroidTool.returnloginStr(login, params[0], params[1]);
							}

							@Override
							protected void onPostExecute(String rtStr) {
								// The literal "Fail" marks rejected credentials; any other reply
								// is treated as an XML document.
								if (!rtStr.equals("Fail")) {
									try {
										Reg reg = null;
										// 将字符串转为XML
										Document document = DocumentHelper
												.parseText(rtStr);
										// 获取根节点
										Element node = document.getRootElement();
										if (node != null) {
											reg = new Reg();
											// Reads the children id, uname, phone, logintime,
											// deadlin, pageVal and jigou from the root; id and
											// pageVal go through Integer.parseInt.
											reg.setId(Integer.parseInt(node.element("id")
													.getText()));
											reg.setUsername(node.element("uname")
													.getText());
											reg.setPhone(node.element("phone").getText());
											reg.setLogintime(node.element("logintime")
													.getText());
											reg.setDeadlin(node.element("deadlin")
													.getText());
											reg.setPageVal(Integer.parseInt(node
													.element("pageVal").getText()));
											reg.setJgStr(node.element("jigou")
													.getText());
										}
										if (reg!=null) {
											// 存入本地配置文件中
											DbAndroidTool.saveLoginInfo(getApplicationContext(),
													reg.getUsername(),
													reg.getPassword(), reg.getJgStr());
											Intent itent = new Intent();
											Bundle bundle = new Bundle();// 存放数据
											bundle.putString("msg", "success");
											bundle.putString("uname", reg.getUsername());
											bundle.putString("jigou", reg.getJgStr());
											itent.putExtras(bundle);// 把数据打包
											// Result code 1 and these extras go back to the
											// activity that started this one for a result.
											LoginActivity.this.setResult(1, itent);
											LoginActivity.this.finish();
										}else{
											Toast.makeText(
													LoginActivity.this, "服务器错误！", Toast.LENGTH_LONG).show();
										}
									} catch (DocumentException e) {
										Toast.makeText(
												LoginActivity.this, "服务器错误！", Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(LoginActivity.this,
											"您填写的信息有误，请重新填写", Toast.LENGTH_LONG).show();
									// Only the password is cleared; the name stays for another
									// try.
									password.setText("");
									return;
								}
							}
						}.execute(String.valueOf(uname.getText()).trim(),
								String.valueOf(password.getText()).trim());
					}
				}

			}
		});
		// 系统按钮的返回处理
		TextView fhstr = (TextView) findViewById(R.id.fhstr);
		ImageButton fhibt = (ImageButton) findViewById(R.id.lgfhbtn);
		fhstr.setOnClickListener(fhmethod);
		fhibt.setOnClickListener(fhmethod);
		// 隐藏输入法
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.login_rootview);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The tapped root view shares the window with the edit fields, so its token is
				// enough to hide the keyboard they opened.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

	}

	public View.OnClickListener fhmethod = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}

	};

}
