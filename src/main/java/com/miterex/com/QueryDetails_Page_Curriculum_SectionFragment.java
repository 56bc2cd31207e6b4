/*
 * Shows the courseware list for a course's section tab. onCreateView reads name, value and course
 * id from the arguments, and initView loads the list only when the tab name is "章节". The request
 * runs on a new thread. On success, a new adapter over the returned list is set on the ListView
 * through a main-looper MessageHandler.
 */
package com.miterex.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.miterex.com.adapter.QueryDetails_ListView_Adapter;
import com.miterex.com.data.QueryDetails_CoursewareList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程章节
 * 
 */
public class QueryDetails_Page_Curriculum_SectionFragment extends Fragment  {
	private View contentView;
	private String name;
	private String value;
	private int id;//courseID
	private Handler messageHandler;
	private List<QueryDetails_CoursewareList_Data> coursewareList_Datas;
	private ListView listview;
	private QueryDetails_ListView_Adapter adapter;
	
	/** 创建一个Fragment的实例的方法 */
	public static QueryDetails_Page_Curriculum_SectionFragment newInstance(
			String name, String value, int id) {
		// The arguments are read back in onCreateView: name decides whether the list loads, and
		// value is sent as MenuCode.
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("value", value);
		bundle.putInt("id", id);
		QueryDetails_Page_Curriculum_SectionFragment fragment = new QueryDetails_Page_Curriculum_SectionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			name = getArguments().getString("name");
			value = getArguments().getString("value");
			id = getArguments().getInt("id");
		}
		messageHandler = new MessageHandler(Looper.getMainLooper());
		contentView = inflater.inflate(
				R.layout.query_details_view_listview, null);
		initView();
		return contentView;
	}

	void initView() {
		listview = (ListView) contentView.findViewById(R.id.listview);
		listview.setDivider(null);
		listview.setVerticalScrollBarEnabled(true);
		// Any other tab name leaves the list empty.
		if(name.equals("章节"))
		{
			//课件列表
			CourseWareList();
		}
		
	}
	/***
	 * 列表化页面课件列表
	 */
	public void CourseWareList() {
		// Builds the request on the worker thread, reading the id and value fields set in
		// onCreateView, which therefore has to run first.
		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				// Both discipline IDs are sent as 0, so the course id and MenuCode select the
				// list.
				map.put("DisciplineFatherID", 0);
				map.put("DisciplineSubID", 0);
				map.put("CourseId", id);
				map.put("MenuCode",value);
				map.put("UserID", MainPage.loginData.getId());
				map.put("UserToKen", MainPage.userToken);
				DataGeterImpl impl = new DataGeterImpl();
				// 接口
				impl.CourseWareListData("CourseWareList", map, getActivity(),new GetDataBackcall() {
							// 错误
							@Override
							public void errorBackcall(final Object option) {
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										Toast.makeText(getActivity(),
												option.toString(),
												Toast.LENGTH_SHORT).show();
									}
								};
								messageHandler.sendMessage(message);
							}

							// 成功
							@SuppressWarnings("unchecked")
							@Override
							public void backcall(final Object option) {
								// The list is the first element of the Object array. It is stored
								// on the callback's thread and read later by the posted mission on
								// the main thread.
								coursewareList_Datas = (List<QueryDetails_CoursewareList_Data>) ((Object[]) option)[0];
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										// A new adapter is built for each response and replaces
										// any earlier one on the list.
										adapter = new QueryDetails_ListView_Adapter(
												getActivity(),coursewareList_Datas);	
										listview.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
								};
								messageHandler.sendMessage(message);
							}
						});
			};
		}.start();

	}
}
