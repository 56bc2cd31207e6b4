/*
 * ActivityGroup base whose onKeyDown returns false for the back and menu keys without calling
 * super, and passes every other key to ActivityGroup.
 */
package com.ralbevo.tabhostjar;

import android.app.ActivityGroup;
import android.view.KeyEvent;

/**
 * 子页面基类
 *
 */
public class BaseSubPage extends ActivityGroup {

	/**
	 * 重写 onKeyDown方法，返回false屏蔽按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
