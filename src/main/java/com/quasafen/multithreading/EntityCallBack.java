/*
 * Receives progress as current of totle with a success flag.
 */
package com.quasafen.multithreading;

public interface EntityCallBack {

	void callBack(long current,long totle,boolean success);
}
