/*
 * Runs tasks on the Looper's thread by calling exec() on the HandlerMission that each Message
 * carries in its obj field.
 */
package com.miterex.com.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {

	public MessageHandler() {
	}

	public MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		HandlerMission mission = (HandlerMission) msg.obj;
		mission.exec();
	}
	/*
	 * 接口方法；重写方法提交任务；
	 */
	public interface HandlerMission {
		public void exec();
	}
}
