/* Stand-in for Umeng push's UTrack: only its callback type is used (see PushAgent). */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
