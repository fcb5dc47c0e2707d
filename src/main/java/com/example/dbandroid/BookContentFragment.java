/*
 * Shows a grid of items and a list of categories loaded from a web service, with search, QR
 * scanning and pull-to-refresh. onCreate starts LoadDataAsyncTask: its background half fills
 * meumList and classifies from one XML response, and its main-thread half calls iniAdapater to
 * bind both views, which also needs gridview and listView from onCreateView. nposition is shared
 * by the category click handler and the refresh handler and decides whether a reload uses the
 * index method or the by-category method. Grid taps pass the chosen item's fields to
 * ImageSwitcherClass.
 */
package com.example.dbandroid;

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

public class BookContentFragment extends Fragment {
	private GridView gridview;
	private ListView listView;
	private ArrayAdapter<HashMap<String, Object>> saItem;
	// 图形列表
	private ArrayList<HashMap<String, Object>> meumList = null;
	// 存储分类的数组
	private String[] classifies = null;
	private String type = ALLVARIABLE.getBtype();
	private int num = ALLVARIABLE.getNum();
	private String enterIndex = ALLVARIABLE.getEnterindex();
	private String selIndexByClassify = ALLVARIABLE.getSelindexbyclassify();
	/**
	 * Stays -1 until a category row is tapped; the refresh handler treats any value below 1,
	 * meaning none chosen or row 0, as the unfiltered index request.
	 */
	private int nposition = -1; // 选中分类的位置
	private ListAdapter adapter;
	/**
	 * Tags the scanner launch so onActivityResult only reacts to results from that request.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	// 进度条
	private CustomProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
	}

	// 离开时停止加载并关闭对话框
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) stops a load still in the background so its onPostExecute, which binds
		// views, does not run after the fragment is gone.
		mLoadDataAsyncTask.cancel(true);
		dialog.dismiss();
	}

	// 显示扫描到的二维码内容
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The scanner activity returns its text in the "result" extra.
			Toast.makeText(getActivity(), data.getStringExtra("result"), Toast.LENGTH_LONG).show();
		}
	}

	private void initDatas() {
		// The dialog is shown before the task starts and is dismissed in
		// LoadDataAsyncTask.onPostExecute.
		dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.loading);
		dialog.show();
		mLoadDataAsyncTask = new LoadDataAsyncTask();
		mLoadDataAsyncTask.execute();
	}

	/**
	 * Must run only after the background load: it reads meumList and classifies, which are empty
	 * when the load failed.
	 */
	public void iniAdapater() {
		// Later reloads refill meumList in place and call notifyDataSetChanged on this adapter
		// rather than building a new one.
		saItem = new LoadImagesAdapter(getActivity(), meumList, gridview);
		// 配置适配器
		gridview.setAdapter(saItem);
		// 监听选项的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped cell's index in meumList; the casts below expect ItemPaperId
				// to hold an Integer and the other keys to hold Strings.
				Map<String, Object> item = meumList.get(arg2);
				Bundle bundle = new Bundle();// 存放数据
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type", type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String) item.get("picUrl"));
				Intent intent = new Intent();
				intent.putExtras(bundle);// 把数据打包
				intent.setClass(BookContentFragment.this.getActivity(),
						ImageSwitcherClass.class);
				startActivity(intent);
			}
		});
		adapter = new ListAdapter(getActivity(), classifies);
		// 把listview的主键adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// 更改选中状态
				nposition = position;
				// The highlight moves before the request is sent, so it changes even if the reload
				// later fails.
				adapter.changeSelected(position, adapter);
				// 在后台线程联网，结果回到主线程显示
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String xmlStr = "";
						// Row 0 means no filter and sends a null category to the index method; any
						// other row sends classifies[position] to the by-category method, for
						// example row 2 sends classifies[2].
						if (position == 0) {
							xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type,
									num, null);
						} else {
							String classify = classifies[position];
							xmlStr = DbAndroidTool.returnSoapObject(
									selIndexByClassify, type, num, classify);
						}
						return xmlStr;
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						try {
							// 首先清空meumlist里的数据
							meumList.clear();
							ArrayList<HashMap<String, Object>> mList = DbAndroidTool
									.returnGridview(xmlStr);
							meumList.addAll(mList);
							saItem.notifyDataSetChanged();
							// A response that parses but has no rows gets its own message.
							if(meumList.size()==0){
								Toast.makeText(
										BookContentFragment.this.getActivity(),
										"此分类暂无数据", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
							}
						}
					}
				}.execute();
			}
		});
		// Keyboard or trackball selection also moves the highlight, but unlike a click it does not
		// reload.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long arg3) {
				adapter.changeSelected(position, adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 耗时操作数据准备工作
	 */
	private void generateTimeConsumingDatas() {
		// Runs off the main thread; any failure leaves meumList and classifies empty, and
		// iniAdapater still runs.
		String xmlStr = "";
		// 连接网络
		try {
			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);
			try {
				// Both fields come from the same XML string: the grid rows and the category names.
				meumList = DbAndroidTool.returnGridview(xmlStr);
				classifies = DbAndroidTool.returnClassifies(xmlStr);
			} catch (Exception e1) {
				// 加载失败：列表为空，界面提示后可下拉刷新重试
				e1.printStackTrace();
				// Empty replacements let iniAdapater bind and let the length check in
				// onPostExecute show the server-error toast.
				meumList = new ArrayList<HashMap<String, Object>>();
				classifies = new String[0];
			}

		} catch (Exception e1) {

		}
	}

	// 下拉刷新
	private SwipeRefreshLayout mSwipeLayout;
	public SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The one-second delay is before the reload starts on the handler's thread.
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

		}

	};
	/**
	 * Message code that the refresh listener posts and handleMessage matches.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// 在后台线程联网，结果回到主线程显示
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String xmlStr = "";
						try {
							// Repeats the last tapped category: nposition -1 or 0 loads the full
							// index, any higher value reloads classifies[nposition].
							if (nposition < 1) {
								xmlStr = DbAndroidTool.returnSoapObject(enterIndex,
										type, num, null);
							} else {
								String classify = classifies[nposition];
								xmlStr = DbAndroidTool.returnSoapObject(
										selIndexByClassify, type, num, classify);
							}
							return xmlStr;
						} catch (Exception e) {
							// A failed request yields an empty string, which onPostExecute still
							// passes to returnGridview.
							return "";
						}
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						// setRefreshing(false) sits after the try/catch, so the spinner stops
						// whether parsing succeeds or throws.
						try {
							ArrayList<HashMap<String, Object>> mlist = DbAndroidTool
									.returnGridview(xmlStr);
							// Guards against a refresh arriving before the first load has set
							// meumList.
							if (meumList != null) {
								meumList.clear();
								meumList.addAll(mlist);
								saItem.notifyDataSetChanged();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// 刷新完成事件
						// 此方法必须调用，不然UI界面会出现旋转现象
						mSwipeLayout.setRefreshing(false);
					}
				}.execute();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the fragment system adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.common_center_book, container,
				false);
		// 书搜索功能的实现
		ImageButton bookSearchbtn = (ImageButton) view
				.findViewById(R.id.bookSearchbtn);
		bookSearchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();// 存放数据
				bundle.putString("searchPage", "book");
				intent.putExtras(bundle);// 把数据打包
				// 设置跳转的类
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		// 二维码扫描
		ImageButton booksysbtn = (ImageButton) view
				.findViewById(R.id.booksysbtn);
		booksysbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				// If a scanner activity is already in the task, the activities above it are closed
				// instead of a second one being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starting from the fragment routes the result back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		// iniAdapater and the refresh task read these fields, so they must be assigned here before
		// the first load finishes.
		gridview = (GridView) view.findViewById(R.id.GridView);
		listView = (ListView) view.findViewById(R.id.lv);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.id_swipe_ly_book);
		mSwipeLayout.setOnRefreshListener(refresh);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		return view;

	}

	/**
	 * 加载进度条
	 */
	private LoadDataAsyncTask mLoadDataAsyncTask;

	/**
	 * Runs generateTimeConsumingDatas off the main thread, then binds views and closes the dialog
	 * on the main thread.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			generateTimeConsumingDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			iniAdapater();
			dialog.dismiss();
			// 加载成功时分类至少有"全部"一项
			if (classifies.length == 0) {
				Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_LONG).show();
			}
		}

	}
}
