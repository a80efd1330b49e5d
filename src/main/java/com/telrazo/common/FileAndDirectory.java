/*
 * Builds the fixed paths of the shared OldDogs tree on external storage and offers helpers for
 * listing files. Every getter starts from 获取SD卡共享文件目录 and appends subdirectory names with
 * File.separator, so changing a constant moves every path built from it. None of them creates a
 * directory or checks that it exists. Two recursive listers walk either the APK assets through an
 * AssetManager or a real directory through File. 是否插件模式下运行 probes the class path for the loader
 * class.
 */
package com.telrazo.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 共享文件结构(sharedFiles):
 *  +sdcard
 *    |+OldDogs
 *      |-version_agreement.xml 新旧共享文件版本一致性描述文件
 *      |+mameFiles 游戏档案目录
 *        |+sta
 *      |+sharedFiles 共享文件
 *        |-version_info.xml 当前版本的版本信息
 *        |+cache
 *        |+download
 *        |+libs  *.so和动态链接库
 *        |+gba gba游戏的roms
 *        |+fc  fc游戏的roms
 *        |+roms 街机游戏的roms
 *        |+apk
 * */
public class FileAndDirectory {
	//平台的唯一标识
	public static final String 平台共享文件唯一标识 = "OldDogs" ;
	//平台核心功能文件的名称
	public static final String 平台核心功能文件名称 = "Telrazo8PGameBox.zip" ;
	//游戏档案文件包括 sta和mameFiles等,现在特指已经删除mame子目录的mameFiles目录
	public static final String mame配置文件子目录 = "mameFiles" ;
	/**
	 * Nested under mame配置文件子目录, not under 共享文件子目录, as 获取游戏档案文件目录 shows.
	 */
	public static final String 游戏档案文件子目录 = "sta" ;
	//当前版本信息文件
	public static final String 当前版本信息文件名称 = "version_info.xml" ;
	//版本一致性描述文件定义
	public static final String 版本一致性描述文件名称 = "version_agreement.xml" ;

	//共享文件定义
	public static final String 共享文件子目录 = "sharedFiles" ;
	//缓存目录定义
	public static final String 缓存子目录 = "cache" ;
	public static final String 下载文件子目录 = "download" ;
	public static final String 共享文件_动态库文件子目录 = "libs" ;
	public static final String 共享文件_Rom文件子目录 = "roms" ;
	public static final String 共享文件_Rom文件子目录_GBA = "gba" ;
	public static final String 共享文件_Rom文件子目录_FC = "fc" ;
	//在单行版本中apk插件的加载器名称
	public static final String 平台伪单行版加载器名称 = "com.telrazo.gameboxloader.LoaderMainActivity" ;
	//获取SD卡共享文件目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs
	public static String 获取SD卡共享文件目录(){
		// Root of every other path here, with no trailing separator; it follows whatever external
		// storage directory the platform reports.
		return Environment.getExternalStorageDirectory().getPath()+File.separator+FileAndDirectory.平台共享文件唯一标识 ;
	}
	/*****************************特定共享文件和目录******************************************/
	//获取游戏档案文件目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/mameFiles/sta
	public static String 获取游戏档案文件目录(){
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.mame配置文件子目录+File.separator+FileAndDirectory.游戏档案文件子目录 ;
	}
	//获取GBA游戏rom文件目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/sharedFiles/gba
	public static String 获取GBA游戏rom文件目录(){
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.共享文件子目录+File.separator+FileAndDirectory.共享文件_Rom文件子目录_GBA ;
	}
	//获取FC游戏rom文件目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/sharedFiles/fc
	public static String 获取FC游戏rom文件目录(){
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.共享文件子目录+File.separator+FileAndDirectory.共享文件_Rom文件子目录_FC ;
	}
	//获取街机游戏rom文件目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/sharedFiles/roms
	public static String 获取街机游戏rom文件目录(){
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.共享文件子目录+File.separator+FileAndDirectory.共享文件_Rom文件子目录 ;
	}
	//获取apk安装目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/sharedFiles/apk
	public static String 获取apk安装目录(){
		// Uses a literal "apk" rather than a constant, so renaming this subdirectory means editing
		// this line.
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.共享文件子目录+File.separator+"apk" ;
	}
	//获取缓存目录,以">"开头的映射路径
	//映射路径>/sdcard/OldDogs/sharedFiles/cache
	public static String 获取缓存目录(){
		return FileAndDirectory.获取SD卡共享文件目录()+File.separator+FileAndDirectory.共享文件子目录+File.separator+FileAndDirectory.缓存子目录 ;
	}
	//获取应用实际运行目录,即应用私有的files目录
	public static String 获取应用实际运行目录(Context mContext){
		// The local always starts as null, so the branch always runs and each call reads the
		// application's files directory afresh.
		String 应用实际运行目录 = null ;
		if(null == 应用实际运行目录){
			应用实际运行目录 = mContext.getApplicationContext().getFilesDir().getPath() ;
		}
		return 应用实际运行目录 ;
	}
	public static boolean 是否插件模式下运行(){
		boolean toReturn = false ;
		try{
			// Only whether the loader class is on the class path decides the answer; the class is
			// loaded but not used, and a missing class leaves the result false.
			Class.forName(平台伪单行版加载器名称) ;
			toReturn = true ;
		}catch(ClassNotFoundException ex){
		}
		return toReturn ;
	}
	/**
	 * 获取指定assets目录下所有的文件(包括子目录中的文件)名称,文件或目录分隔符为“/”,文件名称前不表示其在目录树中的层次。
	 * @param am
	 * @param dirName
	 * @return 字符串列表
	 * @throws IOException
	 */
	public static List<String> 所有文件以及子目录文件名称(AssetManager am,String dirName) throws IOException{
		return 递归_所有文件以及子目录文件名称(am,dirName,"") ;
	}
	private static List<String> 递归_所有文件以及子目录文件名称(AssetManager am,String dirName,String dirHead) throws IOException{
		List<String> toReturn = new ArrayList<String>() ;
		// am.list returns names relative to dirName; each is joined back to its full asset path
		// before probing.
		for(String name :am.list(dirName)){
			String 文件或目录名 = dirName+File.separator+name ;
			try{
				// Opening and closing serves only as a probe: a plain file opens, while a
				// directory makes open throw and is handled in the catch.
				am.open(文件或目录名).close();
			}catch(IOException ex){
				//文件或目录为一个目录
				toReturn.addAll(递归_所有文件以及子目录文件名称(am,文件或目录名,name+File.separator)) ;
				continue ;
			}
			//如果能打开文件，则其必定为文件
			toReturn.add(dirHead+name) ;
		}
		return toReturn ;
	}

	/**
	 * 获取指定路径下的所有文件(包括子目录中的文件)
	 * @param dir
	 * @return 文件列表
	 * @throws IOException
	 */
	public static List<File> 所有文件以及子目录文件(File dir) throws IOException{
		List<File> toReturn = new ArrayList<File>() ;
		// dir must be an existing, readable directory, otherwise listFiles yields null and the
		// loop throws; results come depth first and contain no directories.
		for(File f :dir.listFiles()){
			//文件或目录
			if(f.isDirectory()){
				toReturn.addAll(所有文件以及子目录文件(f)) ;
			}else{
				toReturn.add(f) ;
			}
		}
		return toReturn ;
	}
}
