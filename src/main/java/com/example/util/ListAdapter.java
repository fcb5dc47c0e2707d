/*
 * Shows each string of an array as a list row and highlights one selected row. The selected row
 * gets the white background and all other rows get def. changeSelected moves the highlight and
 * asks the adapter to redraw the rows.
 */
package com.example.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dbandroid.R;

/**
 * 适配器
 * 
 */
public class ListAdapter extends BaseAdapter {
	/** 存放数据源 */
	private String[] classifies;
	/** 读取数据，将数据转化成视图，并显示在界面上 */
	private Activity activity;
	/** 点击切换，被选记录始终有颜色 */
	int mSelect = 0;

	public ListAdapter(Activity activity, String[] classifies) {
		this.classifies = classifies;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return classifies.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/** 设计被选中时颜色 */
	public void changeSelected(int positon, ListAdapter adaper) {
		// Choosing the current row again causes no refresh. mSelect starts at 0, so the first row
		// is highlighted until another is chosen.
		if (positon != mSelect) {
			mSelect = positon;
			adaper.notifyDataSetChanged();
		}
	}

	/** 高亮显示 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each row's background is always set again from
		// mSelect.
		View v = LayoutInflater.from(activity).inflate(R.layout.listview_item,
				parent, false);
		if (mSelect == position) {
			v.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		} else {
			v.setBackgroundColor(activity.getResources().getColor(R.color.def));
		}
		TextView textView = (TextView) v.findViewById(R.id.tempText);
		textView.setText(classifies[position]);
		return v;
	}
}
