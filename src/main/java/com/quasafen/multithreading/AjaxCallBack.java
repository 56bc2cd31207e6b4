/*
 * Callbacks that HepHttp.download fills in: progress, success with the file, or failure; each
 * default does nothing.
 */
package com.quasafen.multithreading;

/**
 * HepHttp 的回调，都在主线程调用；子类按需覆盖。
 */
public abstract class AjaxCallBack<T> {

	/**
	 * 下载进度
	 * @param count 总长度
	 * @param current 已完成长度
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo HTTP 状态码，网络异常时为 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
