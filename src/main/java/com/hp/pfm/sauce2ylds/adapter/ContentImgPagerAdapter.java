/*
 * Drives a ViewPager of page views built by the caller, one per ResourceInfo at the same index:
 * each page shows the resource title and cover image, and tapping the image opens ResourceActivity
 * with that resource id. Pages are only attached and detached here, never created. The context
 * must be a BaseActivity, whose image loader fills the pictures using options with a fallback
 * drawable.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.activitys.ResourceActivity;
import com.hp.pfm.sauce2ylds.service.ImageService;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ContentImgPagerAdapter extends PagerAdapter {

	private List<ResourceInfo> picNewss = new ArrayList<ResourceInfo>();

	private List<View> imgPagerViews;

	private Context context;
	private BaseActivity baseActivity;

	private DisplayImageOptions options;

	private ImageService imageService;

	/**
	 * Holds the page count taken at construction; getCount reads the live list size instead.
	 */
	int mCount;

	public ContentImgPagerAdapter(Context context, List<View> imgPagerViews,
			List<ResourceInfo> picNewss, ImageService imageService) {
		super();
		this.context = context;
		// Any context that is not a BaseActivity makes this cast throw ClassCastException.
		this.baseActivity = (BaseActivity) context;
		this.imgPagerViews = imgPagerViews;
		this.picNewss = picNewss;
		mCount = this.imgPagerViews.size();
		this.imageService = imageService;

		options = ImageLoaderTools.setDafaultImage(context,
				R.drawable.no_pic_2);
	}

	public int getCount() {
		return imgPagerViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imgPagerViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		try {
			// The page view is attached before binding; any binding failure is printed and
			// swallowed, and the view is still returned as the page key.
			container.addView(imgPagerViews.get(position));

			TextView txt_content_title = (TextView) imgPagerViews.get(position)
					.findViewById(R.id.txt_content_title);
			ImageView img_content_news = (ImageView) imgPagerViews.get(
					position).findViewById(R.id.img_content_news);

			txt_content_title.setText(picNewss.get(position).getResourceTitle());
			
			baseActivity.imgLoader.displayImage(picNewss.get(position).getCoverImageUrl(), img_content_news, options);

			img_content_news.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, ResourceActivity.class);
					// position is captured when the page is instantiated, so the click reads the
					// ResourceInfo at that index at tap time.
					intent.putExtra("resourceId", picNewss.get(position)
							.getResourceId());
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgPagerViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
