/*
 * Shows every download record from MultiDownLoadDataDao and keeps the rows current with live
 * progress. The adapter is created in onCreate before onResume fills it. Each onResume reloads the
 * records and reattaches the adapter. After creation the activity registers itself with
 * DownloadManager, and updateDownState forwards each reported state and byte count to the adapter.
 */
package com.miterex.com.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.com.R;
import com.miterex.com.adapter.MultiDownLoadAdapter;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.model.DownloadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载界面
 */
public class MulitiDownLoadActivity extends Activity implements
		DownloadManager.DownStateListener {
	private ListView lv_list;
	private MultiDownLoadAdapter adapter;

	private Button view_exit;
	private TextView apptitle;
	private MultiDownLoadDataDao dao;
	private List<DownloadModel> downloads;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dowunloadview);
		initViews();

		adapter = new MultiDownLoadAdapter(this);

	}

	private void initViews() {

		lv_list = (ListView) findViewById(R.id.listview);
		view_exit = (Button) findViewById(R.id.view_exit);
		apptitle = (TextView) findViewById(R.id.apptitle);
		apptitle.setText("我的下载");


		downloads = new ArrayList<>();
		view_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Creates a new DAO and reads a fresh list on each call, so the rows show the progress last
	 * saved to the database.
	 */
	private void initDatas() {

		dao = new MultiDownLoadDataDao(this);

		downloads = dao.fulfillFile();

		adapter.setData(downloads);

		lv_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		DownloadManager.getInstance().registerDownStateListener(this);

	}


	@Override
	public void updateDownState(String bid, int state, long loadSize, long
			totalSize, String msg) {

		// The adapter matches the row by bid and applies the state, loaded and total sizes, and
		// message.
		if (adapter != null)
			adapter.updateDownStateUI(bid, state,loadSize, totalSize, msg);

	}
}
