package com.wellarix.smartpregnancy.entity.net;

import java.io.Serializable;
import java.util.List;

/** Reply of the custom-advert call; stored whole through ObjectCodec, and one Advert travels in an Intent. */
public class AdvertBean extends BaseResponsBean {
    public List<Advert> return_data;

    public static class Advert implements Serializable {
        public String id;
        public int show_position;
        public String open_url;
        public List<ImageUrl> display_image;

        /** One size of the advert image; image_key is the size, e.g. "1080×1920". */
        public static class ImageUrl implements Serializable {
            public String image_key;
            public String image_path;
        }
    }
}
