/*
 * A started service that copies logcat output, with time stamps, into a log file under the shared
 * folder for as long as it runs. A worker thread started in onCreate appends to the file;
 * onDestroy kills the logcat process, which ends the stream and lets the thread close the file.
 * Binding is not supported.
 */
package com.telrazo.gamebox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 日志服务: 在自己的线程里读系统日志(logcat), 追加到共享目录下的日志文件
 */
public class LogService extends Service {

	/**
	 * Assigned on the worker thread and read in onDestroy.
	 */
	Process 日志进程;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			public void run() {
				记录日志();
			}
		}).start();
	}

	public void onDestroy() {
		if (日志进程 != null)
			日志进程.destroy();
		super.onDestroy();
	}

	private void 记录日志() {
		File 文件 = new File(FileAndDirectory.获取SD卡共享文件目录() + File.separator + "log" + File.separator + "gamebox.log");
		文件.getParentFile().mkdirs();
		// true opens the file for appending, so each start keeps the earlier logs.
		try (FileOutputStream 输出 = new FileOutputStream(文件, true)) {
			try {
				日志进程 = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			} catch (IOException e) {
				// 没有系统日志程序时记下原因, 服务照常运行
				输出.write(("无法启动logcat: " + e.getMessage() + "\n").getBytes("utf-8"));
				return;
			}
			InputStream 输入 = 日志进程.getInputStream();
			byte[] 缓存 = new byte[4096];
			// read returns -1 at the end of the stream, which comes when the process ends or is
			// destroyed; the > 0 test also stops on a zero-length read.
			for (int c; (c = 输入.read(缓存)) > 0;) {
				输出.write(缓存, 0, c);
				输出.flush();
			}
		} catch (IOException e) {
			Log.e("LogService", "写日志失败: " + e);
		}
	}
}
