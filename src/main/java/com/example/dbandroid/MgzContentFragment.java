/*
 * Shows a category list beside an image grid, both filled from one web request that starts when
 * the fragment is created. onCreate starts LoadDataAsyncTask. Its background step fills meumList
 * and classifies, and its onPostExecute calls iniAdapater to bind them to the views found in
 * onCreateView, so those views must exist by the time the task finishes. Tapping a category or
 * pulling to refresh runs another request and refills meumList in place, and tapping a grid item
 * opens ImageSwitcherClass with that item's fields. The header buttons open a search page and a QR
 * scanner, whose result returns through onActivityResult.
 */
package com.example.dbandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.CustomProgressDialog;
import com.example.util.DbAndroidTool;
import com.example.util.ListAdapter;
import com.example.util.LoadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MgzContentFragment extends Fragment {

	private CustomProgressDialog dialog;// 加载对话框
	private LoadDataAsyncTask mLoadDataAsyncTask;// 异步

	private ListAdapter adapter;// 分类适配器

	private GridView gridview;// 显示图片的控件
	private ListView listView;// 显示所有分类的控件

	// 支持下拉刷新的Swipelayout
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Message code for the delayed refresh; it only has to match the case handled in mHandler.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	/**
	 * Request code for the scanner; onActivityResult shows a result only when it returns with this
	 * code and RESULT_OK.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * Holds the grid rows. LoadImagesAdapter is built on this same instance, so later loads clear
	 * and refill it rather than replace it, which keeps the adapter and the grid click handler on
	 * one list.
	 */
	private ArrayList<HashMap<String, Object>> meumList = null;
	/**
	 * Category names in list order; a tapped list position indexes this array directly.
	 */
	private String[] classifies = null;
	private ArrayAdapter<HashMap<String, Object>> saItem;
	// 全局变量
	private String type = ALLVARIABLE.getMtype();
	/**
	 * These values and type above are read once, when the fragment object is built, and are passed
	 * to every returnSoapObject call in this class.
	 */
	private int num = ALLVARIABLE.getNum();
	private String enterIndex = ALLVARIABLE.getEnterindex();
	private String selIndexByClassify = ALLVARIABLE.getSelindexbyclassify();
	// 判断当前选择栏目 ,默认-1
	private int nposition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
	}

	// 离开时停止加载并关闭对话框
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the running request, and a cancelled AsyncTask does not run
		// onPostExecute, so iniAdapater is not called once the fragment is gone.
		mLoadDataAsyncTask.cancel(true);
		dialog.dismiss();
	}

	// 显示扫描到的二维码内容
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The scanner hands back its text under the key "result".
			Toast.makeText(getActivity(), data.getStringExtra("result"), Toast.LENGTH_LONG).show();
		}
	}

	private void initDatas() {
		// Shown before the task starts; LoadDataAsyncTask.onPostExecute dismisses it after the
		// data is bound.
		dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.loading);
		dialog.show();

		mLoadDataAsyncTask = new LoadDataAsyncTask();
		mLoadDataAsyncTask.execute();
	}

	public void iniAdapater() {
		// The adapter wraps meumList itself, so after in-place edits a notifyDataSetChanged call
		// is enough to redraw the grid.
		saItem = new LoadImagesAdapter(getActivity(), meumList, gridview);
		
		gridview.setAdapter(saItem);
		// gridview中的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position, and the grid shows meumList in order, so it indexes
				// the tapped row. The casts require the parser to store ItemPaperId as an Integer
				// and the other keys as Strings.
				Map<String, Object> item = meumList.get(arg2);
				Bundle bundle = new Bundle();
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type", type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String) item.get("picUrl"));

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ImageSwitcherClass.class);
				startActivity(intent);
			}
		});

		adapter = new ListAdapter(getActivity(), classifies);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// Remembered so that a pull to refresh reloads the same category.
				nposition = position;
				adapter.changeSelected(position, adapter);
				// 在后台线程联网，结果回到主线程显示
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// 第一项取全部数据，其余按分类查询
						String xmlStr;
						// The web request runs here, off the main thread.
						if (0 == position) {
							xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type,
									num, null);
						} else {
							// 通过不同分类名来得到相应分类的图片
							String classify = classifies[position];
							// For position 2 the request carries classifies[2]. List rows and
							// array entries share indexes because ListAdapter was built from
							// classifies.
							xmlStr = DbAndroidTool.returnSoapObject(selIndexByClassify,
									type, num, classify);
						}
						return xmlStr;
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						try {
							// The list is cleared before the parse. If parsing throws, the grid keeps an
							// empty list.
							meumList.clear();
							ArrayList<HashMap<String, Object>> mList = DbAndroidTool
									.returnGridview(xmlStr);
							meumList.addAll(mList);
							saItem.notifyDataSetChanged();

							// Reached only after a successful parse that yielded no rows.
							if (meumList.size() == 0) {
								Toast.makeText(getActivity(), "此分类暂无数据", Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
							}
						}
					}
				}.execute();
			}
		});

		// Selection by keys or trackball only moves the highlight; unlike a click, it starts no
		// request and leaves nposition unchanged.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				adapter.changeSelected(position, adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Runs on the background thread. It fills meumList and classifies from a single response. If
	 * the request or parsing throws, both are set empty.
	 */
	private void generateTimeConsumingDatas() {
		String xmlStr;
		try {
			// No classify is sent, so this returns the unfiltered set, the same request as tapping
			// position 0.
			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);

			// 通过解析XML得到要显示的图片名
			try {
				// Grid rows and category names are both parsed from the same response string.
				meumList = DbAndroidTool.returnGridview(xmlStr);
				classifies = DbAndroidTool.returnClassifies(xmlStr);
			} catch (Exception e) {
				// 加载失败：列表为空，界面提示后可下拉刷新重试
				e.printStackTrace();
				meumList = new ArrayList<HashMap<String, Object>>();
				classifies = new String[0];
			}
		} catch (Exception e1) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs after onCreate, so the load may already be under way. It only finds views and wires
		// listeners; the adapters are attached later by iniAdapater.
		View view = inflater.inflate(R.layout.common_center_mgz, container,
				false);

		// 搜索入口
		ImageButton mgzSearchbtn = (ImageButton) view
				.findViewById(R.id.mgzSearchbtn);
		mgzSearchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Tells SearchActivity, by the value "mgz", which page opened it.
				bundle.putString("searchPage", "mgz");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		// 二维码扫描跳转
		ImageButton mgzsysbtn = (ImageButton) view.findViewById(R.id.mgzsysbtn);
		mgzsysbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				// With CLEAR_TOP, if the scanner is already in the task, the activities above it
				// are closed instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		gridview = (GridView) view.findViewById(R.id.GridView);
		listView = (ListView) view.findViewById(R.id.lv);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.id_swipe_ly_mgz);

		mSwipeLayout.setOnRefreshListener(refresh);

		// 设置下拉刷新时的颜色值
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		return view;
	}

	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			generateTimeConsumingDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and needs gridview and listView, which onCreateView has set.
			iniAdapater();
			dialog.dismiss();
			// 加载成功时分类至少有"全部"一项
			if (classifies.length == 0) {
				Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The spinner appears at once, but the request starts only when the delayed REFRESH_COMPLETE
	 * message is handled a second later.
	 */
	public SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 下拉刷新时调用此方法
			mHandler.sendEmptyMessageDelayed(
					MgzContentFragment.REFRESH_COMPLETE, 1000);
		}
	};
	/**
	 * Built without a Looper argument, so messages are delivered on the looper of the thread that
	 * constructs the fragment; only REFRESH_COMPLETE is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// 在后台线程联网，结果回到主线程显示
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
							String xmlStr;
							// nposition < 1 covers both -1, before any category is picked, and 0,
							// the unfiltered entry; both reload with enterIndex.
							if (nposition < 1) {
								xmlStr = DbAndroidTool.returnSoapObject(enterIndex,
										type, num, null);
							} else {
								// 通过不同分类名来得到相应分类的图片
								String classify = classifies[nposition];
								xmlStr = DbAndroidTool.returnSoapObject(
										selIndexByClassify, type, num, classify);
							}
							return xmlStr;
						} catch (Exception e) {
							// A failed request yields an empty string, which still goes to
							// returnGridview; if that parse throws, the catch below still lets the
							// spinner stop.
							return "";
						}
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						try {
							ArrayList<HashMap<String, Object>> mlist = DbAndroidTool
									.returnGridview(xmlStr);
							// meumList is null until the first load has finished. In that case the
							// refresh changes nothing and only stops the spinner.
							if (null != meumList) {
								meumList.clear();
								meumList.addAll(mlist);
								saItem.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try, so the spinner stops whether or not the parse
						// succeeded.
						mSwipeLayout.setRefreshing(false);
					}
				}.execute();
				break;
			}
		}
	};

}
