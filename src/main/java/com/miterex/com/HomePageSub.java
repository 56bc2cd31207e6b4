/*
 * Shows a paged list of course entries for the menu code passed in the launching intent, ten rows
 * per page. onCreate reads the menu code, and InitView builds the list, adapter and pull-down
 * view, then requests page 1 through loadListData, which replaces the shown rows with the reply.
 * Scrolling to the last row of a full list waits two seconds and calls loadMoreData, which
 * requests the next pageNo and appends its rows; an empty page sets next to false and stops
 * further loads. Request callbacks hand their view work to messageHandler as HandlerMission
 * objects. Pressing back twice within two seconds finishes the activity.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miterex.com.adapter.HomeSubPage_Adapter;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.listview.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast")
public class HomePageSub extends Activity{

	private ProgressBar sub_bar_id;
	private ListView listView;
	private PullDownView mPullDownView;
	/**
	 * Cleared once a load-more reply holds no rows; nothing in this class sets it back to true, so
	 * after that scrolling asks for no more pages.
	 */
	private boolean next = true;
	// True from a load-more's start until its reply lands, so one load runs at a time.
	private boolean loading;
	
	/**
	 * Passed to the adapter in InitView and afterwards only changed in place with clear and
	 * addAll, never reassigned, before each notifyDataSetChanged.
	 */
	private List<HomeSub_CourseList_Data> courseList_Datas = new ArrayList<HomeSub_CourseList_Data>();
	
	private HomeSubPage_Adapter adapter;
	
	private String menucode;
	
	/**
	 * Last page requested; InitView asks for page 1 with a literal, and each load-more raises this
	 * first, so the first load-more asks for page 2.
	 */
	private int pageNo = 1;
	
	/**
	 * Holds only the rows of the latest reply; they are copied into courseList_Datas, which is the
	 * list the adapter was given.
	 */
	private List<HomeSub_CourseList_Data> datas = new ArrayList<HomeSub_CourseList_Data>();
	private String msg;
	private Handler messageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_sub_page_view);
		// Built on the main looper because the requests are started from worker threads, and the
		// missions posted here touch views.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// The intent must carry extras; without them getExtras() is null and this line throws
		// before the list is built.
		menucode = getIntent().getExtras().getString("menucode");
		InitView();
	}
	private void InitView(){
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view);
		listView = mPullDownView.getListView();
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(true);
		sub_bar_id = (ProgressBar)findViewById(R.id.loading_home);
		adapter = new HomeSubPage_Adapter(HomePageSub.this,courseList_Datas,menucode);
		listView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// Header and footer start hidden; the scroll listener shows the footer when a load-more
		// starts, and an empty page switches it through setHideFooter2.
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooter();
		// First-page query: both discipline IDs 0, ten rows per page, page 1, plus the menu code
		// and the user ID and token held by MainPage.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("DisciplineFatherID", 0);
		map.put("DisciplineSubID", 0);
		map.put("PageSize",10);
		map.put("PageNo", 1);
		map.put("MenuCode", menucode);
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		// flag 0 leaves the footer hidden when the reply lands; only flag 1 shows it.
		loadListData(map,0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the last row is showing, at least one full page of 10 rows
				// is present, no empty page has come back yet and no load is running.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// Example: with only 7 rows the last row is already visible, yet no load
					// starts because the list is shorter than one page.
					if (view.getCount()>=10) {
						if (next && !loading) {
							loading = true;
							mPullDownView.setShowFooter();
							new Thread(new Runnable() {
								public void run() {
									try {
										// The two-second pause runs on its own thread so the
										// scroll callback returns at once while the footer is
										// showing.
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
										// loadMoreData starts yet another thread and returns at
										// once, so notifyDidMore and the WHAT_DID_MORE message
										// below run before its reply arrives; the rows are
										// appended later by the backcall mission.
										loadMoreData();
										mPullDownView.notifyDidMore();
										
										Message msgh = mUIHandler.obtainMessage(WHAT_DID_MORE);
										msgh.obj = "After more " + System.currentTimeMillis();
										msgh.sendToTarget();
								}
							}).start();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Fetches a page on a new thread and, on success, replaces the whole list with the reply
	 * instead of appending; flag 1 also shows the footer.
	 */
	private synchronized void loadListData(final Map<String, Object> map,final int flag) {
		new Thread() {
			public void run() {
				DataGeterImpl dataGeterImpl = new DataGeterImpl();
				dataGeterImpl.HomeSubLoadWebData(
						"QueryListByPaging",
						map, HomePageSub.this, new GetDataBackcall() {

							@Override
							public void backcall(Object option) {
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										if (flag == 1) {
											mPullDownView.setShowFooter();
										}
										// The callback's option is an Object array whose first
										// element is the row list.
										datas = (List<HomeSub_CourseList_Data>) (((Object[]) option)[0]);
										courseList_Datas.clear();
										courseList_Datas.addAll(datas);
										adapter.notifyDataSetChanged();
										// The first-load spinner is hidden only here, after a
										// successful reply.
										sub_bar_id.setVisibility(View.GONE);
									}
								};
								messageHandler.sendMessage(message);
							}

							@Override
							public void errorBackcall(Object option) {
								msg = option.toString();
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										Toast.makeText(HomePageSub.this, msg,
												Toast.LENGTH_SHORT).show();
									}
								};
								messageHandler.sendMessage(message);
							}
						}, menucode);
			}
		}.start();
	}
	
	/**
	 * Requests the page after pageNo with the same query as the first load and appends the reply
	 * to the shown rows.
	 */
	private void loadMoreData(){
		new Thread(){
			public void run() {
				// pageNo advances before the request and steps back when the request fails, so the
				// next scroll asks for the same page again.
				pageNo++;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DisciplineFatherID", 0);
				map.put("DisciplineSubID", 0);
				map.put("PageSize",10);
				map.put("PageNo", pageNo);
				map.put("MenuCode", menucode);
				map.put("UserID", MainPage.loginData.getId());
				map.put("UserToKen", MainPage.userToken);
				DataGeterImpl dataGeterImpl = new DataGeterImpl();
				dataGeterImpl.HomeSubLoadWebData("QueryListByPaging", map, HomePageSub.this,new GetDataBackcall() {
					
					@Override
					public void errorBackcall(Object option) {
						// Called on both outcomes so the pull-down view leaves its refresh state.
						mPullDownView.RefreshComplete();
						pageNo--;
						msg = option.toString();
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							
							@Override
							public void exec() {
								// Cleared on both outcomes so the next scroll to the bottom can
								// start another load.
								loading = false;
								Toast.makeText(HomePageSub.this, msg, Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@Override
					public void backcall(Object option) {
						mPullDownView.RefreshComplete();
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							
							@Override
							public void exec() {
								loading = false;
								datas = (List<HomeSub_CourseList_Data>) (((Object[]) option)[0]);
								courseList_Datas.addAll(datas);
								adapter.notifyDataSetChanged();
								// An empty page is taken as the end: the footer is switched and
								// next turns false.
								if (datas.size()<1) {
									mPullDownView.setHideFooter2();
									next = false;
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, menucode);
			};
		}.start();
	}
	/**
	 * Only WHAT_DID_MORE is sent in this class, from the scroll thread; each case just redraws the
	 * adapter, and WHAT_DID_LOAD_DATA does so only when obj is a non-empty list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_MORE:
				adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<String> list = (List<String>) msg.obj;
					if (!list.isEmpty()) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	/**
	 * Static, so one flag is shared by all instances of this activity; the timer below resets it
	 * after two seconds.
	 */
	private static Boolean isExit = false;
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer(); // 为确认退出，若timer2秒后任务会执行该任务
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// A second back press inside the two-second window finishes the activity.
			this.finish();
		}
	}
}
