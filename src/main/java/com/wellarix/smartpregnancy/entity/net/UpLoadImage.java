package com.wellarix.smartpregnancy.entity.net;

/** Reply of the user image upload. */
public class UpLoadImage extends BaseResponsBean {
    public Data return_data;

    public static class Data {
        public String personal_image_url;
    }
}
