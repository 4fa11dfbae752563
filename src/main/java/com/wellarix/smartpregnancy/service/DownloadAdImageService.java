/*
 * Caches advert images that were described earlier. An AdvertBean is read back from the
 * "advertisingKey" value in AppFirstLoadPrefs and decoded with ObjectCodec. For each advert whose
 * show_position is not 1, the first image whose key is exactly "1080×1920" is saved through
 * ResourceUtils under the name "key" plus its position. Adverts at position 1, and adverts without
 * a matching image, are skipped.
 */
package com.wellarix.smartpregnancy.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.entity.net.AdvertBean;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.utils.ObjectCodec;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.List;

public class DownloadAdImageService extends IntentService {

    public DownloadAdImageService() {
        super("DownloadAdImageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String advertisingKey = AppFirstLoadPrefs.getValue(DownloadAdImageService.this, "advertisingKey");
        if(!TextUtils.isEmpty(advertisingKey)) {
            // The decoded object is cast directly, so the stored value must have been encoded from
            // an AdvertBean.
            AdvertBean advertBean = (AdvertBean) ObjectCodec.getInstance().decode(advertisingKey);
            if(null != advertBean) {
                List<AdvertBean.Advert> return_data = advertBean.return_data;
                if(null != return_data && return_data.size() > 0) {
                    next: for (int i = 0; i < return_data.size(); i++) {
                        AdvertBean.Advert advert = return_data.get(i);
                        // Position 1 is never downloaded by this service.
                        if(advert.show_position != 1) {
                            List<AdvertBean.Advert.ImageUrl> display_image = return_data.get(i).display_image;
                            for (AdvertBean.Advert.ImageUrl iamgeUrl : display_image) {
                                // The key must match exactly, including the multiplication sign; a
                                // key written with the letter x would not match.
                                if("1080×1920".equals(iamgeUrl.image_key)) {
                                    ResourceUtils.saveAdvertImage(iamgeUrl.image_path, advert.show_position,
                                            DownloadAdImageService.this, "key" + advert.show_position);
                                    // Jumping to the outer loop saves at most one image per
                                    // advert, even if several entries share the key.
                                    continue next;
                                }
                            }
                        }

                    }
                }
            }
        }
    }
}
