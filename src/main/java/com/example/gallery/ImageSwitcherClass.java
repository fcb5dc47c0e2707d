/*
 * Shows a paper's pictures in a swipeable gallery and lets a logged-in user add the paper to or
 * remove it from their favourites. onCreate reads the paper's identifiers from the intent extras
 * and the stored username, then sends selAppPaperPic on a background web service task. The XML
 * reply is parsed on the main thread to set the favourite icon, collect the picture URLs, fill the
 * pager and attach the button listeners. paperIsSc is the shared favourite state: onClick reads it
 * to choose between adding and removing, and the reply handlers update it. The favourite and
 * review buttons get their listeners only after that first reply is parsed, so taps before then do
 * nothing.
 */
package com.example.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dbandroid.R;
import com.example.dbandroid.ReviewPaperActivity;
import com.example.util.DbAndroidTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.SoapObject;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImageSwitcherClass extends Activity implements OnClickListener{
	private TextView scbtn;
	/**
	 * Zero means not favourited; any other value is the favourite record id, which is sent as arg0
	 * when removing.
	 */
	private int paperIsSc;
	private GalleryViewPager mViewPager;
	private SoapObject object = null;
	private int paperid;
	private String tbname;
	private String type;
	private String uname;
	private String papername;// 图片标题名称
	/**
	 * Filled by the reply handler with one URL per paperPic element, in the order the reply lists
	 * them.
	 */
	private String[] urls = null;// 保存图片云端路径
	private String updateTime;
	private String picUrl;
	/**
	 * Shared by both back controls (text and image button); tapping either closes this screen.
	 */
	public OnClickListener fhmethod = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_imageswitch);
		SharedPreferences sharedPre = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Empty when no user is stored, which onClick treats as not logged in.
		uname = sharedPre.getString("username", "");
		Bundle bd = getIntent().getExtras();
		// Without extras the fields keep their defaults (paperid 0, strings null) and are still
		// sent in the request.
		if (bd != null) {
			// 获取图片编号、数据表名和接收的试卷的类型【我的云端试卷、真题库试卷、我的收藏】
			this.paperid = bd.getInt("paperid");
			this.tbname = bd.getString("tbname");
			this.type = bd.getString("type");
			this.papername = bd.getString("papername");
			this.updateTime = bd.getString("updateTime");
			this.picUrl = bd.getString("picUrl");
		}
		// The properties arg0 to arg3 carry paper id, table name, type and username in that order.
		object = new SoapObject("http://ws.gallery.example/", "selAppPaperPic");
		object.addProperty("arg0", paperid);
		object.addProperty("arg1", tbname);
		object.addProperty("arg2", type);
		object.addProperty("arg3", uname);
		// 在后台线程联网，结果回到主线程显示
		new DbAndroidTool.WebServiceTask() {
			@Override
			protected void onPostExecute(String xmlStr) {
				Document document;	
				try {
					// A reply that is not XML throws DocumentException and is handled by the catch
					// below.
					document = DocumentHelper.parseText(xmlStr);
					Element node = document.getRootElement();
					Element etSc = node.element("paperIsSc");
					// The reply's paperIsSc text sets the starting favourite state, for example
					// "0" for not favourited or a record id otherwise.
					paperIsSc = Integer.parseInt(etSc.getText());
					Element etPaperName = node.element("papername");
					// The name from the reply replaces the one from the extras; it is used in the
					// title and in the review and favourite requests.
					papername = etPaperName.getText();
					scbtn = (TextView) findViewById(R.id.scbtn);//取消收藏  或  收藏
					// setCompoundDrawables uses the drawable's existing bounds, so setBounds must
					// come first or the icon is not shown; ysc marks favourited and wsc not.
					if(paperIsSc != 0){
						Drawable drawable = getResources().getDrawable(
								R.drawable.ysc);
					    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					    scbtn.setCompoundDrawables(null, drawable, null, null);  		    	
					}else{
						Drawable drawable = getResources().getDrawable(
								R.drawable.wsc);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		                scbtn.setCompoundDrawables(null, drawable, null, null); 		    
					}
					List<Element> elements = node.elements("paperPic");
					// A reply with no pictures shows a message and closes the screen; the return
					// skips building the pager.
					if (elements.size() != 0) {
						urls = new String[elements.size()];
						for (int i = 0; i < elements.size(); i++) {
							Element et = elements.get(i);
							urls[i] = et.element("paperPicUrl").getText();
						}
					} else {
						Toast.makeText(ImageSwitcherClass.this, "未能打开数据", Toast.LENGTH_LONG)
								.show();
						finish();
						return;
					}
					List<String> items = new ArrayList<String>();
					// The adapter takes a List, so the URL array is copied into one.
					Collections.addAll(items, urls);
					UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(
							ImageSwitcherClass.this, items);
					pagerAdapter
							.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
								@Override
								public void onItemChange(int currentPosition) {
								}
							});
					TextView tv = (TextView) findViewById(R.id.titleStr);
					// The title is the paper name, a space, then the update time from the extras.
					tv.setText(papername + " " + updateTime);
					LinearLayout rl = (LinearLayout) findViewById(R.id.xq_tab_menu);
					// An alpha of 216 out of 255 leaves the menu bar about 85% opaque over the
					// pictures.
					rl.getBackground().setAlpha(216);
					mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
					// Keeps up to three pages on each side of the current one alive, so nearby
					// pictures are not rebuilt on every swipe.
					mViewPager.setOffscreenPageLimit(3);
					mViewPager.setAdapter(pagerAdapter);
					final TextView fhstr = (TextView) findViewById(R.id.xqfhstr);
					final ImageButton fhibt = (ImageButton) findViewById(R.id.xqfh);
					fhstr.setOnClickListener(fhmethod);
					fhibt.setOnClickListener(fhmethod);
					final TextView wqhg = (TextView) findViewById(R.id.wqhg);//我来回顾
					// Both wqhg and scbtn go to this activity's onClick, which tells them apart by
					// view id.
					wqhg.setOnClickListener(ImageSwitcherClass.this);
					scbtn.setOnClickListener(ImageSwitcherClass.this);
				} catch (DocumentException e) {
					// 回复不是XML时与没有图片一样提示并关闭
					Toast.makeText(ImageSwitcherClass.this, "未能打开数据", Toast.LENGTH_LONG)
							.show();
					finish();
				}
			}
		}.execute(object);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wqhg://我来回顾
			  // The review screen receives only the paper name and type.
			  Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			  bundle.putString("papername", papername);
			  bundle.putString("type",type);
			  intent.putExtras(bundle);
			  intent.setClass(ImageSwitcherClass.this,ReviewPaperActivity.class);
			  startActivity(intent);
			break;
		case R.id.scbtn:
			// No request is sent when no username is stored; only a login prompt is shown.
			if(uname.equals("")){
				  Toast.makeText(getApplicationContext(), "请先登录再使用此功能！", 
				  Toast.LENGTH_LONG).show();
			}else{
				// A nonzero paperIsSc means the paper is favourited, so this branch deletes it by
				// record id; the else branch adds it.
				if(paperIsSc != 0){//取消收藏的数据库是有数据的，根据id
					SoapObject object = new SoapObject("http://ws.gallery.example/", "delOneCollection");
					object.addProperty("arg0", paperIsSc);
					object.addProperty("arg1", uname);
					object.addProperty("arg2", paperid);
					object.addProperty("arg3", type);
					// 在后台线程联网，结果回到主线程显示
					new DbAndroidTool.WebServiceTask() {
						@Override
						protected void onPostExecute(String str) {
							// Only the exact reply "Success" clears the state; any other reply
							// puts the favourited icon back and keeps paperIsSc.
							if(str.equals("Success")){
								Drawable drawable = getResources().getDrawable(R.drawable.wsc);
								drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				                scbtn.setCompoundDrawables(null, drawable, null, null);
				                paperIsSc = 0;//取消成功
				                Toast.makeText(ImageSwitcherClass.this, "已取消收藏", Toast.LENGTH_LONG).show();
							}else{
								Drawable drawable = getResources().getDrawable(R.drawable.ysc);
								drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				                scbtn.setCompoundDrawables(null, drawable, null, null);
							}
						}
					}.execute(object);
				}else{//收藏
					//收藏，uname,paperid,papername,tbname,picUrl,type,updateTime;
					SoapObject object = new SoapObject("http://ws.gallery.example/", "collection");
					// Seven properties are sent in order: username, paper id, name, table, picture
					// URL, type and update time.
					object.addProperty("arg0", uname);
					object.addProperty("arg1", paperid);
					object.addProperty("arg2", papername);
					object.addProperty("arg3", tbname);
					object.addProperty("arg4", picUrl);
					object.addProperty("arg5", type);
					object.addProperty("arg6", updateTime);
					// 在后台线程联网，结果回到主线程显示
					new DbAndroidTool.WebServiceTask() {
						@Override
						protected void onPostExecute(String xmlStr) {
							// The reply must be a plain integer; a nonzero value is the new record id,
							// kept so a later tap can remove it. A failed call returns "".
							if(!xmlStr.equals("") && Integer.parseInt(xmlStr) != 0){//收藏成功
								paperIsSc = Integer.parseInt(xmlStr);
								Drawable drawable = getResources().getDrawable(R.drawable.ysc);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						        scbtn.setCompoundDrawables(null, drawable, null, null);
						        Toast.makeText(ImageSwitcherClass.this, "收藏成功", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(ImageSwitcherClass.this, "服务器出错", Toast.LENGTH_LONG).show();
							}
						}
					}.execute(object);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private AlphaAnimation mShowAnimation = null;
	private AlphaAnimation mHideAnimation = null;
	/**
	 * Fades the view from opaque to transparent over duration milliseconds, and fillAfter keeps it
	 * hidden afterwards. A null view or a negative duration is ignored, and any earlier hide
	 * animation is cancelled first.
	 */
	private void setHideAnimation(View view, int duration) {
		if (view == null || duration < 0) {
			return;
		}

		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	/**
	 * The reverse of setHideAnimation: it fades the view in from transparent and keeps it fully
	 * visible once the animation ends.
	 */
	private void setShowAnimation(View view, int duration) {
		if (view == null || duration < 0) {
			return;
		}

		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}

		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
