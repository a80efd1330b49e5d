/*
 * Loads native libraries, choosing between System.loadLibrary and an absolute-path load from a
 * sharedFiles/libs folder depending on FileAndDirectory.是否插件模式下运行(); one shared instance is handed
 * out by getInstance.
 */
package com.telrazo.gamebox.helpers;

import android.content.Context;
import android.util.Log;

import com.telrazo.common.FileAndDirectory;

import java.io.File;

public class LibraryHelper {
	private static LibraryHelper _instance = null;
	
	public static LibraryHelper getInstance(){
		if(_instance == null){
			_instance = new LibraryHelper();
		}
		return _instance;
	}
	
	public String 获取动态库文件目录(Context mContext){
		if(FileAndDirectory.是否插件模式下运行()){
			return FileAndDirectory.获取应用实际运行目录(mContext) + File.separator + "sharedFiles" + File.separator + "libs";
		}else{
			// String.replace swaps every occurrence of "files" in the path, not only the final
			// folder.
			return FileAndDirectory.获取应用实际运行目录(mContext).replace("files", "lib");
		}
	}
	
	public void loadLibrary(String libName, Context mContext){
		try{
			if(FileAndDirectory.是否插件模式下运行()){
				//从非lib目录下面加载动态库文件
				String libFileName = "lib"+ libName +".so";
				从共享文件子目录下面加载lib文件(libFileName, mContext);
			}else{
				//直接加载lib目录下面的动态库文件
				System.loadLibrary(libName);
			}
		}catch(Exception e){
            
		}
	}
	
	private void 从共享文件子目录下面加载lib文件(String libFileName, Context mContext){		
		// Same folder as the first branch of 获取动态库文件目录, so the two paths must change together.
		String fullpath = FileAndDirectory.获取应用实际运行目录(mContext)
				+ File.separator + "sharedFiles" + File.separator + "libs"
				+ File.separator + libFileName;
		Log.i(this.getClass().getSimpleName(),"try load lib from" + fullpath);
		System.load(fullpath);
		return;
	}
}
