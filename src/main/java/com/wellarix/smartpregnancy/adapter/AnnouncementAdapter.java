/*
 * Binds a list of CustomMessageInfoBean announcements into card rows, each with a title, a brief
 * text and an image, and opens AnnouncementActivity when any of those three views is tapped.
 * getView reuses rows through an AnnouncementViewHolder kept as the view tag, then shows or hides
 * each part from the item's "1"/"0" flags. Images go through the shared ImageLoader using options
 * built once in the constructor. A listener fades an image in only the first time its URL finishes
 * loading, tracked in a static list that all adapter instances share.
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
import com.wellarix.smartpregnancy.activity.AnnouncementActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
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

public class AnnouncementAdapter extends BaseAdapter {
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private List<CustomMessageInfoBean> announcements;
	private Context context;


	/**
	 * Public and overwritten on every getView call, so it always points at the holder of the row
	 * bound most recently.
	 */
	public AnnouncementViewHolder holder;
	DisplayImageOptions imageOptions;

	private ImageLoadingListener imageListener = new AnnouncementImageListener();

	private static class AnnouncementImageListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so once a URL has faded in under any adapter instance, later loads of that URL
		 * show without animation; the list gains one entry per distinct URL and nothing here
		 * clears it.
		 */
		static final List<String> shownUrls = Collections
				.synchronizedList(new LinkedList<String>());

		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped entirely, so the view keeps whatever placeholder the
			// display options gave it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					shownUrls.add(imageUri);
				}
				// Scales the image to the screen width while keeping its aspect ratio: a 540x300
				// image on a 1080-wide screen gives ratio_w 2.0 and newHeight 600.
				int img_w = loadedImage.getWidth();
				int img_h = loadedImage.getHeight();

				float newWidth = SmartPregnancyApplication.screenWidth;
				float ratio_w = (float) newWidth / img_w;
				float newHeight = ratio_w * img_h;
			}
		}
	}

	public AnnouncementAdapter(Context context,
			List<CustomMessageInfoBean> list) {
		// The caller's list is kept by reference, so rows reflect later changes to it once the
		// adapter is notified.
		this.announcements = list;
		this.context = context;
		buildImageOptions();
	}

	/**
	 * Passes the item's open_url and title in a Bundle under the keys announce_url and
	 * announce_title; the stored context must be able to start an activity.
	 */
	private void openAnnouncement(CustomMessageInfoBean item) {
		Intent intent = new Intent(context, AnnouncementActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("announce_url", item.open_url);
		bundle.putString("announce_title", item.title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Sets placeholders for the loading, failed and empty-URI cases, caches in memory and on disk,
	 * and uses SimpleBitmapDisplayer so the library adds no animation of its own; the fade comes
	 * from the listener instead.
	 */
	private void buildImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_ar_loading)
				.showImageOnFail(R.drawable.pic_ar_load_failed)
				.showImageForEmptyUri(R.drawable.pic_ar_load_failed)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return announcements.size();
	}

	@Override
	public Object getItem(int position) {
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.home_card_announcement, parent, false);

			holder = new AnnouncementViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_announcement_title);
			holder.briefView = (TextView) convertView
					.findViewById(R.id.tv_announcement_desc);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.tv_announcement_img);
			convertView.setTag(holder);
		} else {
			holder = (AnnouncementViewHolder) convertView.getTag();
		}

		// Final so the three click listeners can capture it; they are rebuilt on every bind, so a
		// recycled row opens its current item rather than the one it showed before.
		final CustomMessageInfoBean item = announcements.get(position);

		holder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAnnouncement(item);
			}
		});

		holder.briefView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAnnouncement(item);
			}
		});

		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAnnouncement(item);
			}
		});
		// Only type "1" shows card content, and every other type hides all three views. type and
		// the three ishow flags must be non-null because equals is called on them.
		if(item.type.equals("1")){
			//显示标题
			if(item.ishow_title.equals("1")){
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(item.title);
			}else{
				// A flag that is neither "1" nor "0" leaves the view's visibility as the recycled
				// row last had it.
				if(item.ishow_title.equals("0")){
					holder.titleView.setVisibility(View.GONE);
				}
			}

			//显示简介内容
			if(item.ishow_brief.equals("1")){
				holder.briefView.setVisibility(View.VISIBLE);
				holder.briefView.setText(item.brief);
			}else{
				if(item.ishow_brief.equals("0")){
					holder.briefView.setVisibility(View.GONE);
				}
			}

			//显示图片
			if(item.ishow_image.equals("1")){
				holder.imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.display_image, holder.imageView, imageOptions, imageListener);
			}else{
				if(item.ishow_image.equals("0")){
					holder.imageView.setVisibility(View.GONE);
				}
			}
		}else{
			holder.titleView.setVisibility(View.GONE);
			holder.briefView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class AnnouncementViewHolder {
		public TextView titleView;
		public TextView briefView;
		public ImageView imageView;
	};
}
