/*
 * Shows the papers for a paper name and type taken from the launching intent as a grid of items
 * and a list of classifies, both parsed from one XML string that DbAndroidTool fetches. The first
 * load runs in LoadDataAsyncTask behind a progress dialog. Only its onPostExecute builds the
 * adapters, so meumList and classifies are filled before iniAdapater reads them. Tapping a list
 * row fetches again on a background thread with that row's classify, or none for the first row,
 * and refills meumList before refreshing the grid. Tapping a grid item opens ImageSwitcherClass
 * with that item's fields.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gallery.ImageSwitcherClass;
import com.example.util.CustomProgressDialog;
import com.example.util.DbAndroidTool;
import com.example.util.ListAdapter;
import com.example.util.LoadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReviewPaperActivity extends Activity {
	private ListView listView;
	private GridView gridview;
	private    ListAdapter adapter;
	private ArrayAdapter<HashMap<String, Object>> saItem; 
	private CustomProgressDialog dialog;
	 private ArrayList<HashMap<String, Object>> meumList = null; 
	 private LoadDataAsyncTask mLoadDataAsyncTask;
	 private String[]  classifies = null;
	 /**
	  * Both default to empty strings and keep them when the intent carries no extras.
	  */
	 private String papername="";
	 private String type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_review_paper);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			papername= bundle.getString("papername");
			type = bundle.getString("type");
		}

		// Any exception thrown while finding views or starting the load is caught and ignored.
		try {
			gridview = (GridView)findViewById(R.id.review_gridview);
			listView = (ListView)findViewById(R.id.review_lv);
			TextView fhstr = (TextView) findViewById(R.id.reviewfhstr);
	        ImageButton fhibt = (ImageButton) findViewById(R.id.reviewfh);
	        fhstr.setOnClickListener(fhmethod);
	        fhibt.setOnClickListener(fhmethod);
			initDatas();
		} catch (Exception e) {}
	}

	// 离开时停止加载并关闭对话框
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt stops a running load, and a cancelled AsyncTask does not call
		// onPostExecute, so no adapters are built for a destroyed screen.
		mLoadDataAsyncTask.cancel(true);
		hiddenDialog();
	}
	/**
	 * 显示进度加载框
	 */
	public void showDialog() {
		// Each call creates a new dialog and replaces the reference that hiddenDialog dismisses.
		dialog = new CustomProgressDialog(this, "正在加载中", R.anim.loading);
		dialog.show();
	}

	/**
	 * 隐藏进度加载框
	 */
	public void hiddenDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	 public View.OnClickListener fhmethod = new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	
	        	finish();
	        }  
	    };  
	
	private void initDatas() {
		showDialog();
		 mLoadDataAsyncTask = new LoadDataAsyncTask();
		 mLoadDataAsyncTask.execute();
	}

	/**
	 * Fetching and parsing happen in doInBackground off the UI thread; onPostExecute runs on the
	 * UI thread, where adapters can be set and the dialog dismissed.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			generateTimeConsumingDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 刷新UI界面
			iniAdapater();
			// 隐藏进度加载框
			hiddenDialog();
		}
	}
	
	
	/**
	 * 生成GridView所需数据
	 */
	private void generateTimeConsumingDatas() {
		// An empty classify argument makes the same request as tapping the first list row, and the
		// grid items and classifies both come from this one response.
		String xmlStr = DbAndroidTool.returnReXmlStr(papername,"",type);
		meumList = DbAndroidTool.returnReGridview(xmlStr);
		classifies =  DbAndroidTool.returnYears(xmlStr);
	}
	/**
	 * 初始化GridView和分类列表的适配器
	 */
	private void iniAdapater() {
		 saItem = new LoadImagesAdapter(this, meumList,gridview);   
		gridview.setAdapter(saItem);
		gridview.setOnItemClickListener(new OnItemClickListener() {  //添加点击
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes meumList directly, and the ItemPaperId cast expects the map
				// to hold an Integer.
				Map<String, Object> item = meumList.get(position);  //读取item属性，通过map 
				Bundle bundle = new Bundle();
        		bundle.putInt("paperid",(Integer) item.get("ItemPaperId") );
        		bundle.putString("tbname", (String) item.get("dbname"));
        		// type is passed on from this screen's own extras, not from the tapped item.
        		bundle.putString("type",type);
        		bundle.putString("papername",(String)item.get("papername"));
        		bundle.putString("updateTime", (String)item.get("ItemTime"));
        		bundle.putString("picUrl", (String)item.get("picUrl"));
        		Intent intent = new Intent();
        		intent.putExtras(bundle);
        		intent.setClass(ReviewPaperActivity.this, ImageSwitcherClass.class);
        		startActivity(intent);
			}
        });
		
	      adapter = new ListAdapter(ReviewPaperActivity.this, classifies); 
			listView.setAdapter(adapter);
			 listView.setOnItemClickListener(new OnItemClickListener() {
				  public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					  adapter.changeSelected(position,adapter); 
					// 在后台线程联网，结果回到主线程显示
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							String xmlStr ="";
							  // Row 0 sends an empty classify, and any other row sends its own
							  // entry, so tapping row 2 requests classifies[2].
							  if(position==0){
								    	 xmlStr = DbAndroidTool.returnReXmlStr(papername,"",type);
			                     }else{
			                    		String classify =  classifies[position];
								    	 // Like the first load, this fetch runs off the UI thread.
								    	 xmlStr = DbAndroidTool.returnReXmlStr(papername,classify,type);
			                     } 
							return xmlStr;
						}

						@Override
						protected void onPostExecute(String xmlStr) {
							  try {
								  // The list is cleared and refilled in place, then the grid
								  // adapter is notified; if parsing throws, the list stays cleared
								  // and only the stack trace is printed.
								  meumList.clear();
								  ArrayList<HashMap<String, Object>> mList = DbAndroidTool.returnReGridview(xmlStr);
								  meumList.addAll(mList);
								  saItem.notifyDataSetChanged();
								  // An empty result shows a toast saying this classify has no
								  // data.
								  if(meumList.size()==0){
									   Toast.makeText(getApplicationContext(), "此分类暂无数据", Toast.LENGTH_LONG).show();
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
			 listView.setOnItemSelectedListener(new OnItemSelectedListener() {
				  @Override
				  public void onItemSelected(AdapterView<?> parent, View view, int position,      long id) {
				     // Selection by keys or trackball only moves the highlight and triggers no
				     // fetch.
				     adapter.changeSelected(position,adapter); 
				  }
				  @Override
				  public void onNothingSelected(AdapterView<?> parent) {
			    
				  }    });
	}

}
