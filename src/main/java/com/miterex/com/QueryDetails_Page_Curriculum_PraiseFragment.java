/*
 * Shows a course's flower count, an optional introduction and a rating bar for sending flowers.
 * initView asks for the current count. Choosing stars stores the number to send and reveals the
 * send button, whose click sends the flowers. Both requests go through GetFlowerSum, which runs on
 * a new thread and posts UI work to a main-looper MessageHandler; on success it writes the
 * returned value as the count.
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
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程赞
 *
 */
public class QueryDetails_Page_Curriculum_PraiseFragment extends Fragment implements RatingBar.OnRatingBarChangeListener , View.OnClickListener  {
	private View contentView;
	private String name;
	private String value;
	private int id;//courseID
	/**
	 * Whole stars chosen on the rating bar. It stays 0 until the user picks, and 0 blocks sending.
	 */
	private int ratsum = 0;
	private TextView introduction_text ,text_flower_sum;
	private RatingBar flower_ratingbar;
	private Button btn_toflower;
	private Handler messageHandler;
	/** 创建一个Fragment的实例的方法*/
	public static QueryDetails_Page_Curriculum_PraiseFragment newInstance(String name, String value , int id) {
		// Stores name, value and course id as arguments for onCreateView to read back.
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("value", value);
		bundle.putInt("id",  id);
		QueryDetails_Page_Curriculum_PraiseFragment fragment=new QueryDetails_Page_Curriculum_PraiseFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			name = getArguments().getString("name");
			value = getArguments().getString("value");
			id = getArguments().getInt("id");
		}
		 // Created before initView so the count request started there can post its result.
		 messageHandler = new MessageHandler(Looper.getMainLooper());
		contentView=inflater.inflate(R.layout.query_details_view_praise, null);
		initView();
		return contentView;
	}
	
	
	private void initView() {
		introduction_text = (TextView) contentView.findViewById(R.id.introduction_text);
		text_flower_sum = (TextView) contentView.findViewById(R.id.text_flower_sum);
		flower_ratingbar = (RatingBar) contentView.findViewById(R.id.flower_ratingbar);
		btn_toflower = (Button) contentView.findViewById(R.id.btn_toflower);
		flower_ratingbar.setOnRatingBarChangeListener(this);
		btn_toflower.setOnClickListener(this);
		
		// Only the introduction tab shows text, which is the value argument indented by two tabs.
		if (name.equals("内容简介")) {
			introduction_text.setVisibility(View.VISIBLE);
			introduction_text.setText("\t\t"+value);
		}
		//获取鲜花个数量
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("courseId", id);
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		GetFlowerSum(map,"GetFlowerByCourseId");
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.flower_ratingbar:
			// The cast drops any fraction; for example, a rating of 2.5 gives 2.
			ratsum = (int) ratingBar.getRating();
			btn_toflower.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}
	//送花
	@Override
	public void onClick(View v) {
		// Sending needs at least one star; with none, nothing is sent and the user is asked to
		// choose flowers.
		switch (v.getId()) {
		case R.id.btn_toflower:
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("flowerCount", ratsum);
			map.put("courseId", id);
			map.put("UserID", MainPage.loginData.getId());
			map.put("UserToKen", MainPage.userToken);
			
			if (ratsum > 0) {
				GetFlowerSum(map,"GetCommentSendFlowers");
			}else {
				Toast.makeText(getActivity(), "请选择鲜花", Toast.LENGTH_SHORT).show();
			}
			
		break;

		default:
			break;
		}
		
	}
	/**
	 * methodName picks the server call: GetFlowerByCourseId reads the count and
	 * GetCommentSendFlowers sends flowers. Both share one callback that shows the result as the
	 * count, and only sending adds a success toast.
	 */
	private void GetFlowerSum(final Map<String, Object> map, final String methodName){
		new Thread(){
			public void run() {
				DataGeterImpl impl = new DataGeterImpl(); 
				//接口
				impl.GetFlowerByCourse(methodName, map,getActivity(), new GetDataBackcall() {
					
					@Override
					public void errorBackcall(Object option) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// Shows the server's error text on the main thread.
								Toast.makeText(getActivity(), option.toString(), Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@Override
					public void backcall(final Object option) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								text_flower_sum.setText("鲜花数:\t"+String.valueOf(option));
								if (methodName.equals("GetCommentSendFlowers")) {
									Toast.makeText(getActivity(), "送花成功!", Toast.LENGTH_SHORT).show();
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				});
			};
		}.start();
	}
}
