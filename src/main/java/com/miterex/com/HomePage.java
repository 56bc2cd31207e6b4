/*
 * Builds a tabbed home screen from a menu list fetched from the server. When the menu request
 * succeeds, each entry's name and code are stored at the same index. One tab label is then made
 * per name, and one page per code is started as an embedded activity and shown in a ViewPager.
 * Tapping a label and swiping the pager both go through setSelector, which highlights the label at
 * that index, scrolls the label row towards it and moves the pager there. The request runs on a
 * worker thread, and its result is applied through a main-looper handler.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbevo.tabhostjar.BaseSubPage;
import com.miterex.com.adapter.Home_PagerView_Adapter;
import com.miterex.com.data.Home_menulist_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class HomePage extends BaseSubPage {
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ArrayList<TextView> textViews;
    private LinearLayout linearLayout;
    private Resources resource;
	private Handler messageHandler;
	private HorizontalScrollView   horizontalScrollView;
	/**
	 * Kept in step with menuCode, so entry i of both lists comes from the same menu item.
	 */
	private List<String> title = new ArrayList<String>();//指标名称
	/**
	 * Decides which activity backs page i in InItView.
	 */
	private List<String> menuCode = new ArrayList<String>();//菜单编码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_view);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		viewPager = (ViewPager) findViewById(R.id.pager);
        horizontalScrollView=(HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		resource = getBaseContext().getResources();
		InItPage();
	}
	@SuppressLint("ResourceAsColor")
	void InItPage(){
		
		textViews = new ArrayList<TextView>();;
		Map<String, Object> map = new HashMap<String, Object>();
		// Without login data no request is made, and the screen stays without tabs.
		if(MainPage.loginData != null){
			map.put("MenuShowType", 1);
			map.put("UserID", MainPage.loginData.getId());
			map.put("UserToKen", MainPage.userToken);
			MenuList(map);
		}
	}
	
	
	/**
	 * 拿到 home page 的menu 显示
	 * @param map
	 */
	public void MenuList(final  Map<String, Object> map){
		new Thread(){
			public void run() {
				
				new DataGeterImpl().MenuList("MenuList",map, HomePage.this, new GetDataBackcall(){

					@Override
					public void errorBackcall(final Object option) {
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							@Override
							public void exec() {
								Toast.makeText(HomePage.this, option.toString(), Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
						}
					
					
					
					@SuppressWarnings("unchecked")
					@Override
					public void backcall(final Object option) {
						// The payload is an Object[] whose first element is the menu list.
						final List<Home_menulist_Data> home_menulist_Datas =(List<Home_menulist_Data>) ((Object[])option)[0];
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							
							@Override
							public void exec() {
								for(Home_menulist_Data data :home_menulist_Datas){
									title.add(data.getName());
									menuCode.add(data.getCodeid());
								}
								// The labels must exist before setSelector indexes textViews.
								// setSelector(0) runs before InItView gives the pager its adapter.
								InItTitle();
								setSelector(0);
								InItView();
							}
						};
						messageHandler.sendMessage(message);
					}
				});
			}
		}.start();
	}
	
	
	/**
	 * 把名称显示到tab上
	 */
	@SuppressLint("ResourceAsColor")
	void InItTitle(){
		// Up to five labels share the screen width; for example, 1080 px over 3 labels gives 360
		// px each. With more than five, each label gets a fifth (216 px) and the row scrolls
		// horizontally. Math.max keeps an empty list from dividing by zero.
		int width;
		if(title.size() <= 5)
			width=getWindowManager().getDefaultDisplay().getWidth() / Math.max(1, title.size());
		else
			width=getWindowManager().getDefaultDisplay().getWidth() /5;
		
		// A single LayoutParams instance is shared by every label, so all labels get the same
		// width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < title.size(); i++) {
			TextView textView = toshowView(layoutParams,i);
		    textView.setOnClickListener(clickListener);
			textViews.add(textView);
			linearLayout.addView(textView);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 按菜单编码初始化各个tab页面
	 */
	void InItView() {
		
		// Each code starts one embedded activity under the id "activity"+i, and that activity's
		// decor view becomes page i. C0006 opens EBookPage, C0007 opens AmusementPage and any
		// other code opens HomePageSub; each receives its code as "menucode".
		pageViews = new ArrayList<View>();
		for (int i = 0; i < menuCode.size(); i++) {
				View view;
				if(menuCode.get(i).equals("C0006")){
					view = getLocalActivityManager().startActivity("activity" + i,
							new Intent(this, EBookPage.class).putExtra("menucode", menuCode.get(i))).getDecorView();
				}else if(menuCode.get(i).equals("C0007")){
					view = getLocalActivityManager().startActivity("activity" + i,
							new Intent(this, AmusementPage.class).putExtra("menucode", menuCode.get(i))).getDecorView();
				}else{
					view = getLocalActivityManager().startActivity("activity" + i,
							new Intent(this, HomePageSub.class).putExtra("menucode", menuCode.get(i))).getDecorView();
				}
			pageViews.add(view);
		}
		
		Home_PagerView_Adapter home_PagerView_Adapter = new Home_PagerView_Adapter(pageViews);
		viewPager.setAdapter(home_PagerView_Adapter);
		viewPager.clearAnimation();
		// Swipes report the new index to setSelector, which keeps the labels in step with the
		// pager.
		viewPager.setOnPageChangeListener(changeListener);
	
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// A label's id is its index, set in toshowView, so it maps directly to a page.
				setSelector(v.getId());
		}
	};
	
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			setSelector(arg0);	
			
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
    
	/**
	 * Highlights the label at id and dims every other label. For an index above 0, the row scrolls
	 * to the label width times the index, e.g. 216 px times 3 = 648, which brings that label to
	 * the left edge. When the pager's page changes, onPageSelected calls back in with the same
	 * index and repeats these settings.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < title.size(); i++) {
			if (id == i) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 
		                R.drawable.home_title_line);
		        textViews.get(id).setBackgroundDrawable(new BitmapDrawable( bitmap ));
		        ColorStateList csl=resource.getColorStateList( R.color.green);
		        textViews.get(id).setTextColor(csl);
		        
		        	if(i > 0){
		        		horizontalScrollView.smoothScrollTo(textViews.get(i).getWidth()*i,0);
		        	}else{
		        		horizontalScrollView.smoothScrollTo(0,0);
		        	}
				viewPager.setCurrentItem(i);
			}else{
				 ColorStateList csl=resource.getColorStateList(R.color.lightgray);
				textViews.get(i).setBackgroundDrawable(null);
				textViews.get(i).setTextColor(csl);
			}
		}
	}
    
    /**
     * 显示在 TexView上
     * @param layoutParams
     * @param i
     * @return
     */
    private TextView toshowView(LinearLayout.LayoutParams layoutParams,int i){
    	
    	// The label is inflated inside a wrapper layout and is detached from it at the end,
    	// because a view that still has a parent cannot be added to linearLayout.
    	LinearLayout textLay =(LinearLayout)LayoutInflater.from(HomePage.this).inflate(
    			R.layout.home_title_textview,null);
    	TextView textView =(TextView) textLay.findViewById(R.id.title_text);
    	textView.setText(title.get(i));
    	textView.setLayoutParams(layoutParams);
    	textView.setPadding(0, 10, 0, 20);
    	// Using the index as the id lets clickListener pass v.getId() straight to setSelector.
    	textView.setId(i);
    	textLay.removeView(textView);
    	
    	return textView;
    }

}
