/*
 * Shows a grid of course items for the "menucode" passed in the launching intent, and lets the
 * user pull down to reload page one or pull up to append the next page. Every request runs on a
 * new background thread. Each reply is wrapped in a MessageHandler.HandlerMission and sent to
 * messageHandler, which is built on the main looper. Those missions change courseList_Datas, the
 * list given to the adapter, and then call notifyDataSetChanged. pageNo is shared by the reload
 * and load-more paths. The back key needs two presses within two seconds to close the page.
 */
package com.miterex.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.Toast;

import com.miterex.com.adapter.EBook_Grid_Adapter;
import com.miterex.com.customers.PullToRefreshView;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AmusementPage extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener{
	private GridView grv_amuse;
	private PullToRefreshView prv_amuse;
	
	/**
	 * Built once in init over courseList_Datas; later code updates that same list object rather
	 * than handing the adapter a new one.
	 */
	private EBook_Grid_Adapter adapter;
	private List<HomeSub_CourseList_Data> datas;
	// 首页子页面课程数据集合
	private List<HomeSub_CourseList_Data> courseList_Datas = new ArrayList<HomeSub_CourseList_Data>();
	
	private String menucode;
	// 异步返回显示UI
	private Handler messageHandler;
	/**
	 * Highest page asked for by addMoreData; onHeaderRefresh sets it back to 1 after a full
	 * reload.
	 */
	private int pageNo = 1;
	private int datasize = 0;
	
	/**
	 * Set in init before the first request, so every request map gets a value.
	 */
	private int PageSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amusementpage);
		// Created before init, because init starts the first request and its callbacks send to
		// this handler.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		init();
	}
	
	private void init(){
		grv_amuse = (GridView) findViewById(R.id.grv_amuse);
		prv_amuse = (PullToRefreshView) findViewById(R.id.prv_amuse); 
		
		// The launching intent must carry extras with "menucode"; the same code is passed to the
		// adapter and to every request.
		menucode = getIntent().getExtras().getString("menucode");
		// Twelve a page, as on the e-book grid.
		PageSize = 12;
		
		adapter = new EBook_Grid_Adapter(this, courseList_Datas, menucode);
		
		prv_amuse.setOnFooterRefreshListener(this);
		prv_amuse.setOnHeaderRefreshListener(this);
		grv_amuse.setAdapter(adapter);
		grv_amuse.setBackgroundColor(getResources().getColor(R.color.white));
		
		// First load happens as soon as the views and adapter are wired up.
		toGetAmuseMentListPaging();
	}
	
	// 获取娱乐数据
	private void toGetAmuseMentListPaging() {

		// Network work runs off the UI thread; the result comes back through the callbacks below.
		new Thread() {
			public void run() {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DisciplineFatherID", 0);
				map.put("DisciplineSubID", 0);
				map.put("PageSize", PageSize);
				// PageNo is always 1 here, so this path reloads from the start rather than paging.
				map.put("PageNo", 1);
				map.put("UserID", MainPage.loginData.getId());
				map.put("UserToKen", MainPage.userToken);
				map.put("MenuCode", menucode);

				new DataGeterImpl().LoadAmusementPage("QueryList", map,
						AmusementPage.this, new GetDataBackcall() {

							@Override
							public void errorBackcall(final Object option) {
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									public void exec() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												prv_amuse.onFooterRefreshComplete();
												prv_amuse.onHeaderRefreshComplete();
												Toast.makeText(AmusementPage.this, option.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});

									}
								};
								messageHandler.sendMessage(message);
							}

							@Override
							public void backcall(Object option) {

								// Both refresh indicators are stopped at once, before the list is
								// touched, so the spinner ends even if the cast below throws.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										prv_amuse.onFooterRefreshComplete();
										prv_amuse.onHeaderRefreshComplete();
									}
								});						
								// The reply is expected as an Object[] whose element 0 is the
								// course list, kept for this reply's mission alone.
								final List<HomeSub_CourseList_Data> datas = (List<HomeSub_CourseList_Data>) ((Object[]) option)[0];
								datasize = datas.size();
								MyLog.d("娱乐 ="+datas.toString());
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {

									@Override
									public void exec() {
										// Clearing first makes this a full replacement: with 36
										// items loaded, a 12-item reply leaves 12 in the grid.
										courseList_Datas.clear();
										courseList_Datas.addAll(datas);
										adapter.notifyDataSetChanged();

									}
								};
								messageHandler.sendMessage(message);
							}
						}, menucode);
			}
		}.start();
	}
	
	// 加载下一页网络数据
		private void addMoreData() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Waits one second before building the request; an interrupt only prints
						// its trace and the load goes on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// pageNo advances before the request; a failed request steps it back.
					pageNo = pageNo + 1;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("DisciplineFatherID", 0);
					map.put("DisciplineSubID", 0);
					map.put("PageSize", PageSize);
					map.put("PageNo", pageNo);
					map.put("UserID", MainPage.loginData.getId());
					map.put("UserToKen", MainPage.userToken);
					map.put("MenuCode", menucode);

					new DataGeterImpl().HomeSubLoadWebData("QueryList", map,
							AmusementPage.this, new GetDataBackcall() {

								@Override
								public void errorBackcall(final Object option) {
									// Restores the page counter so the next pull-up asks for the
									// same page again; for example 2 goes back to 1.
									pageNo = pageNo - 1;
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										public void exec() {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													prv_amuse.onFooterRefreshComplete();
													prv_amuse.onHeaderRefreshComplete();
													Toast.makeText(AmusementPage.this, option.toString(),
															Toast.LENGTH_SHORT).show();
												}
											});

										}
									};
									messageHandler.sendMessage(message);
								}

								@Override
								public void backcall(Object option) {
									final List<HomeSub_CourseList_Data> datas = (List<HomeSub_CourseList_Data>) ((Object[]) option)[0];
									datasize = datas.size();
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										// exec reads this reply's own list, whatever other
										// replies arrive before it runs.
										@Override
										public void exec() {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													prv_amuse.onFooterRefreshComplete();
													prv_amuse.onHeaderRefreshComplete();
												}
											});						
											
											// Appends only if some returned item is missing from
											// the list, judged by equals. An empty reply makes
											// containsAll true, so nothing is added or redrawn.
											if (!courseList_Datas.containsAll(datas)) {
												courseList_Datas.addAll(datas);
												MyLog.d("电子书 courseList_Datas =" + courseList_Datas.toString());
												adapter.notifyDataSetChanged();
											}
										}
									};
									messageHandler.sendMessage(message);
								}
							}, menucode);
				}
			}).start();
		}
		
		// 退出程序
		// 是否处于再按一次即退出的状态
		private static Boolean isExit = false;

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitBy2Click(); // 调用双击退出函数
			}
			return false;
		}

		/**
		 * 双击退出函数
		 */
		private void exitBy2Click() {
			final Timer tExit;
			// isExit is static, so the armed state is shared by every instance of this page.
			if (isExit == false) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				tExit = new Timer();
				// Disarms after 2000 ms and cancels its own Timer, so each first press makes a
				// fresh one-shot timer.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
						tExit.cancel();
					}
				}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
			} else {
				// Reached only on a second back press while the flag is still set.
				finish();
			}
		}
		
		// 下拉刷新
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload runs on its own thread while pageNo is reset here, so the next
				// pull-up asks for page 2.
				toGetAmuseMentListPaging();
				pageNo = 1;
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up only triggers the next-page load; the request's callbacks end the footer
				// spinner.
				addMoreData();
			}
		
}
