/*
 * Stand-in for AndroidTouchGallery's GalleryViewPager (the library is not served): a plain
 * support-v4 ViewPager, without pinch zoom.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
