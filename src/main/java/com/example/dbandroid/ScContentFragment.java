/*
 * Shows the logged-in user's favourite papers or magazines in a grid, and lets the user switch
 * between the two, delete one entry or all of them, and open an entry. The listener oc fetches
 * rows with DbAndroidTool.rtCollection on a background thread and copies them into meumList.
 * saItem is built over that same list, so every change is made in place and followed by
 * notifyDataSetChanged. The static type flag is set by the tab query and read by the delete and
 * open actions, so they act on the tab last loaded. onCreateView must build meumList and the
 * adapter before the first query runs, because that query's onPostExecute writes into both.
 */
package com.example.dbandroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.DbAndroidTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ScContentFragment extends Fragment {
	private View view;
	//收藏类型标志，报纸为paper，杂志为mgz
	private static String type = "paper";
	//删除所有我的收藏webservice的方法名 全局变量初始化
	private static String delCollection = ALLVARIABLE.getDelcollection(); 
	
	//我的收藏查询的数据集合
	private ArrayList<HashMap<String, Object>> meumList = null;   
    /**
     * Adapter bound to meumList by reference; the list is cleared, refilled or trimmed in place
     * and never replaced, so the grid keeps showing the current rows.
     */
    private SimpleAdapter saItem;
    /**
     * Login name read from the "config" preferences in onCreateView; an empty string means no user
     * is logged in, and then no query is started.
     */
    private String uname = "";
    //删除一条记录 webservice方法名
    private String delOneCollection = ALLVARIABLE.getDelonecollection();
    //tab页的选项卡切换事件
    public RadioGroup.OnCheckedChangeListener oc = new RadioGroup.OnCheckedChangeListener() {
		// Loads the favourites for the selected tab; checkedId selects both the web-service names
		// passed to rtCollection and the value stored in the static type.
		@Override
		public void onCheckedChanged(RadioGroup group, final int checkedId) {	
			if (!uname.equals("") && uname != null) {
				// 在后台线程查询，结果回到主线程显示
				new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
					@Override
					protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
						ArrayList<HashMap<String, Object>> mList = null;
						// Only the two tab ids start a query, and type is updated here on the
						// background thread before the request is sent.
						switch (checkedId) {
						case R.id.sc_paper://查询我收藏的报纸
							type="paper";
							mList = DbAndroidTool.rtCollection("Papers", "Paper",uname);				
							break;
						case R.id.sc_mgz://查询我收藏的杂志
							type="mgz";
							mList = DbAndroidTool.rtCollection("Mazs", "Mgz",uname);				
							break;
						}
						return mList;
					}

					@Override
					protected void onPostExecute(ArrayList<HashMap<String, Object>> mList) {
						// Clears and refills the same list object that gridviewMethod handed to
						// the adapter, so notifyDataSetChanged shows the new rows.
						meumList.clear();				
						meumList.addAll(mList);
						saItem.notifyDataSetChanged();
					}
				}.execute();
			}else{
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
		}
	};	
	/**
	 * tab的布局代码
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.common_center_sc, container, false);
		// 获取删除全部记录的按钮  
        ImageButton delBtn = (ImageButton) view.findViewById(R.id.sc_del_btn);  
        
        delBtn.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	// The confirmation dialog guards the delete, which only runs from the positive
            	// button.
            	new AlertDialog.Builder(getActivity()).setTitle("系统提示")
        		.setMessage("是否删除所有记录")
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// Reads the stored name at click time into a local that hides the uname
        				// field, so the check uses the current login.
        				SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        				String uname = sp.getString("username", "");
        				if(uname==null || uname.equals("")){
        					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
        					return;
        				}
        				// Request for the delete-all method: arg0 is the user and arg1 the type of
        				// the tab last queried, either "paper" or "mgz".
        				SoapObject object = new SoapObject("http://service.example/", delCollection);
        				//参数一，用户名
        		    	object.addProperty("arg0", uname);
        		    	//参数二，选择的是杂志或者是报纸
        		    	object.addProperty("arg1", getType());        		    	
        		    	// The response string is compared directly, so only an exact "Success"
        		    	// counts as deleted.
						// 在后台线程联网，结果回到主线程显示
						new DbAndroidTool.WebServiceTask() {
							@Override
							protected void onPostExecute(String xmlStr) {
								// 删除成功后，重新加载页面查询所有的记录
								if (xmlStr.equals("Success")) {													// 进行跳转
									// MainActivity's tab switch hides this fragment and shows a new instance,
									// which reloads the list from scratch.
									((MainActivity) getActivity()).oc.onCheckedChanged(null, R.id.tabSc);
									Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_LONG).show();
								}	
							}
						}.execute(object);
        			}
        		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				Log.i("alertdialog", " 取消操作!");
        			}
        		}).show();
            	
            }  
        });
		//获取程序的共享变量，判断用户是否登录了。如果登录了，直接返回查询收藏的记录进行展示
		
		SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		//获取当前登录用户，如果没有登录就为空
		uname = sp.getString("username", "");
		// 新页面从选中的报纸开始
		type = "paper";
		// 通过用户名称查询用户收藏的报纸信息
		if(uname != null && !uname.equals("")){
			// Created only for a logged-in user and before gridviewMethod, because the adapter is
			// built over this list and the first query then fills it.
			meumList = new ArrayList<HashMap<String, Object>>();
			// 调用gridview的方法，填充数据进行展示
			gridviewMethod();
			// 在后台查询用户收藏的报纸
			oc.onCheckedChanged(null, R.id.sc_paper);
		}else{
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}		
		// tab项切换事件注册
		RadioGroup myTabRg = (RadioGroup) view.findViewById(R.id.sc_radioGroup);
		// Registered after the direct call above, so the start-up load comes from that call and
		// not from a radio change event.
		myTabRg.setOnCheckedChangeListener(oc);
		return view;
	}

	// gridview的适配器代码,进行数据的填充
	public void gridviewMethod() {
		GridView gridview = (GridView) view.findViewById(R.id.SC_GridView);
		// Keys ItemImage, papername and ItemTime are matched by position to the ImageView and two
		// text views of gridview_item.
		saItem = new SimpleAdapter(getActivity(), meumList,
				R.layout.gridview_item, new String[] { "ItemImage",
						"papername", "ItemTime" }, new int[] { R.id.ItemImage,
						R.id.ItemText, R.id.ItemTime });
		saItem.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Only a Bitmap going into an ImageView is bound here; returning false lets
				// SimpleAdapter bind strings and other values in its default way.
				if (view instanceof ImageView & data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}
				return false;
			}
		});  
		gridview.setAdapter(saItem);
		// 注册长按创建事件，删除一条报纸或者杂志的记录
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// 通过创建dialog的方法，确定是否删除记录
				new AlertDialog.Builder(getActivity()).setTitle("系统提示")
						.setMessage("是否删除"+meumList.get(arg2).get("papername")+"记录")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {								
								// Uses the position captured at long press to send the favourite's
								// ItemId, the user, its ItemPaperId and the current type.
								Map<String, Object> item = meumList.get(arg2);
								// 调用webservice删除一条收藏记录
								SoapObject object = new SoapObject("http://service.example/", delOneCollection);
								//收藏的报纸或者是杂志的id值
								object.addProperty("arg0", item.get("ItemId"));
								//用户登录的名称
								object.addProperty("arg1", uname);
								//报纸或者杂志的id
								object.addProperty("arg2", item.get("ItemPaperId"));
						        //报纸或者杂志的类型
								object.addProperty("arg3", type);		
								// 在后台线程联网，结果回到主线程显示
								new DbAndroidTool.WebServiceTask() {
									@Override
									protected void onPostExecute(String xmlStr) {
										//删除成功后，从列表中移除并刷新
										if(xmlStr.equals("Success")){
											// The local row at the same position is removed only
											// after an exact "Success" reply; any other reply
											// leaves the list unchanged and shows no message.
											meumList.remove(arg2);
											saItem.notifyDataSetChanged();
											Toast.makeText(getActivity(), "删除成功！！", Toast.LENGTH_LONG).show();
										}
									}
								}.execute(object);
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Log.i("alertdialog", " 取消操作!");
							}
						}).show();
				// Returning true consumes the long press so the item click does not fire as well.
				return true;
			}
		});
		// gridview的点击事件进行报纸或者杂志的查看
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 获取用户点击的数据然后进行传值
				Map<String, Object> item = meumList.get(arg2);
				Bundle bundle = new Bundle();
				// 获取报纸的id，将报纸的id传到滑动的list里面
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				// The viewer receives the static tab flag, which is always "paper" or "mgz".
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
	}
	/**
	 * Because type is static, every instance of this fragment shares it, and onCreateView resets
	 * it to "paper".
	 */
	public static String getType(){
		return type;
	}

}
