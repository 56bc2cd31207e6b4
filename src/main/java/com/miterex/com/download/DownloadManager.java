package com.miterex.com.download;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.miterex.com.model.DownloadModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载的管理者，单例模式
 */
public class DownloadManager {
	
	//接口，回调该接口的方法，将下载状态的信息传递过去
	public interface DownStateListener {
		void updateDownState(String bookDownKey, int state, long dRate,long dProgress, String urlString);
	}
	
	private String Tag = "DownloadManager--------->";
	//定义一个该类对象
	private static DownloadManager mInstance;
	/**
	 * Tasks are keyed by the model's name, so two models with the same name count as one task.
	 */
	public Hashtable<String, DownloadTask> mDownLoadTaskMap = new Hashtable<String, DownloadTask>();
	//定义一个回调状态的集合，实现该接口的方法。
	private List<DownStateListener> mDownStateListenerList = new ArrayList<DownStateListener>();
	public static final int MAX_THREAD_SIZE = 3;
	/**
	 * At most three tasks run at once. Further tasks wait in the pool's queue.
	 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_SIZE);//声明一个线程池
	private WeakReference<Activity> context;
	
	/**@描述 调用构造方法
	*/
	private DownloadManager() {
	}

	/**@描述 该类对象的实例方法，单例模式 @return
	*/ 
	public static synchronized DownloadManager getInstance() {
		if (mInstance == null)
			mInstance = new DownloadManager();
		return mInstance;
	}

	/**@描述 添加下载任务 @param downloadModel，需要添加下载的对象
	*/
	 public void addDownTask(DownloadModel downloadModel,Context mContext){
		 // mContext must be an Activity, or this cast throws ClassCastException. It is kept, weakly
		 // so that a closed screen can go, for the toast in removeDownLoadTask.
		 this.context = new WeakReference<Activity>((Activity)mContext);
		 //判断集合里面是否已经有该任务
		 if (!(mDownLoadTaskMap.containsKey(downloadModel.getName()))) {
			 //添加到下载的集合中
			 DownloadTask downloadTask = new DownloadTask(downloadModel,mContext);
			 mDownLoadTaskMap.put(downloadModel.getName(), downloadTask);
			 downloadTask.setStatus(DownLoadConstants.STATE_READY);
			 //通知调用者UI更新，该文件准备下载
			 notifyDownLoadState(downloadModel.getName(),
					 DownLoadConstants.STATE_READY,
					 downloadModel.getFileSize(),
					 downloadModel.getTotalSize(),
					 null);
			 //将该任务交给线程池处理
			 mThreadPool.execute(downloadTask);
		}
	 }
	 
	 /**@描述 判断任务是否需要 
	 */
	public boolean isNeedDownLoad(DownloadModel downloadModel){
		 return !mDownLoadTaskMap.containsKey(downloadModel.getName());
	 }
		
	/**
	 * @描述 删除下载任务
	 * @param delFile
	 * 						true：先删除集合中的，再删除硬盘中的
	 * @param bookDownKey，下载任务的key
	 * @param filePath
	 * 						下载文件的位置+文件名+文件后缀
	 * @param fileName
	 * 						下载文件名+文件后缀
	 */
	public synchronized void removeDownLoadTask(boolean delFile,String bookDownKey, String filePath, final String fileName) {
		//将集合中的移除，并且获取该任务
		DownloadTask task = mDownLoadTaskMap.remove(bookDownKey);
		if (task != null) {
			//将任务的下载状态设置为0，强制停止该任务的下载
			task.setStatus(DownLoadConstants.STATE_NONE);
			task.setForceStopRunable(true);
		}
		if (delFile) {//是否删除硬盘中的文件
			try {
				// Waits 200 ms after signalling the stop before touching the file on disk.
				Thread.sleep(200);
				// fileName is resolved under DOWNLOADFILE_PATH. filePath is not read here.
				File desFile = new File(new File(DownLoadConstants.DOWNLOADFILE_PATH), fileName);
				if (desFile.exists()) {
					desFile.delete();//删除文件
					// Uses the Activity from the most recent addDownTask. The toast appears only
					// if the file existed and that Activity is still there.
					final Activity act = context.get();
					if (act != null)
						act.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(act, "文件已经删除！", Toast.LENGTH_SHORT).show();
							}
						});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**@描述 将下载的状态，注册到回调集合中去 @param DownStateListener
	*/
	public synchronized void registerDownStateListener(DownStateListener listener) {
		// The same listener is never added twice.
		if (!mDownStateListenerList.contains(listener)) {
			mDownStateListenerList.add(listener);
		}
	}

	/**@描述 将下载的状态，从的回调集合中移除 @param DownStateListener
	*/
	public synchronized void unRegisterDownStateListener(DownStateListener listener) {
		mDownStateListenerList.remove(listener);
	}

	/**@描述 回调下载状态 @param bookDownKey，任务的id @param state ，下载的状态 @param loadSize，下载的数据量
	 * @param totalSize，文件的总大小 @param msg
	*/
	public synchronized void notifyDownLoadState(String bookDownKey, int state, long loadSize, long totalSize,
			String msg) {
		// Listeners run on the caller's thread while this manager's lock is held; registering and
		// unregistering take the same lock, so the list does not change under this walk.
		for (DownStateListener downStateListener : mDownStateListenerList) {
			if (downStateListener != null) {
				downStateListener.updateDownState(bookDownKey, state, loadSize, totalSize, msg);
			}
		}
	}

}
