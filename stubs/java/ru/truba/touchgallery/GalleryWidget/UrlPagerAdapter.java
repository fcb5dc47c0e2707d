/*
 * Stand-in for AndroidTouchGallery's UrlPagerAdapter (the library is not served): each page is an
 * ImageView showing the picture at its address, downloaded off the UI thread.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		final ImageView iv = new ImageView(mContext);
		final String url = mResources.get(position);
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					iv.post(new Runnable() {
						public void run() {
							iv.setImageBitmap(bm);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		collection.addView(iv, 0);
		return iv;
	}
}
