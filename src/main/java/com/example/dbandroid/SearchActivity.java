/*
 * Searches papers or magazines by a typed term and shows the matches in a grid that opens the
 * image viewer on click. The search button hides the keyboard, rejects blank input, then starts
 * LoadDataAsyncTask behind a progress dialog; it fetches XML with renturnSearchXml, parses it with
 * returnSearchGridview into meumList, and builds a new LoadImagesAdapter on the main thread. A
 * pull-to-refresh posts a delayed message to mHandler, which repeats the last search with the
 * stored searchStr and type. Refresh only reloads data after a first search has created saItem.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.CustomProgressDialog;
import com.example.util.DbAndroidTool;
import com.example.util.LoadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends Activity {
	/**
	 * 定义gridview数据集合和 searchtype判断返回杂志还是报纸	 */
	private ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Search category taken from the "searchPage" extra; it is sent with every query and passed on
	 * to the viewer.
	 */
	private String type = "";
	/**
	 * Last trimmed search text; a pull-to-refresh repeats this search, not what is in the box now.
	 */
	private String searchStr = "";
	private static String searchAppPaper = ALLVARIABLE.getSearchapppaper(); // 搜索的webservice方法名
	private GridView gridview;
	/**
	 * Remains null until the first search completes, which is what handleMessage checks before
	 * refreshing.
	 */
	private ArrayAdapter<HashMap<String, Object>> saItem;
	public View.OnClickListener fhmethod = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	}; // 返回按钮的点击事件

	/**
	 * 定义多线程加载gridview列表
	 */
	// 加载自定义进度条
	private CustomProgressDialog dialog;
	// 多线程更新子线程的实体类
	private LoadDataAsyncTask mLoadDataAsyncTask;

	// 自定义刷新更新的控件
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Message code posted by the refresh listener and handled by mHandler.
	 */
	private static final int REFRESH_COMPLETE = 0X110;

	// 定义一个刷新的事件监控
	public SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The refresh runs one second later on the main thread, and the web service call
			// inside handleMessage runs on a background thread.
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
		}
	};

	// 定义刷新的Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// Before any search has built saItem there is nothing to reload, so only the
				// spinner is stopped below.
				if (saItem != null) {
					// 在后台线程联网，结果回到主线程显示
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// 实现刷新的适配器
							return DbAndroidTool.renturnSearchXml(
									searchAppPaper,searchStr, type); // 返回查询的全部xml
						}

						@Override
						protected void onPostExecute(String xmlStr) {
							// A null or empty reply keeps the rows already shown.
							if (xmlStr == null || xmlStr.equals("")) {
						
							} else {
								// Cleared and refilled in place, so the adapter created over this
								// list object sees the new rows.
								meumList.clear();
								ArrayList<HashMap<String, Object>> mList = DbAndroidTool
										.returnSearchGridview(xmlStr); // 返回查询字符串的回调
								meumList.addAll(mList);
								saItem.notifyDataSetChanged();
								mSwipeLayout.setRefreshing(false);
							}
						}
					}.execute();
				}
				// Runs straight after the task is started, so the spinner stops on every path
				// while the request is still running.
				mSwipeLayout.setRefreshing(false);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features have to be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// 获取其它activity传过来的参数，判断搜索的是报纸还是杂志
		type = getIntent().getExtras().getString("searchPage");
		// 获取组件的控件对象
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly_search);
		// 注册刷新事件
		mSwipeLayout.setOnRefreshListener(refresh);
		// Colours the refresh spinner cycles through.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		iniView(); // 加载页面
	
	}

	// 离开时停止加载并关闭对话框
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadDataAsyncTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no adapter is built for a destroyed
			// screen.
			mLoadDataAsyncTask.cancel(true);
			dialog.dismiss();
		}
	}

	public void iniView() {
		gridview = (GridView) findViewById(R.id.search_gridview);
		ImageButton fhibt = (ImageButton) findViewById(R.id.serchfh);
		TextView fhstr = (TextView) findViewById(R.id.searchfhstr);
		fhstr.setOnClickListener(fhmethod);
		fhibt.setOnClickListener(fhmethod); // 返回注册的方法
     
		RelativeLayout Ll = (RelativeLayout) findViewById(R.id.search_rootview);
		// A tap on the empty background hides the soft keyboard.
		Ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			}
		});
		
		Button btn = (Button)findViewById(R.id.btnSearch);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 判断是否为空，为空，关闭软键盘  
                View view = getWindow().peekDecorView();  
                // peekDecorView is null until the window has a view, and then the keyboard is left
                // alone.
                if (view != null) {                      
                    InputMethodManager inputmanger = (InputMethodManager)
                    		getSystemService(Context.INPUT_METHOD_SERVICE);  
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0); 
                }
            	EditText editText = (EditText)findViewById(R.id.etSearch);
            	// Trimmed, so input of only spaces counts as empty and shows the toast instead of
            	// searching.
            	searchStr = String.valueOf(editText.getText()).trim();
            	
            	if(searchStr.equals("")){
            		Toast.makeText(getApplicationContext(), "搜索内容不能为空！", Toast.LENGTH_LONG).show();
            	}else{
            		initDatas();
            	}
            }
        });
	}

	// 加载线程数据
	private void initDatas() {
		// Each search creates a new dialog and task, and onDestroy closes the latest ones.
		dialog = new CustomProgressDialog(this, "正在加载中", R.anim.loading); // 通过动画形式加载
		dialog.show();
		// 开启异步线程加载数据
		mLoadDataAsyncTask = new LoadDataAsyncTask();
		mLoadDataAsyncTask.execute();
	}

	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Network and parsing run here, off the main thread.
			generateTimeConsumingDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 进行刷新，否则不会数据的变化
			iniAdapater();
			dialog.dismiss();  //加载完毕 dismiss 动画

		}
	}

	// 异步线程获取数据
	private void generateTimeConsumingDatas() {
		String xmlStr = DbAndroidTool.renturnSearchXml(searchAppPaper,searchStr, type); // 返回查询的全部xml
		// When the response is empty, meumList keeps its previous value, which is empty before any
		// successful search.
		if (xmlStr == null || xmlStr.equals("")) {
		} else {
			// Replaces meumList with a new list, which is why iniAdapater builds a fresh adapter
			// afterwards.
			meumList = DbAndroidTool.returnSearchGridview(xmlStr); // 返回查询字符串的回调
		}

	}

	// 多线程更新gridview的数据的
	private void iniAdapater() {

		// A new adapter is built each time so it wraps whatever list object meumList now refers
		// to.
		saItem = new LoadImagesAdapter(SearchActivity.this, meumList, gridview);
		gridview.setAdapter(saItem);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 获取用户点击的数据然后进行传值
				Map<String, Object> item = meumList.get(arg2);
				// Carries the same keys as the favourites screen, with type holding the search
				// category.
				Bundle bundle = new Bundle();
				// 获取报纸的id，将报纸的id传到滑动的list里面
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type",type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String) item.get("picUrl"));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),ImageSwitcherClass.class);
				startActivity(intent);
				
			}
		});
	}

}
