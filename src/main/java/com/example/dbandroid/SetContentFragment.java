/*
 * Shows the user-center settings screen: an About link, a cache-clear entry with a size label, and
 * a header that switches between logged-out and logged-in layouts. On creation it reads the
 * "config" SharedPreferences, and a non-empty username puts the header in the logged-in state. The
 * login, register and re-login buttons start activities for a result, and onActivityResult calls
 * uloginSuc when the result says "success". Logging out clears the preferences and posts message 1
 * to the handler, which restores the logged-out views. Package sizes come from a reflective
 * getPackageSizeInfo call whose observer fills the size fields that the label formats.
 */
package com.example.dbandroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.DataCleanManager;

import java.lang.reflect.Method;

public class SetContentFragment extends Fragment implements OnClickListener {

	private View view;
	private TextView tv;

	/**
	 * Byte counts written by PkgSizeObserver; totalsize is their sum and is what the cache label
	 * displays, so it stays 0 until a size callback has arrived.
	 */
	private long cachesize;
	private long datasize;
	private long codesize;
	private long totalsize;

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the fragment; message 1 from the logout dialog is applied there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; any other message is ignored.
			switch (msg.what) {
			case 1:
				view.findViewById(R.id.ytopRl).setVisibility(View.GONE);
				view.findViewById(R.id.ntopRl).setVisibility(View.VISIBLE);
				view.findViewById(R.id.lgbtn).setVisibility(View.VISIBLE);
				view.findViewById(R.id.lyoutbtn).setVisibility(View.GONE);

				view.findViewById(R.id.lyoutbtn).setVisibility(View.GONE);
				view.findViewById(R.id.lgbtn).setVisibility(View.VISIBLE);

				break;

			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.common_center_user, container, false);
		tv = (TextView) view.findViewById(R.id.hc);
		tv.setText(formateFileSize(totalsize));

		RelativeLayout retl = (RelativeLayout) view
				.findViewById(R.id.aboutuspage);
		retl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), AboutUSActivity.class);
				startActivity(it);
			}
		});
		RelativeLayout re = (RelativeLayout) view.findViewById(R.id.delhc);
		re.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("系统提示")
						.setMessage("是否清除缓存")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs only on the positive button; the label is then
										// rendered again from the current totalsize.
										DataCleanManager
												.cleanInternalCache(getActivity());
										tv.setText(formateFileSize(totalsize));
									}
								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.i("alertdialog", " 取消操作!");
									}
								}).show();

			}
		});
		// 检查是否登录成功
		SharedPreferences sharedPre = getActivity().getSharedPreferences(
				"config", getActivity().MODE_PRIVATE);
		// With the "" default, getString returns either the stored name or an empty string, so
		// only a non-empty username restores the logged-in header, together with the stored jgStr
		// text.
		if (sharedPre.getString("username", "") != null
				&& !sharedPre.getString("username", "").equals("")) {
			uloginSuc(sharedPre.getString("username", ""),
					sharedPre.getString("jgStr", ""));

		}
		// 登录、注册和重新登录按钮在两种状态下都设置监听，退出后仍可使用
		Button loginbtn = (Button) view.findViewById(R.id.toploginbtn);
		Button regbtn = (Button) view.findViewById(R.id.topregbtn);
		Button lgbtn = (Button) view.findViewById(R.id.lgbtn);

		loginbtn.setOnClickListener(this);
		regbtn.setOnClickListener(this);
		lgbtn.setOnClickListener(this);

		return view;
	}

	// 登录成功加载的页面
	public void uloginSuc(String uname, String jgStr) {

		// Needs view to be inflated, so it can only run from onCreateView onward; it hides the
		// logged-out block and re-login button and shows the logged-in block and logout button.
		view.findViewById(R.id.ytopRl).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ntopRl).setVisibility(View.GONE);
		view.findViewById(R.id.lgbtn).setVisibility(View.GONE);
		view.findViewById(R.id.lyoutbtn).setVisibility(View.VISIBLE);

		view.findViewById(R.id.lyoutbtn).setVisibility(View.VISIBLE);
		view.findViewById(R.id.lgbtn).setVisibility(View.GONE);
		TextView jgstr = (TextView) view.findViewById(R.id.jgStr);
		TextView yhStr = (TextView) view.findViewById(R.id.yhStr);
		jgstr.setText(jgStr);
		yhStr.setText(uname);
		// The logout button gets its listener here, each time the logged-in state is shown.
		Button lgbtn = (Button) view.findViewById(R.id.lyoutbtn);
		lgbtn.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on resultCode, not requestCode: every launch uses request 0, so the started
		// activity's setResult value tells login (1) from registration (2).
		switch (resultCode) {
		case 1:
			if (data != null) {

				// Expects extras holding msg, uname and jigou; only msg equal to "success" shows
				// the toast and switches the header.
				Bundle bundle = data.getExtras();
				String msg = bundle.getString("msg");
				String uname = bundle.getString("uname");
				String jigou = bundle.getString("jigou");
				if (msg.equals("success")) {

					Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_LONG)
							.show();

					uloginSuc(uname, jigou);

				}
			}
			break;
		case 2:
			if (data != null) {
				Bundle bundle = data.getExtras();
				String msg = bundle.getString("msg");
				String uname = bundle.getString("uname");
				String jigou = bundle.getString("jigou");

				if (msg.equals("success")) {
					Toast.makeText(getActivity(), "注册成功！", Toast.LENGTH_LONG)
							.show();
					uloginSuc(uname, jigou);
				}
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onClick(View v) {
		// Login and re-login both open LoginActivity and register opens RegActivity, each with
		// request code 0, so their outcome returns through onActivityResult.
		switch (v.getId()) {
		case R.id.toploginbtn: {
			Intent itent = new Intent();
			itent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(itent, 0);
			break;

		}
		case R.id.topregbtn: {
			Intent regit = new Intent();
			regit.setClass(getActivity(), RegActivity.class);
			startActivityForResult(regit, 0);
			break;

		}
		case R.id.lgbtn: {
			Intent lgbtn = new Intent();
			lgbtn.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(lgbtn, 0);
			break;

		}
			// 退出账号
		case R.id.lyoutbtn: {
			new AlertDialog.Builder(getActivity())
					.setTitle("系统提示")
					.setMessage("是否退出此账号")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences dataBase = getActivity()
											.getSharedPreferences("config",
													getActivity().MODE_PRIVATE);
									// Clears every key in "config", including username, so the
									// next onCreateView starts logged out; commit writes
									// synchronously before the view switch is posted.
									dataBase.edit().clear().commit();

									// The view switch is not done inline but handed to handler,
									// which applies it when it processes what == 1.
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("alertdialog", " 取消操作!");
								}
							}).show();

			break;

		}

		}

	}

	/**
	 * Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the PackageManager's runtime
	 * class and invokes it; the sizes arrive later in PkgSizeObserver, not as a return value. A
	 * null name does nothing, and a reflection failure is printed and rethrown.
	 */
	public void queryPacakgeSize(String pkgName) throws Exception {
		if (pkgName != null) {
			PackageManager pm = this.getActivity().getPackageManager();
			try {
				Method mGetSize = pm.getClass().getDeclaredMethod(
						"getPackageSizeInfo",
						new Class[] { String.class,
								IPackageStatsObserver.class });
				mGetSize.invoke(pm,
						new Object[] { pkgName, new PkgSizeObserver() });
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Stores the three sizes from the callback and sums them into totalsize, e.g. 1000 + 2000 +
	 * 3000 gives 6000; it does not touch tv, so the total appears the next time the label is set.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {

		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			cachesize = pStats.cacheSize;
			datasize = pStats.dataSize;
			codesize = pStats.codeSize;
			totalsize = cachesize + datasize + codesize;

		}

	}

	/**
	 * Delegates to Formatter.formatFileSize with the host activity as context, so the fragment
	 * must be attached; 2048 renders as about 2 KB.
	 */
	private String formateFileSize(long size) {
		return Formatter.formatFileSize(this.getActivity(), size);
	}

}
