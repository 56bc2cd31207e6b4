/*
 * TabActivity base whose helpers add tabs to getTabHost(). Each helper creates a TabSpec under
 * tagName and inflates an indicator view: an image layout for addTabSpec, a text layout for
 * addTab2Spec and addTab3Spec. It builds an Intent for the target Activity class, sets int extras
 * such as "PAGE_TYPE", "BTN_TYPE" or "aid" for that page to read, and adds the spec. The shorter
 * overloads call the fullest form with 0 for the missing values. Back and menu keys return false
 * without reaching TabActivity.
 */
package com.ralbevo.tabhostjar;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 继承了 TabActivity 的父类，重写了 onKeyDown，屏蔽了返回键和菜单键的监听
 *
 */
@SuppressWarnings("deprecation")
public class BaseTabPage extends TabActivity {

	/**
	 * 添加子页面（Activity extends TabActivity）
	 * 
	 * @param tagName
	 * @param btnBgRes
	 * @param toPageClass
	 * @param pageType
	 */
	public void addTabSpec(String tagName, int btnBgRes, Class<?> toPageClass, int pageType) {

		// tagName becomes the tab's tag in the TabHost, so each call should use its own name.
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tagName);
		// The indicator view is created with no parent; the TabHost takes it as the tab button.
		@SuppressLint("InflateParams") View v = View.inflate(this, R.layout.tabhost_btn_view, null);
		Intent intent = new Intent(this, toPageClass);
		ImageView imageView = (ImageView) v.findViewById(R.id.tab_item_imageview);
		imageView.setImageResource(btnBgRes);
		// The target page reads PAGE_TYPE from its intent; it is always set, as 0 when the caller
		// gives none.
		intent.putExtra("PAGE_TYPE", pageType);
		// The tab content is the Activity started from this Intent, not a view.
		tabSpec.setContent(intent);
		tabSpec.setIndicator(v);
		getTabHost().addTab(tabSpec);

	}

	public void addTabSpec(String tagName, int btnBgRes, Class<?> toPageClass) {

		// Same as the four-argument form with pageType 0.
		addTabSpec(tagName, btnBgRes, toPageClass, 0);
	}

	/**
	 * 添加子页面（Activity extends TabActivity），文字按钮
	 * 
	 * @param tagName
	 * @param tagText
	 * @param toPageClass
	 * @param pageType
	 * @param btnType
	 */
	public void addTab2Spec(String tagName, String tagText, Class<?> toPageClass, int pageType, int btnType) {

		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tagName);
		// Uses the same text-button layout as addTab2Spec; only the extras differ.
		@SuppressLint("InflateParams") View v = View.inflate(this, R.layout.tab2_btn_view, null);
		Intent intent = new Intent(this, toPageClass);

		TextView textView = (TextView) v.findViewById(R.id.tab2_btn_text_view);
		textView.setText(tagText);
		intent.putExtra("PAGE_TYPE", pageType);
		intent.putExtra("BTN_TYPE", btnType);
		tabSpec.setContent(intent);
		tabSpec.setIndicator(v);
		getTabHost().addTab(tabSpec);

	}

	public void addTab2Spec(String tagName, String tagText, Class<?> toPageClass, int pageType) {

		// btnType defaults to 0.
		addTab2Spec(tagName, tagText, toPageClass, pageType, 0);
	}

	public void addTab2Spec(String tagName, String tagText, Class<?> toPageClass) {

		// Both pageType and btnType default to 0.
		addTab2Spec(tagName, tagText, toPageClass, 0, 0);
	}

	/**
	 * 添加子页面（Activity extends TabActivity），文字按钮，并传递 aid
	 * 
	 * @param tagName
	 * @param tagText
	 * @param toPageClass
	 * @param aid
	 * @param pageType
	 */
	public void addTab3Spec(String tagName, String tagText, Class<?> toPageClass, int aid, int pageType) {

		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tagName);
		@SuppressLint("InflateParams") View v = View.inflate(this, R.layout.tab2_btn_view, null);
		Intent intent = new Intent(this, toPageClass);

		TextView textView = (TextView) v.findViewById(R.id.tab2_btn_text_view);
		textView.setText(tagText);
		// aid goes into the intent next to PAGE_TYPE, and no BTN_TYPE is set on this path.
		intent.putExtra("aid", aid);
		intent.putExtra("PAGE_TYPE", pageType);
		tabSpec.setContent(intent);
		tabSpec.setIndicator(v);
		getTabHost().addTab(tabSpec);

	}

	/**
	 * 重写 onKeyDown方法，返回false屏蔽按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every other key code goes on to TabActivity's own handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
