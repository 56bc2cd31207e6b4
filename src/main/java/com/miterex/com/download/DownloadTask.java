package com.miterex.com.download;

import android.content.Context;

import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.util.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载任务
 */
public class DownloadTask implements Runnable {

	private static final String DOWNLOAD_FAIL = "下载失败";
	private String Tag="DownloadTask--------->";
	private int status;
	private boolean isForceStopRunable = false;
    private  DownloadModel downloadModel;
	private MultiDownLoadDataDao dao;
	private Context context;

    public DownloadTask(DownloadModel dowloadModel, Context context) {
        this.downloadModel = dowloadModel;
        this.context=context;
		this.dao = new MultiDownLoadDataDao(context);
    }

	/**
	 * 是否强制关闭任务
	 */
	public boolean isForceStopRunable() {
		return isForceStopRunable;
	}

	/**
	 * 设置结束下载任务
	 */
	public void setForceStopRunable(boolean isForceStopRunable) {
		this.isForceStopRunable = isForceStopRunable;
	}

	public void setStatus(int status){
		this.status=status;
	}
    /**
     * 下载结束后 要remove自己
     */
    private void removeDownLoad() {
        DownloadManager.getInstance().mDownLoadTaskMap.remove(downloadModel
				.getName());
    }

    @Override
    public void run() {
		downLoad();
		// Removal from the manager's map runs on every path, including the early return.
		removeDownLoad();
    }

    /**
     * 下载
     */
	private void downLoad() {

		// STATE_FINISH is the value this task stores on completion, so an already finished file is
		// skipped. A task the manager no longer holds (removed before it ran) is skipped too.
		if (downloadModel.getState()==DownLoadConstants.STATE_FINISH||DownloadManager.getInstance().
				mDownLoadTaskMap.get(downloadModel.getName())!=this)
			return;

		downloadModel.setState(DownLoadConstants.STATE_DOWNLOADING);
		dao.updateFile(downloadModel);
		DownloadManager.getInstance().notifyDownLoadState(downloadModel.getName
				(), DownLoadConstants.STATE_DOWNLOADING,downloadModel.
				getFileSize(),
				downloadModel.getTotalSize(), null);

		// The stored byte count is the resume point. It feeds both the Range header and the file
		// seek, so those two always agree, unless the server sends the whole file (below).
		long downloadedSize = downloadModel.getFileSize();
        RandomAccessFile downLoadFile = null;
        InputStream inPutStream = null;
		DefaultHttpClient httpClient = null;
		MyLog.d("url",downloadModel.getNetUrl());
		try {
			httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet( downloadModel.getNetUrl());
			// The Range header asks only for the bytes after the ones already saved. The reported
			// content length of a 206 reply is therefore the remaining part, not the whole file.
			httpGet.setHeader("Range", "bytes=" + downloadedSize + "-");
			HttpResponse response = httpClient.execute(httpGet);

			long totalSize =
                    response.getEntity().getContentLength();
			int code = response.getStatusLine().getStatusCode();
            // Any 2xx code, or exactly 300, is accepted. A length of 0 or -1 (unknown) goes to the
            // failure branch.
            if (code >= 200 && code <= 300 && totalSize>0) {


                inPutStream = response.getEntity().getContent();
                // Only a 206 reply holds the rest; any other ignored the Range header and holds the
                // whole file, which is then written from the start.
                if (code != 206) {
                    downloadedSize = 0;
                    downloadModel.setFileSize(0);
                }
                // Example: 300 bytes saved and 700 returned gives a total of 1000.
                totalSize = downloadedSize + totalSize;
                downloadModel.setTotalSize(totalSize);
                byte[] buffer = new byte[2048];
                int length = -1;

				File saveFile = new File(DownLoadConstants.DOWNLOADFILE_PATH, downloadModel.getName
						());
                downLoadFile = new RandomAccessFile(saveFile, "rwd");
                // "rwd" writes content synchronously. Seeking to the saved count makes the resumed
                // bytes follow the existing ones.
                downLoadFile.seek(downloadedSize);

				// Reading stops once the expected total is reached, even if the stream has more.
				while ((downloadModel.getFileSize() < downloadModel
						.getTotalSize())
						&& (length = inPutStream
								.read(buffer, 0, buffer.length)) != -1) {

					// The stop flag is checked only after a chunk has been read. That chunk is
					// dropped, not written.
					if (isForceStopRunable) {//强制停止本任务
						setStatus(DownLoadConstants.STATE_ERROR);
						DownloadManager.getInstance().notifyDownLoadState
								(downloadModel.getName(), DownLoadConstants.STATE_ERROR,downloadModel.
								getFileSize(),
								downloadModel.getTotalSize(), DOWNLOAD_FAIL);
						DownloadManager.getInstance().removeDownLoadTask(false,
								downloadModel.getName(), null, downloadModel.getName
										());
                        break;
                    } else {//未满足停止的条件  更新UI
                        downLoadFile.write(buffer, 0, length);
						downloadedSize=downloadedSize + length;
						downloadModel.setFileSize( downloadedSize);
						// Progress is saved after every chunk of up to 2048 bytes, so a later run
						// resumes from the last written byte.
						dao.updateFile(downloadModel);
						DownloadManager.getInstance().notifyDownLoadState
								(downloadModel.getName(), DownLoadConstants.STATE_DOWNLOADING,downloadModel.
								getFileSize(),	downloadModel.getTotalSize
								(), null);
					}

				}

				if (isForceStopRunable) {
					httpGet.abort();
					httpClient.getConnectionManager().shutdown();
				}

				// setStatus only changes this task's field. Only a full byte count moves the model
				// to STATE_FINISH; a short count reports STATE_ERROR and leaves STATE_DOWNLOADING in
				// the database for resuming.
				if (downloadModel.getState()==DownLoadConstants.STATE_DOWNLOADING) {


					if (downloadModel.getFileSize() < downloadModel.getTotalSize()) {
						setStatus(DownLoadConstants.STATE_ERROR);
						DownloadManager.getInstance().notifyDownLoadState(downloadModel.getName(),DownLoadConstants.STATE_ERROR
								,downloadModel.getFileSize(),	downloadModel.getTotalSize
								(), null);
						MyLog.d("error","下载到" + downloadModel.getFileSize() * 1.0f /
								downloadModel.getTotalSize() + "中断");
					} else {

						setStatus(DownLoadConstants.STATE_FINISH);
						downloadModel.setState(DownLoadConstants.STATE_FINISH);
						dao.updateFile(downloadModel);
						DownloadManager.getInstance().notifyDownLoadState
								(downloadModel.getName(), DownLoadConstants.STATE_FINISH,downloadModel.
								getFileSize(),	downloadModel.getTotalSize
								(), null);

					}

				}
			} else {
				setStatus(DownLoadConstants.STATE_ERROR);
				MyLog.d("error","server error, statusCode=" + response
                        .getStatusLine().getStatusCode()+"---downloadedSize:"+downloadedSize+"----totalSize:"+totalSize);
				DownloadManager.getInstance().notifyDownLoadState(
						downloadModel.getName(), DownLoadConstants.STATE_ERROR, downloadModel
								.getFileSize(), downloadModel.getTotalSize(),
						null);
				DownloadManager.getInstance().removeDownLoadTask(false,
						downloadModel.getName(), null, downloadModel.getName
								());
			}
		} catch (Exception e) {
			e.printStackTrace();
			setStatus(DownLoadConstants.STATE_ERROR);
			DownloadManager.getInstance().removeDownLoadTask(false,
					downloadModel.getName(), null, downloadModel.getName
							());
			DownloadManager.getInstance().notifyDownLoadState
					(downloadModel.getName(), DownLoadConstants.STATE_ERROR,downloadModel.
					getFileSize(),
					downloadModel.getTotalSize(), null);

        } finally {
            try {
				if (downLoadFile != null)
					downLoadFile.close();
				if (inPutStream != null)
					inPutStream.close();
            } catch (IOException e) {
            }
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

    }

}
