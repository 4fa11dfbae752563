package com.wellarix.smartpregnancy.entity.net;

/** A user image to upload. */
public class UpLoadImageRequest {
    public String uid;
    public byte[] personal_image;
}
