/*
 * Shows knowledge articles as rows with a thumbnail, a title, a brief and a click count. The title
 * colour marks whether an item has been looked at, and getView sets it in both cases. Images load
 * through the shared ImageLoader with placeholders and caching. A listener fades each URL in only
 * on its first completed load, using a static list that all adapter instances share.
 */
package com.wellarix.smartpregnancy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {
	Context context;
	List<KnowledgeListDateBean> items;

	DisplayImageOptions imageOptions;

	private ImageLoadingListener imageListener = new KnowledgeImageListener();

	public static class KnowledgeViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView briefView;
		public TextView clicksView;
	}

	private static class KnowledgeImageListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the fade runs once per URL across every instance; entries are only ever
		 * added.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	public KnowledgeAdapter(Context context, List<KnowledgeListDateBean> items) {
		this.context = context;
		this.items = items;

		// RoundedBitmapDisplayer with radius 0 leaves the corners square and adds no animation, so
		// the only fade comes from the listener.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.url_image_loading)
				.showImageOnFail(R.drawable.url_image_failed)
				.showImageForEmptyUri(R.drawable.url_image_failed)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KnowledgeViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (KnowledgeViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context,
					R.layout.view_knowledege_list_item, null);
			viewHolder = new KnowledgeViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.briefView = (TextView) convertView
					.findViewById(R.id.tv_brief);
			viewHolder.clicksView = (TextView) convertView
					.findViewById(R.id.tv_clicks);
			convertView.setTag(viewHolder);
		}

		KnowledgeListDateBean data = items.get(position);
		ImageLoader.getInstance().displayImage(data.display_image,
				viewHolder.imageView, imageOptions, imageListener);
		viewHolder.titleView.setText(data.title);
		// Both branches set a colour, so a recycled row never keeps the read or unread colour of
		// the item it showed before.
		if (data.isLook) {
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.gray_text1));
		}else{
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black2));
		}
		viewHolder.briefView.setText(data.brief);
		// Concatenating with "" turns the count into text; an int passed straight to setText would
		// be treated as a string resource id.
		viewHolder.clicksView.setText("" + data.clicks_no);
		return convertView;
	}
}
