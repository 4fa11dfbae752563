/*
 * Shows recommendation cards, each with a title, summary and image whose visibility comes from
 * string flags on the bean. Tapping any of the three opens RecommendActivity with the card's link.
 * Rows reuse recycled views through a holder kept in the view tag. Images load through the
 * Universal Image Loader singleton with fixed options, and a shared listener fades an image in
 * only the first time its URI finishes loading in the process.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.RecommendActivity;
import com.wellarix.smartpregnancy.entity.net.CustomMessageInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<CustomMessageInfoBean> items;
	private Context context;
	private ImageLoadingListener imageListener = new RecommendImageListener();
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on each call before
	 * using it.
	 */
	private RecommendViewHolder viewHolder;
	DisplayImageOptions imageOptions;

	public RecommendAdapter(Context context, List<CustomMessageInfoBean> items) {
		super();
		this.items = items;
		this.context = context;

		initImageOptions();
	}

	/**
	 * The static list of URIs is shared by every adapter instance and only grows, so a URI fades
	 * in once per process, even across screens. A load that yields a null bitmap is not recorded.
	 */
	private static class RecommendImageListener extends SimpleImageLoadingListener {
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomMessageInfoBean bean = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_card_recommend, parent, false);
			viewHolder = new RecommendViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_recommend_title);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_recommend_desc);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.tv_recommend_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecommendViewHolder) convertView.getTag();
		}
		bean = items.get(position);
		// Only type "2" cards set text and visibility, so for other types a recycled view keeps
		// what its previous card showed. Each flag acts only on "1" or "0"; any other value leaves
		// that view's visibility as it was.
		if (bean.type.equals("2")) {
			if (bean.ishow_title.equals("1")) {
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText(bean.title);
			}else if (bean.ishow_title.equals("0")) {
				viewHolder.titleView.setVisibility(View.GONE);
			}

			if (bean.ishow_brief.equals("1")) {
				viewHolder.descView.setVisibility(View.VISIBLE);
				viewHolder.descView.setText(bean.brief);
			}else if (bean.ishow_brief.equals("0")) {
				viewHolder.descView.setVisibility(View.GONE);
			}


			if (bean.ishow_image.equals("1")) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(bean.display_image, viewHolder.imageView, imageOptions, imageListener);
			}else if (bean.ishow_image.equals("0")) {
				viewHolder.imageView.setVisibility(View.GONE);
			}
		}




		// Listeners are set again on every bind, because a recycled view would otherwise open the
		// card it showed before.
		final CustomMessageInfoBean finalBean = bean;
		viewHolder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRecommend(finalBean);
			}
		});
		viewHolder.descView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRecommend(finalBean);
			}
		});
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRecommend(finalBean);
			}
		});
		return convertView;
	}

	/**
	 * Passes the link and title as string extras under the keys recommend_url and recommend_title.
	 */
	private void openRecommend(CustomMessageInfoBean bean) {
		Intent intent = new Intent(context, RecommendActivity.class);
		Bundle b = new Bundle();
		b.putString("recommend_url", bean.open_url);
		b.putString("recommend_title", bean.title);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * Shows a loading picture until the image arrives and a failure picture for errors or empty
	 * URIs. It caches in memory and on disk, and uses a plain displayer so that the only fade is
	 * the one from the listener.
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_ar_loading).showImageOnFail(R.drawable.pic_ar_load_failed)
				.showImageForEmptyUri(R.drawable.pic_ar_load_failed).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public class RecommendViewHolder {
		public TextView titleView;
		public TextView descView;
		public ImageView imageView;
	}
}
