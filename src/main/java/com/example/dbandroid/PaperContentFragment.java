/*
 * Shows a category list beside an image grid, both loaded by one web request that starts in
 * onCreate, using the type from ALLVARIABLE.getPtype. LoadDataAsyncTask fills meumList and
 * classifies in the background, then calls iniAdapater on the main thread to bind them to the
 * views that onCreateView found. Category taps and pull to refresh refill meumList in place, and
 * grid taps open ImageSwitcherClass. showDialog and hiddenDialog wrap the progress dialog, and
 * hiddenDialog tolerates a dialog that was never created. getViewByPosition returns a list row's
 * view, whether or not that row is on screen.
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

public class PaperContentFragment extends Fragment {

	private CustomProgressDialog dialog;// 加载对话框
	/**
	 * Kept so that onDestroy can cancel it; it is assigned only in initDatas, which onCreate
	 * calls.
	 */
	private LoadDataAsyncTask mLoadDataAsyncTask;// 异步

	private ListAdapter adapter;// 分类适配器

	private GridView gridview;// 显示图片的控件
	private ListView listView;// 显示所有分类的控件
	
	private SwipeRefreshLayout mSwipeLayout;// 图片列表控件下拉刷新
	private ArrayAdapter<HashMap<String, Object>> saItem;// 列表适配器

	/**
	 * Message code for the delayed refresh; it only has to match the case in mHandler.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	/**
	 * Request code for the scanner; a result is shown only for this code with RESULT_OK.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * The same instance backs LoadImagesAdapter, so reloads clear and refill it instead of
	 * assigning a new list, keeping the grid and its click handler in step.
	 */
	private ArrayList<HashMap<String, Object>> meumList = null;
	/**
	 * Category names by list position; any position other than 0 is looked up here when a category
	 * is queried.
	 */
	private String[] classifies = null;
	// 全局变量
	private String type = ALLVARIABLE.getPtype();
	/**
	 * Read once at construction and, with type above, passed to every returnSoapObject call in
	 * this class.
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
		// cancel(true) may interrupt the request, and a cancelled AsyncTask skips onPostExecute,
		// so iniAdapater is not called after the fragment is destroyed.
		mLoadDataAsyncTask.cancel(true);
		hiddenDialog();
	}

	// 显示扫描到的二维码内容
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The scanner returns its text under the key "result".
			Toast.makeText(getActivity(), data.getStringExtra("result"), Toast.LENGTH_LONG).show();
		}
	}

	public void showDialog() {
		// A new dialog is created on each call, and hiddenDialog dismisses only the most recent
		// one.
		dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.loading);
		dialog.show();
	}

	public void hiddenDialog() {

		// The null check lets hiddenDialog run safely if showDialog was never called.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	private void initDatas() {
		showDialog();

		mLoadDataAsyncTask = new LoadDataAsyncTask();
		mLoadDataAsyncTask.execute();
	}

	public void iniAdapater() {

		// The adapter wraps meumList itself, so notifyDataSetChanged after in-place changes is
		// enough to redraw.
		saItem = new LoadImagesAdapter(getActivity(), meumList, gridview);
		gridview.setAdapter(saItem);

		// gridview中的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes meumList directly because the grid shows that list in order. The
				// casts need ItemPaperId stored as an Integer and the other keys as Strings.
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

				// Stored so that a pull to refresh repeats the same category.
				nposition = position;
				adapter.changeSelected(position, adapter);
				// 在后台线程联网，结果回到主线程显示
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// 通过不同的索引来查找图片名（即dbname）及分类
						String xmlStr;
						if (0 == position) {
							xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type,
									num, null);
						} else {
							// 通过不同分类名来得到相应分类的图片
							String classify = classifies[position];
							// Position 0 reloads the unfiltered set with enterIndex and no
							// classify. A position such as 3 sends selIndexByClassify with
							// classifies[3], since ListAdapter was built from that array and
							// shares its indexes.
							xmlStr = DbAndroidTool.returnSoapObject(selIndexByClassify,
									type, num, classify);
						}
						return xmlStr;
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						try {
							// The old items are dropped before the parse, so a failed parse leaves the
							// grid empty.
							meumList.clear();
							ArrayList<HashMap<String, Object>> mList = DbAndroidTool
									.returnGridview(xmlStr);
							meumList.addAll(mList);
							saItem.notifyDataSetChanged();

							// Reached only when the parse succeeded but returned no rows.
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

		// Selection by keys or trackball only moves the highlight; it issues no request and leaves
		// nposition unchanged.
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
	 * Returns the existing child for an on-screen row and otherwise asks the adapter to build a
	 * new, detached view for that position.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		// Example: with first visible position 5 and 4 children, the last visible position is 8.
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			// 可见项直接取已有的子视图
			final int childIndex = pos - firstListItemPosition;
			// Continuing the example, pos 7 gives child index 2, while pos 10 falls outside the
			// range and takes the adapter.getView branch.
			return listView.getChildAt(childIndex);
		}

	}

	/**
	 * Runs on the background thread. If the request or either parse throws, both fields are set
	 * empty.
	 */
	private void generateTimeConsumingDatas() {
		String xmlStr;
		try {
			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);

			// 通过解析XML得到要显示的图片名
			meumList = DbAndroidTool.returnGridview(xmlStr);
			// Grid rows and category names come from the same response string, so one failure in
			// either parse empties both fields.
			classifies = DbAndroidTool.returnClassifies(xmlStr);
		} catch (Exception e1) {
			// 加载失败：列表为空，界面提示后可下拉刷新重试
			e1.printStackTrace();
			meumList = new ArrayList<HashMap<String, Object>>();
			classifies = new String[0];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs after onCreate, so the load may still be in progress. Only views and listeners are
		// set up here; iniAdapater attaches the adapters later.
		View view = inflater.inflate(R.layout.common_center_paper, container,
				false);

		ImageButton paperSearchbtn = (ImageButton) view
				.findViewById(R.id.paperSearchbtn);
		paperSearchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Tells SearchActivity, by the value "paper", which page opened it.
				bundle.putString("searchPage", "paper");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		// 二维码扫描跳转
		ImageButton sysbtn = (ImageButton) view.findViewById(R.id.sysbtn);
		sysbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				// With CLEAR_TOP, a scanner already in the task is brought forward and the
				// activities above it are closed, instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		gridview = (GridView) view.findViewById(R.id.GridView);
		listView = (ListView) view.findViewById(R.id.lv);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.id_swipe_ly_paper);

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
			// Runs on the main thread and relies on gridview and listView having been set in
			// onCreateView.
			iniAdapater();
			// Dismissed after binding, so the dialog covers both the request and the adapter
			// setup.
			hiddenDialog();
			// 加载成功时分类至少有"全部"一项
			if (classifies.length == 0) {
				Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The spinner shows at once; the request waits for the REFRESH_COMPLETE message posted one
	 * second later.
	 */
	public SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 下拉刷新时调用此方法
			mHandler.sendEmptyMessageDelayed(
					PaperContentFragment.REFRESH_COMPLETE, 1000);
		}
	};
	
	/**
	 * Built without a Looper argument, so messages are delivered on the looper of the thread that
	 * constructs the fragment; only REFRESH_COMPLETE triggers work.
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
							// Both -1, before any category is chosen, and 0, the unfiltered entry,
							// fall into this branch and reload with enterIndex.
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
							// On failure the empty string still reaches returnGridview; if that
							// parse throws, the catch there still lets the spinner stop.
							return "";
						}
					}

					@Override
					protected void onPostExecute(String xmlStr) {
						try {
							ArrayList<HashMap<String, Object>> mlist = DbAndroidTool
									.returnGridview(xmlStr);
							// Skipped while the initial load has not set meumList yet, so the refresh
							// does nothing.
							if (null != meumList) {
								meumList.clear();
								meumList.addAll(mlist);
								saItem.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try so that the spinner stops on every outcome,
						// including a failed parse.
						mSwipeLayout.setRefreshing(false);
					}
				}.execute();
				break;
			}
		}
	};
}
