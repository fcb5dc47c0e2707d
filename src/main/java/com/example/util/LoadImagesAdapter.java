/*
 * Binds each row map to a grid cell. papername and ItemTime fill text views, and picUrl is
 * downloaded by a fresh AsyncTask on every bind. The URL is also set as the image view's tag. When
 * a download finishes, the bitmap goes only to a view in the GridView that still carries that tag.
 * A recycled cell that now shows another row therefore never receives a stale picture.
 */
package com.example.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dbandroid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片列表适配器：显示名称和日期，封面在后台线程加载
 */
public class LoadImagesAdapter extends ArrayAdapter<HashMap<String, Object>> {
	/**
	 * Searched by tag when a download completes, so it must be the grid this adapter fills.
	 */
	private GridView gridView;

	public LoadImagesAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> list, GridView gridView) {
		super(activity, R.layout.gridview_item, list);
		this.gridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.gridview_item, parent, false);
		}
		HashMap<String, Object> item = getItem(position);
		TextView itemText = (TextView) convertView.findViewById(R.id.ItemText);
		itemText.setText((String) item.get("papername"));
		TextView itemTime = (TextView) convertView.findViewById(R.id.ItemTime);
		itemTime.setText((String) item.get("ItemTime"));
		// 以图片地址为标记，加载完成后只设置到仍持有该地址的控件上
		ImageView itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
		String picUrl = (String) item.get("picUrl");
		itemImage.setTag(picUrl);
		// Clearing first stops a recycled cell from showing the previous row's cover while its own
		// cover loads.
		itemImage.setImageDrawable(null);
		new LoadImageAsyncTask(picUrl).execute();
		return convertView;
	}

	private class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		private String picUrl;

		public LoadImageAsyncTask(String picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return TitleBar.getBitmap(picUrl);
			} catch (IOException e) {
				// A failed download returns null and leaves the cell blank.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If no cell still holds this URL, findViewWithTag returns null and the bitmap is
			// dropped.
			ImageView imageView = (ImageView) gridView.findViewWithTag(picUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
