/*
 * Syncs bundled shared files from the app's assets to a sharedFiles folder on the SD card, then
 * syncs the runnable subset from there into the app's run directory. Each location becomes a
 * VersionInfoManager over a map keyed by paths relative to its sharedFiles root.
 * higherVersionOverwriteSyncStrategy then copies newer provider files into the caller. 同步运行 opens
 * the SD version files, so it needs 同步共享 to have filled that folder first.
 */
package com.telrazo.gamebox.version;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class LocalFileSyncer {

	/** sharedFiles目录中的文件集合 */
	private static VersionInfoManager sharedFileSet;


	/**
	 * Reports only whether the sharedFiles folder exists under the SD shared directory; its
	 * contents are not checked.
	 */
	public static boolean 共享目录是否存在(Context context){
		File sdSharedFileDir = new File(FileAndDirectory.获取SD卡共享文件目录() + File.separator + "sharedFiles");
		return sdSharedFileDir.exists();
	}
	
	/**
	 * 同步共享文件,把程序打包时附属资源中的共享文件同步到SD卡共享文件目录
	 */
	public static void 同步共享(Context context) throws Exception {

		Log.i("同步流程", "同步共享");

		AssetManager am = context.getAssets();

		/* 读取程序打包时附属资源中的共享文件 */
		Map<String, ManagedFile> appPackagedSharedFileDescs = new TreeMap<String, ManagedFile>();
		// Keys are relative to the sharedFiles asset folder, matching the SD keys built below.
		for (String fileName : FileAndDirectory.所有文件以及子目录文件名称(
				am, "sharedFiles")) {
			appPackagedSharedFileDescs.put(fileName, new ManagedFile(am,
					"sharedFiles" + File.separator + fileName));
		}
		// A null dir marks this set as asset-backed, so its current versions are taken from
		// version_agreement.xml.
		VersionInfoManager appPackagedFileSet = new VersionInfoManager(null,
				appPackagedSharedFileDescs);

		/* 若共享文件目录不存在在SD卡创建 */
		File sdSharedFileDir = new File(
				FileAndDirectory.获取SD卡共享文件目录() + File.separator
						+ "sharedFiles" + File.separator + "1");
		// The extra "1" segment makes getParentFile() the sharedFiles folder itself.
		if (!sdSharedFileDir.getParentFile().exists())
			if (!sdSharedFileDir.getParentFile().mkdirs())
				throw new Exception("创建SD卡共享文件目录失败!");

		/* 读取SD卡中的共享文件 */
		sdSharedFileDir = new File(FileAndDirectory.获取SD卡共享文件目录()
				+ File.separator + "sharedFiles");
		Map<String, ManagedFile> sdSharedFileDescs = new TreeMap<String, ManagedFile>();
		int length = sdSharedFileDir.getPath().length();
		for (File file : FileAndDirectory.所有文件以及子目录文件(sdSharedFileDir)) {
			// Stripping the root length plus one separator turns <root>/sharedFiles/libs/a.so into
			// libs/a.so.
			String fileName = file.getPath().substring(length + 1);
			sdSharedFileDescs.put(fileName, new ManagedFile(file));
		}
		sharedFileSet = new VersionInfoManager(sdSharedFileDir.getPath(),
				sdSharedFileDescs);

		/* 把程序打包时附属的共享文件同步到SD卡 */
		VersionInfoManager
				.higherVersionOverwriteSyncStrategy(sharedFileSet,
						appPackagedFileSet);

	}

	public static void 同步运行(Context context) throws Exception {

		Log.d("同步流程", "同步运行");

		/* 创建SD上存放模拟器主程序等文件的文件集合 */
		String path = FileAndDirectory.获取SD卡共享文件目录()
				+ File.separator + "sharedFiles";
		int length = path.length();
		Map<String, ManagedFile> sdExecutableFileDescs = new TreeMap<String, ManagedFile>();
		// These three entries are added even if absent; building the set opens both XML files, so
		// a missing one throws.
		sdExecutableFileDescs
				.put("Telrazo8PGameBox.zip",
						new ManagedFile(new File(path + File.separator
								+ "Telrazo8PGameBox.zip")));
		sdExecutableFileDescs.put("version_agreement.xml", new ManagedFile(
				new File(path + File.separator + "version_agreement.xml")));
		sdExecutableFileDescs.put("version_info.xml", new ManagedFile(
				new File(path + File.separator + "version_info.xml")));
		// Library keys keep their libs/ prefix because the cut uses the sharedFiles path length.
		File sdSharedLibsDir = new File(path + File.separator + "libs");
		for (File file : FileAndDirectory.所有文件以及子目录文件(sdSharedLibsDir)) {
			String fileName = file.getPath().substring(length + 1);
			sdExecutableFileDescs.put(fileName, new ManagedFile(file));
		}
		VersionInfoManager sdExecutableFileSet = new VersionInfoManager(path,
				sdExecutableFileDescs);

		/* 把sharedFiles中的文件同步到实际操作的sharedFiles目录 */
		path = FileAndDirectory.获取应用实际运行目录(context)
				+ File.separator + "sharedFiles";
		length = path.length();
		File actualRunFileDir = new File(path);
		// On a first run the folder is empty, and an empty set passes construction without any
		// version file.
		if (!actualRunFileDir.exists())
			actualRunFileDir.mkdirs();
		Map<String, ManagedFile> appActualRunFileDescs = new TreeMap<String, ManagedFile>();
		for (File file : FileAndDirectory.所有文件以及子目录文件(actualRunFileDir)) {
			String fileName = file.getPath().substring(length + 1);
			appActualRunFileDescs.put(fileName, new ManagedFile(file));
		}
		VersionInfoManager appActualRunFileSet = new VersionInfoManager(path,
				appActualRunFileDescs);
		// The run folder is the caller, so it receives newer files and a rewritten
		// version_info.xml.
		VersionInfoManager.higherVersionOverwriteSyncStrategy(
				appActualRunFileSet, sdExecutableFileSet);
	}

	public static void 同步更新() {
	}

}
