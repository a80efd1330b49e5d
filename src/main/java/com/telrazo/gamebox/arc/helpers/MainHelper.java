/*
 * Static helpers: reading the current screen orientation, and copying the shared run files into
 * the app's run folder.
 */
package com.telrazo.gamebox.arc.helpers;

import android.content.Context;
import android.util.Log;

import com.telrazo.common.FileAndDirectory;
import com.telrazo.gamebox.version.LocalFileSyncer;

import java.io.File;

public class MainHelper {

	/**
	 * 当前屏幕方向, Configuration.ORIENTATION_*
	 */
	public static int getscrOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * 拷贝最新的文件: 把SD卡共享目录的运行文件同步到应用实际运行目录。
	 * 不覆盖时, 运行目录已有版本信息文件就不再拷贝。失败只记录, 不影响启动。
	 */
	public static void copyFiles(Context context, boolean 是否覆盖) {
		// The version info file in the run folder marks a finished copy; while it exists, nothing
		// is copied unless 是否覆盖 is true.
		File 版本信息文件 = new File(FileAndDirectory.获取应用实际运行目录(context) + File.separator + FileAndDirectory.共享文件子目录
				+ File.separator + FileAndDirectory.当前版本信息文件名称);
		if (!是否覆盖 && 版本信息文件.exists())
			return;
		try {
			// Any exception is logged and swallowed, so startup goes on.
			LocalFileSyncer.同步运行(context);
		} catch (Exception e) {
			Log.e("拷贝最新的文件", "失败: " + e);
		}
	}
}
