/*
 * Shows a course's comments and lets the user post one, in a pull-down list whose adapter is built
 * over the objects list. Each request runs on a new thread through DataGeterImpl. Each callback
 * wraps its list and view work in a MessageHandler.HandlerMission and sends it to a main-looper
 * handler, so that work runs on the main thread. The first load, pull-to-refresh and posting all
 * go through GetComentPageData, which merges the newest results into the top of the list. Loading
 * more goes through loadMoreData, which appends the next page and tracks pageNo.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miterex.com.adapter.QueryDetails_Page_Curriculum_CommentFragment_Adapter;
import com.miterex.com.data.CommentlistData;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.listview.PullDownView;
import com.miterex.com.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程评论
 * 
 */
public class QueryDetails_Page_Curriculum_CommentFragment extends Fragment implements View.OnClickListener,PullDownView.OnPullDownListener{
	private View contentView;
	private Handler messageHandler;
	private ListView listView;
	private PullDownView mPullDownView;
	/**
	 * Rows shown by the adapter. Every merge or append edits this list in place, so the adapter
	 * sees the change once notifyDataSetChanged is called.
	 */
	private List<CommentlistData> objects = new ArrayList<CommentlistData>();
	private QueryDetails_Page_Curriculum_CommentFragment_Adapter adapter;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ProgressBar sub_bar_id;//加载数据的圆圈图标
	/**
	 * Last page asked for by loadMoreData. It starts at 1 because the first load fetches page 1,
	 * and it is stepped back after a failed load.
	 */
	private int pageNo = 1;  //第几页
	private boolean next = true;
	private boolean isStatus = true;
	private boolean isFirstOpen = false;
	/**
	 * Error text from the last failed request, read later by the mission that shows the toast on
	 * the main thread.
	 */
	private String msg;
	/**
	 * Last list returned by the server, replaced on each successful response.
	 */
	private List<CommentlistData> obj = new ArrayList<CommentlistData>();
	private RelativeLayout comment_layout; 
	private EditText comment_edit_context;
	private Button comment_btn;
	private HomeSub_CourseList_Data courseList_Data;
	
	/** 创建一个Fragment的实例的方法*/
		public static QueryDetails_Page_Curriculum_CommentFragment newInstance(HomeSub_CourseList_Data courseList_Data) {
			// Puts the course into the arguments for onCreateView to read back; initView needs it
			// for every request, so the fragment has to be made through this method.
			Bundle bundle = new Bundle();
			bundle.putSerializable("courseList_Data", courseList_Data);
			QueryDetails_Page_Curriculum_CommentFragment fragment=new QueryDetails_Page_Curriculum_CommentFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (getArguments() != null) {
				courseList_Data = (HomeSub_CourseList_Data) getArguments().getSerializable("courseList_Data");
			}
			contentView=inflater.inflate(R.layout.home_sub_page_view, null);
			initView(contentView);
			return contentView;
		}
		private void initView(View contentView) {
			// Created before the first request below starts, so every callback can send its
			// mission to it.
			messageHandler = new MessageHandler(Looper.getMainLooper());
			mPullDownView = (PullDownView) contentView.findViewById(R.id.pull_down_view);
			comment_layout = (RelativeLayout) contentView.findViewById(R.id.comment_layout);
			comment_edit_context = (EditText) contentView.findViewById(R.id.comment_edit_context);
			comment_btn = (Button) contentView.findViewById(R.id.comment_btn);
			
			// The comment input row is shown on this screen, and clicks on its send button go to
			// onClick.
			comment_layout.setVisibility(View.VISIBLE);
			comment_btn.setOnClickListener(this);
			
			listView = mPullDownView.getListView();
			listView.setDivider(null);
			listView.setVerticalScrollBarEnabled(true);
			sub_bar_id = (ProgressBar) contentView.findViewById(R.id.loading_home);
			adapter = new QueryDetails_Page_Curriculum_CommentFragment_Adapter(getActivity(), objects);
			listView.setAdapter(adapter);
			//设置自动加载 ture：是 
			mPullDownView.enableAutoFetchMore(false, 1);
			// The footer starts hidden and is shown only after a full page of 10 arrives, while
			// the header is available for pull-to-refresh.
			mPullDownView.setShowHeader();
			mPullDownView.setHideFooter();
			mPullDownView.setOnPullDownListener(this);
			//获取评论列表信息
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PageSize", 10);
			map.put("PageNo", 1);
			map.put("courseId", courseList_Data.getId());
			map.put("UserID", MainPage.loginData.getId());
			map.put("UserToKen", MainPage.userToken);
			// Because objects is still empty, the first result takes the merge's last branch and
			// fills the list.
			GetComentPageData(0,"GetComentPageInfo", map);
			
		}
		
		
		//评论列表
		private void GetComentPageData(final int index , final String mothedName , final Map<String, Object> map){
			// Runs the request off the main thread. The callbacks only build a mission and send
			// it, leaving list and view changes to messageHandler.
			new Thread() {
				public void run() {
					DataGeterImpl daImpl = new DataGeterImpl();
					//调接口
					daImpl.GetComentPageData(mothedName, map,getActivity(), new GetDataBackcall() {
						
						@Override
						public void backcall(final Object option) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// The server result is an Object array whose first element is
									// the comment list.
									obj = (List<CommentlistData>) ((Object[])option)[0];
									//如果等于10则显示下拉条
									if(obj.size() == 10){
										// A full page of 10 means more may follow, so the footer
										// for loading more is shown.
										mPullDownView.setFragmentShowFooter();
									}
									//根据ID比较搜索出来的， 
									if (obj.size() == 1  && objects.size() > 0) {
										if (obj.get(0).getId() !=  objects.get(0).getId()) {
											 //直接从第一行开始添加
											for (CommentlistData commentlistData : obj) {
												objects.add(0, commentlistData);
											}
										}
									}else if (objects.size() > 0 && obj.size() > 0) {
										MyLog.d("obj.get(0) = "+obj.get(0).toString());
										MyLog.d("objects.get(0) ="+objects.get(0));
										if (obj.get(0).getId() !=  objects.get(0).getId()) {
											 //只在第一行前添加比已显示的第一条新的评论
											int n = 0;
											// Counts the fetched comments that come before the
											// current first row. For example, rows starting with
											// id 7 and a fetch of ids 9, 8, 7, 6 give n = 2, so 9
											// and 8 go above 7. If no id matches, n equals
											// obj.size() and the whole page is inserted.
											while (n < obj.size() && obj.get(n).getId() != objects.get(0).getId()) {
												n++;
											}
											objects.addAll(0, obj.subList(0, n));
										}else {
											//直接不更新UI
											MyLog.d("-------不更新--------");
										}
									}else {
										//加载所有数据
										objects.clear();
										// This branch is reached when nothing is shown yet or when
										// the response is empty, so an empty response also empties
										// the list.
										objects.addAll(obj);
									}
									adapter.notifyDataSetChanged();
									// Hides the loading spinner once a result has been applied.
									sub_bar_id.setVisibility(View.GONE);
								}
							};
							messageHandler.sendMessage(message);
						}
						
						@Override
						public void errorBackcall(Object option) {
							// Stored in the field so the mission can read it on the main thread.
							msg = option.toString();	
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									if (obj.size() < 1) {
										if (msg.equals("")) {
											
										}
									}
									// The screen may have been left while the request ran.
									if (getActivity() != null) {
										Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
									}
								}
							};
							messageHandler.sendMessage(message);
						}
					});
				}
			}.start();
		}
		
		/**
		 * Fetches the next page and appends it below the shown rows. pageNo is raised before the
		 * request and lowered on failure, so repeated failures keep asking for the same page.
		 */
		private void loadMoreData() {
			new Thread() {
				public void run() {
					isStatus = false ;
					pageNo = pageNo+1;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PageSize", 10);
					map.put("PageNo", pageNo);
					map.put("courseId", courseList_Data.getId());
					map.put("UserID", MainPage.loginData.getId());
					map.put("UserToKen", MainPage.userToken);
					DataGeterImpl impl = new DataGeterImpl();
					// 调取接口
					impl.GetComentPageData("GetComentPageInfo", map, getActivity(),
							new GetDataBackcall() {
								@Override
								public void backcall(final Object option) {
									// 回调，当接口返回的时候调用。
									mPullDownView.RefreshComplete();
									// RefreshComplete above runs directly on the callback's
									// thread, before the append is posted.
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											// Appended in server order below the existing rows.
											obj = (List<CommentlistData>) ((Object[]) option)[0];	
											objects.addAll(obj);
											adapter.notifyDataSetChanged();
											// A page shorter than 10 means the last page was
											// reached, so the footer is hidden and next is
											// cleared.
											if(obj.size() < 10){
												mPullDownView.setHideFooter2();
												next = false;
											}
										}
									};
									messageHandler.sendMessage(message);
								}

								@Override
								public void errorBackcall(Object option) {
									mPullDownView.RefreshComplete();
									// The failed page is asked for again by the next load.
									pageNo = pageNo-1;
									// Kept in the field for the mission that shows it.
									msg = option.toString();
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											if (obj.size() < 1) {
												if (msg.equals("")) {
												}
											}
											if (getActivity() != null) {
												Toast.makeText(getActivity(), msg,
														Toast.LENGTH_SHORT).show();
											}
										}
									};
									messageHandler.sendMessage(message);
								}
							});
					// Set back once the request call returns on this thread.
					isStatus = true;
				}
			}.start();
		}
		/**
		 * Posting sends the text with PageSize 1 down the same request and merge path as loading.
		 * The single comment returned is then placed at the top by the one-item branch.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_btn:
				//编辑内容
				String context = comment_edit_context.getText().toString();
				if (context != null && !context.equals("")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PageSize", 1);
					map.put("PageNo", 1);
					map.put("comment", context);
					map.put("courseId", courseList_Data.getId());
					map.put("UserID", MainPage.loginData.getId());
					map.put("UserToKen", MainPage.userToken);
					GetComentPageData(0,"GetCommentByStrWherePageInfo", map);
					// Cleared as soon as the request thread starts, without waiting for the
					// result.
					comment_edit_context.setText("");
				}else {
					// Empty text sends nothing and only prompts the user.
					Toast.makeText(getActivity(), "请填写评论", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
			
		}
		
		
		
		
		/**
		 * After a 2-second pause, fetches page 1 again. The merge then prepends only comments
		 * newer than the current first row, and pageNo is left unchanged.
		 */
		@Override
		public void onRefresh() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("PageSize", 10);
					map.put("PageNo", 1);
					map.put("courseId", courseList_Data.getId());
					map.put("UserID", MainPage.loginData.getId());
					map.put("UserToKen", MainPage.userToken);
					GetComentPageData(0,"GetComentPageInfo", map);
					
					// GetComentPageData starts its own thread and returns at once, so the refresh
					// indicator ends before the response is merged.
					mPullDownView.RefreshComplete();
				}
			}).start();	
		}
		
		/**
		 * After a 2-second pause, starts loadMoreData, which also returns at once. It then tells
		 * the list the fetch is done and sends WHAT_DID_MORE so the adapter is notified.
		 */
		@Override
		public void onMore() {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					 loadMoreData();
					 mPullDownView.notifyDidMore();
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = "After more " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}).start();
		}
		
		/**
		 * Built with the no-argument constructor, so it handles messages on the looper of the
		 * thread that constructs the fragment. WHAT_DID_MORE is the only code sent to it in this
		 * class.
		 */
		@SuppressLint("HandlerLeak") private Handler mUIHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					if (msg.obj != null) {
						List<String> strings = (List) msg.obj;
						if (!strings.isEmpty()) {// 判断请求到的数据是否为空
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case WHAT_DID_REFRESH: {
					String obj = (String) msg.obj;
					adapter.notifyDataSetChanged();}
					break;
				case WHAT_DID_MORE:
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		
}
