package com.wellarix.smartpregnancy.callback;

/**
 * 服务器请求结果回调
 */
public interface ResponseCallback {

	/**
	 * @param result 网络接口返回的对象 (响应实体, 或失败时的错误信息 / null)
	 */
	void onResponse(Object result);
}
