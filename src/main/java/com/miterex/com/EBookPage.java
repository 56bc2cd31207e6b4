/*
 * Shows a grid of e-book entries for one menu code and pages through them from a remote list
 * service. When the page is created, a request for page 1 fills the list that backs the grid
 * adapter. Releasing a touch with the scroll view at its very bottom requests the next page, which
 * is appended to that list. Each request runs on a new thread, and its result is wrapped in a
 * MessageHandler.HandlerMission and posted to a main-looper handler, so views and the list change
 * only on the UI thread. Two back presses within two seconds finish the activity.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.adapter.EBook_Grid_Adapter;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.listview.EGridView;
import com.miterex.com.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EBookPage extends Activity{
	private EGridView ebook_gridview;
	private ScrollView ebook_Scroll;
	private RelativeLayout ebook_relative_more;
	private LinearLayout ebook_Linear;
	private LinearLayout ebook_Linear_more;
	private ProgressBar pulldown_footer_loading;
	private EBook_Grid_Adapter adapter;

	/**
	 * Built on the main looper, so every HandlerMission sent from a worker thread runs its exec on
	 * the UI thread, where views may be touched.
	 */
	private Handler messageHandler;
	/**
	 * Number of the last page asked for by addMoreData. The first load always asks for page 1 and
	 * leaves this at 1, so the first append asks for page 2.
	 */
	private int pageNo=1;
	/**
	 * Size of the latest page received. It is written on the worker thread and read later in exec
	 * on the main thread to decide whether the footer stays.
	 */
	private int datasize=0;
	private TextView ebook_bottom_text;
	private ProgressBar loading_ebook;
	private List<HomeSub_CourseList_Data> datas;
	/**
	 * Handed to the adapter once and then changed only in place with clear and addAll, so the
	 * adapter always sees the same instance; each change is followed by notifyDataSetChanged.
	 */
	private List<HomeSub_CourseList_Data> courseList_Datas = new ArrayList<HomeSub_CourseList_Data>();
	private String menucode;
	/**
	 * Items asked for per request, and also the threshold the first load uses to decide whether
	 * more pages exist.
	 */
	private int PageSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_gridview);
		
		messageHandler = new MessageHandler(Looper.getMainLooper());
		init();
	}
	private void init(){
		ebook_Scroll =(ScrollView)findViewById(R.id.ebook_Scroll);
		ebook_Linear = (LinearLayout)findViewById(R.id.ebook_Linear);
		ebook_Linear_more =(LinearLayout)findViewById(R.id.ebook_Linear_more);
		ebook_gridview=(EGridView)findViewById(R.id.ebook_gridview);
		ebook_relative_more=(RelativeLayout)findViewById(R.id.ebook_relative_more);
		ebook_bottom_text = (TextView)findViewById(R.id.ebook_bottom_text);
		loading_ebook=(ProgressBar)findViewById(R.id.loading_ebook);
		pulldown_footer_loading = (ProgressBar)findViewById(R.id.pulldown_footer_loading);
		// The starting Intent must carry extras holding "menucode"; if it has no extras,
		// getExtras() returns null and this line throws. The value goes to the adapter and to
		// every request.
		menucode = getIntent().getExtras().getString("menucode");

		// Both branches set 12, so the grid asks for 12 items per page whatever isPad reports.
		if(isPad(this)){
			PageSize=12;
		}else{
			PageSize=12;
		}
		
		adapter = new EBook_Grid_Adapter(this, courseList_Datas, menucode);
		ebook_gridview.setAdapter(adapter);

		// The first page is requested before the touch listener is attached; the footer state that
		// this load sets decides whether later bottom reaches load anything.
		toGetBookListPaging();
		ebook_Scroll.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// The bottom is reached when scrollY equals content height minus viewport
					// height, e.g. 1800 - 1200 = 600. The check uses exact equality, so releasing
					// short of the bottom loads nothing. Nothing loads while the loading footer
					// shows or once the footer is hidden (no more pages).
					lastY=ebook_Scroll.getScrollY();
					// 滚动到底部时加载下一页
					if(lastY == ebook_Linear.getHeight()-ebook_Scroll.getHeight()
							&& ebook_relative_more.getVisibility() == View.VISIBLE
							&& ebook_Linear_more.getVisibility() != View.VISIBLE){
						// The footer text is swapped for the spinner. While ebook_Linear_more is
						// visible, further bottom reaches are ignored until a callback hides it
						// again.
						ebook_bottom_text.setVisibility(View.GONE);
						ebook_Linear_more.setVisibility(View.VISIBLE);
						pulldown_footer_loading.setVisibility(View.VISIBLE);
						
						addMoreData();
					}
				}
				// Returning false leaves the event to the ScrollView, so it still scrolls.
				return  false;
			}
		});	

	}
	
	/**
	 * Loads page 1 on a worker thread and replaces the whole list with it. A page shorter than
	 * PageSize, e.g. 8 of 12, means there are no further pages, so the load-more footer is hidden
	 * for good.
	 */
	private void toGetBookListPaging(){
		new Thread(){
			public void run() {
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DisciplineFatherID", 0);
				map.put("DisciplineSubID", 0);
				map.put("PageSize", PageSize);
				map.put("PageNo", 1);
				// MainPage.loginData must be non-null here, or getId() throws on the worker
				// thread.
				map.put("UserID", MainPage.loginData.getId());
				map.put("UserToKen", MainPage.userToken);
				new DataGeterImpl().HomeSubLoadWebData("GetBookListPaging", map, EBookPage.this ,new GetDataBackcall(){
					@Override
					public void errorBackcall(final Object option) {
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							@Override
							public void exec() {
								loading_ebook.setVisibility(View.GONE);
								Toast.makeText(EBookPage.this, option.toString(),
										Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@Override
					@SuppressWarnings("unchecked")
					public void backcall(final Object option) {
						// The success payload is an Object[] whose first element is the page list.
						datas =(List<HomeSub_CourseList_Data>) ((Object[])option)[0];
						datasize = datas.size();
						MyLog.d("电子书 courseList_Datas ="+datas.toString());
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							@Override
							public void exec() {
								loading_ebook.setVisibility(View.GONE);
								ebook_Linear_more.setVisibility(View.GONE);
								ebook_bottom_text.setVisibility(View.VISIBLE);
								// With PageSize 12, a page of 8 hides the footer, while exactly 12
								// keeps it, even if the next page turns out empty.
								if(datasize < PageSize){
									ebook_relative_more.setVisibility(View.GONE);
								}
								// Clearing and then adding replaces the content without replacing
								// the list the adapter holds.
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
	
	/**
	 * Appends the next page. pageNo is advanced before the request, so successive bottom reaches
	 * ask for pages 2, 3 and so on; a failed request steps it back.
	 */
	private void addMoreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second pause comes before the request, so the spinner shows for at
					// least that long.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pageNo++;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DisciplineFatherID", 0);
				map.put("DisciplineSubID", 0);
				map.put("PageSize", PageSize);
				map.put("PageNo", pageNo);
				map.put("UserID", MainPage.loginData.getId());
				map.put("UserToKen", MainPage.userToken);
				new DataGeterImpl().HomeSubLoadWebData("GetBookListPaging", map, EBookPage.this ,new GetDataBackcall(){
					@Override
					public void errorBackcall(final Object option) {
						// Undoing the increment makes the next bottom reach ask for the same page
						// again.
						pageNo--;
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							@Override
							public void exec() {
								ebook_Linear_more.setVisibility(View.GONE);
								ebook_bottom_text.setVisibility(View.VISIBLE);
								Toast.makeText(EBookPage.this, option.toString(),
										Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@Override
					@SuppressWarnings("unchecked")
					public void backcall(final Object option) {
						datas =(List<HomeSub_CourseList_Data>) ((Object[])option)[0];
						datasize =datas.size();
						Message message = Message.obtain();
						message.obj =  new MessageHandler.HandlerMission(){
							@Override
							public void exec() {
								ebook_Linear_more.setVisibility(View.GONE);
								ebook_bottom_text.setVisibility(View.VISIBLE);
								// Only an empty page ends paging here. A short one, e.g. 5 of 12,
								// keeps the footer, so another bottom reach asks for the next
								// page.
								if(datasize == 0){
									ebook_relative_more.setVisibility(View.GONE);
								}
								// Items are appended after the existing ones; this path never
								// clears the list.
								courseList_Datas.addAll(datas);
								MyLog.d("电子书 courseList_Datas ="+courseList_Datas.toString());
								adapter.notifyDataSetChanged();
							}
						};
						messageHandler.sendMessage(message);
						}
				}, menucode);
			}
		}).start();
	}
	
	  /**
	   * Estimates the diagonal in inches from pixel size and dpi. For example, 1200x1920 at 240
	   * dpi gives sqrt(25+64), about 9.4. It reports a tablet only when that value is at least 6
	   * and the configured screen layout size is large or bigger.
	   */
	  private boolean isPad(Context context) { // 判断是否是pad
		    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
		    DisplayMetrics dm = new DisplayMetrics();
		    display.getMetrics(dm);
		    // The metrics actually used are the resources' metrics, which replace those just read
		    // from the display.
		    dm = getResources().getDisplayMetrics();
		    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		    double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		    if (screenInches >= 6) {
		     // 大于6尺寸且屏幕布局为large及以上则为Pad
		     if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
		      return true;
		     }
		    }
		    return false;
		   }

	  /**
	   * Static, so the armed state is shared by every EBookPage instance until the timer resets
	   * it.
	   */
	  private static Boolean isExit = false;
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
          // The method returns false for every key, so no key event is marked as handled here.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
              exitBy2Click(); // 调用双击退出函数
          }
          return false;
      }
      /**
       * 双击退出函数
       */

      private void exitBy2Click() {
          // The first back press arms isExit and schedules a task that disarms it after 2000 ms; a
          // second press while it is armed finishes the activity.
          final Timer tExit;
          if (isExit == false) {
              isExit = true; // 准备退出
              Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
              tExit = new Timer();
              tExit.schedule(new TimerTask() {
                  @Override
                  public void run() {
                      isExit = false; // 取消退出
                      // Cancelling the timer from its own task ends the timer's thread after this
                      // single run.
                      tExit.cancel();
                  }
              }, 2000); // 2秒内没有再次按下返回键则取消退出

          } else {
              
        	  // Only this activity is finished; isExit stays true until the pending task clears
        	  // it.
        	  finish();
            
          }
      }
}
