package com.miterex.com.http;

/**
 * Results and errors both arrive as plain Object, so each caller casts to the type its method
 * sends.
 */
public interface GetDataBackcall {
	/**
	 * 数据返回
	 * 
	 * @param object
	 */
	public void backcall(Object object);

	/**
	 * 错误返回
	 * 
	 * @param errorNotice
	 */
	public void errorBackcall(Object errorNotice);
}
