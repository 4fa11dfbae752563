/*
 * Shows one advert full screen, taken from the Serializable extra "adavetkey". The image comes
 * from the cached file for the advert's show position when that file exists, and is otherwise
 * loaded from its 1080×1920 URL. A tap reports the click on a new thread, opens the advert's URL
 * screen and closes this one. A horizontal fling of more than 200 px closes the screen with result
 * 5 (rightward) or 2 (leftward) and a matching exit animation. Without an advert, nothing is shown
 * and no listeners are attached.
 */
package com.wellarix.smartpregnancy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.AdvertBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SpotsActivity extends BaseActivity  {
	private GestureDetector gestureDetector;
	private ImageView adImage;
	private AdvertBean.Advert advert;
	private RelativeLayout container;

	/**
	 * The countdown text in the shared layout is hidden. The loader options cache in memory and on
	 * disk, honour EXIF orientation and fade the image in over 100 ms.
	 */
	private void initViews(){
		container = (RelativeLayout) findViewById(R.id.relativelayout);
		adImage = (ImageView) findViewById(R.id.imageView);
		TextView countTime = (TextView) findViewById(R.id.textview_time);
		countTime.setVisibility(View.GONE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		if(advert!=null){
			String url = ""; 
			for (int i = 0; i < advert.display_image.size(); i++) {
				AdvertBean.Advert.ImageUrl imageUrl = advert.display_image.get(i);
				if ("1080\u00d71920".equals(imageUrl.image_key)) {
					url = imageUrl.image_path;
					break;
				}
			}
			File file = ResourceUtils.getAdvertImageFile(advert.show_position);
			if (file != null) {
				// A failed or null decode leaves the view empty; it does not fall back to loading
				// the URL.
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						adImage.setImageBitmap(bitmap);
					}
				}catch (Exception e) {}
			}else {
				ImageLoader.getInstance().displayImage(url,
						adImage, options);
			}
			adImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new Thread() {
						@Override
						public void run() {
							List params = CommonUtils.getBaseParams();
							// The click report sends the common base parameters with the advert id
							// appended.
							params.add(new BasicNameValuePair("id", "" + advert.id));
							WellarixApi.getCustomAdvertClicksNo(params, SpotsActivity.this);
						}
					}.start();
					startActivity(new Intent(SpotsActivity.this, AdvertUrlActivity.class).putExtra("url", advert.open_url).putExtra("key", true));
					AppActivityStack.getInstance().finishActivity(SpotsActivity.this);
				}
			});
			
			// Touches go through the gesture detector. Its default callbacks report plain taps as
			// unhandled, so taps still reach the click listener.
			adImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		gestureDetector = new GestureDetector(this, new FlingListener());
		if(getIntent()!=null){
			advert = (AdvertBean.Advert) getIntent().getSerializableExtra("adavetkey");
		}
		initViews();
		postInit();
	}

	private void postInit(){
	}

	private class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings slower than 100 px/s horizontally are consumed and ignored. Example:
			// velocityX 80 does nothing; 500 with the finger moving 250 px right gives result 5;
			// 250 px left gives result 2; 150 px either way falls through to default handling.
			if (Math.abs(velocityX) < 100.0) {
				return true;
			}
			if (e2.getRawX() - e1.getRawX() > 200) {
				SpotsActivity.this.setResult(5);
				AppActivityStack.getInstance().finishActivity(SpotsActivity.this);
				SpotsActivity.this.overridePendingTransition(R.anim.home_hold, R.anim.spots_right_out);
				return true;
			}
			if (e1.getRawX() - e2.getRawX() > 200) {
				SpotsActivity.this.setResult(2);
				AppActivityStack.getInstance().finishActivity(SpotsActivity.this);
				SpotsActivity.this.overridePendingTransition(R.anim.home_hold, R.anim.spots_out);
				return true;
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

}
