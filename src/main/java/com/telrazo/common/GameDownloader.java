/*
 * Constructing a downloader starts the whole job: an AsyncTask posts a start report, and a new
 * thread sizes the missing rom files (plus a preset save for types other than gbaroms and fcroms),
 * downloads each one, marks the game installed in the games table and reports success or failure.
 * Progress goes to the handlers held by GameDownloadManager as Messages whose obj is this
 * downloader, so receivers read 文件总长度 and 已下载长度 from it. After success or a caught exception, the
 * thread removes the id from GameDownloadManager's queue.
 */
package com.telrazo.common;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.telrazo.gamebox.BoxStartupActivity;
import com.telrazo.gamebox.GameDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

public class GameDownloader {

	public String 游戏id;
	/**
	 * Byte counts for the whole job, summed over every queued file and the preset save, so
	 * progress is 已下载长度 over 文件总长度; for example, two missing files of 300 and 200 bytes give a
	 * total of 500.
	 */
	public int 文件总长度=0;
	public int  已下载长度=0;
	
	/**
	 * These four are set by 下载文件() before any download starts; only the save directory and the rom
	 * URL depend on the game type.
	 */
	String rom文件url="";
	String 预设存档文件url="";
	String 预设档案文件名称="BeginOf1.sta";
	String rom文件保存目录="";
	
	/**
	 * Returns at once; all network and disk work runs on the AsyncTask and the thread started
	 * here.
	 */
	public GameDownloader(String   para_游戏id)
	{
		游戏id=para_游戏id;
		
		AsyncTask<Void, Void, Void> 异步上报下载信息=new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					String 参数="mod=game_download_start&deviceid="+BoxStartupActivity.机器码+"&gameid="+游戏id;
					Util.sendHttpRequestByPost(UrlConfigManager.上报地址, 参数);
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return null;
			}
		};
		// The start report is fire-and-forget: its exceptions are only printed and never stop the
		// download.
		异步上报下载信息.execute();
		
		Thread thread=new Thread()
		{
			public void run()
			{
				try
				{
					// Throws on any failure before the database update, so the success report
					// below is only sent for a finished job.
					下载文件();
					AsyncTask<Void, Void, Void> 异步上报下载信息=new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try
							{
								String 参数="mod=game_download_success&deviceid="+BoxStartupActivity.机器码+"&gameid="+游戏id;
								Util.sendHttpRequestByPost(UrlConfigManager.上报地址, 参数);
							}catch (Exception ex)
							{
								ex.printStackTrace();
							}
							return null;
						}
					};
					异步上报下载信息.execute();
				}
			    catch(Exception ex)
			    {
			    	ex.printStackTrace();
			    	Message message=new Message();
					message.what=3;   //下载失败
					message.obj=GameDownloader.this;
					GameDownloadManager.向所有handler发送消息(message);
					
					AsyncTask<Void, Void, Void> 异步上报下载信息=new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try
							{
								String 参数="mod=game_download_failed&deviceid="+BoxStartupActivity.机器码+"&gameid="+游戏id+"&errormsg="+ex.getMessage();
								Util.sendHttpRequestByPost(UrlConfigManager.上报地址, 参数);
							}catch (Exception ex)
							{
								ex.printStackTrace();
							}
							return null;
						}
					};
					异步上报下载信息.execute();
			    }
			    // Sits outside the try so the id leaves the queue after failure too, letting 开始下载
			    // create a fresh downloader for it later.
			    GameDownloadManager.下载完毕从下载队列删除(游戏id);
			}
		};
		thread.start();
	}
	private void 下载文件() throws Exception
	{
		Map 游戏数据=GameDatabase.根据游戏id查找游戏信息(游戏id);
		String 游戏类型代码=(String)游戏数据.get("游戏类型代码");
		// 全部rom文件 holds the rom file names separated by commas; a missing key throws here and ends
		// in the failure branch.
		String 文件名称列表=游戏数据.get("全部rom文件").toString();
		
		// Default directory for every type other than gbaroms and fcroms, which override it and
		// the rom URL below.
		rom文件保存目录=FileAndDirectory.获取SD卡共享文件目录()+File.separator+"sharedFiles"+File.separator+"roms";
		 rom文件url=UrlConfigManager.rom文件url;
	  预设存档文件url=UrlConfigManager.预设存档文件url;
		if("gbaroms".equalsIgnoreCase(游戏类型代码))
		{
			rom文件保存目录=FileAndDirectory.获取GBA游戏rom文件目录();
			rom文件url=UrlConfigManager.rom文件url_gba;
			预设存档文件url=UrlConfigManager.预设存档文件url;
		}
		else if("fcroms".equalsIgnoreCase(游戏类型代码))
		{
			rom文件保存目录=FileAndDirectory.获取FC游戏rom文件目录();
			rom文件url=UrlConfigManager.rom文件url_fc;
			预设存档文件url=UrlConfigManager.预设存档文件url;
		}
		
		ArrayList<String> 名称列表=new ArrayList<String>();
		
		文件总长度=0;
		已下载长度=0;
		// First pass: only names whose final file is absent are sized and queued, so with "a,b"
		// where a already exists only b is downloaded. Each sizing opens a connection just to read
		// its length.
		for(String 文件名称:文件名称列表.split(","))
		{
			File file=new File(rom文件保存目录+File.separator+文件名称);
			if(!file.exists())
			{
				String urlString = rom文件url+文件名称;
	            URL url = new URL(urlString);
	            URLConnection con = url.openConnection();
	            // 连接和读取都有超时: 网络停住时下载失败, 不会一直等
	            con.setConnectTimeout(10000);
	            con.setReadTimeout(10000);
	  	        if(con.getReadTimeout()==5)
	  	    	{
	  	        	Log.i("游戏下载器", "当前网络有问题");
	  	        	throw new Exception("当前网络有问题");
	  	    	}
	  	        
	            InputStream is = con.getInputStream();
	            // getContentLength returns -1 when the server sends no length, which lowers the
	            // total by one.
	            文件总长度=文件总长度+con.getContentLength();
	            is.close();
	            
	            名称列表.add(文件名称);
			}
		}
		
		// rom文件 names the server folder of the preset save and its local folder.
		String rom文件名称=(String)游戏数据.get("rom文件");
		if(!"gbaroms".equalsIgnoreCase(游戏类型代码)&&!"fcroms".equalsIgnoreCase(游戏类型代码))	
		{
			String urlString = 预设存档文件url+rom文件名称+"/"+预设档案文件名称;
            URL url = new URL(urlString);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
  	        // A network problem here is only logged, and the preset save's size is left out of the
  	        // total. So is a preset save that the server does not have.
  	        if(con.getReadTimeout()==5)
  	    	{
  	        	Log.i("游戏下载器", "当前网络有问题");
  	    	}
  	        else
  	        {
  	        	try
  	        	{
  	        		InputStream is = con.getInputStream();
  	        		文件总长度=文件总长度+con.getContentLength();
  	        		is.close();
  	        	}
  	        	catch(FileNotFoundException e)
  	        	{
  	        		Log.i("游戏下载器", "没有预设存档: "+urlString);
  	        	}
  	        }
		}

		Log.i("文件总长度", ""+文件总长度);
		{
			Message message=new Message();
			// Sent once the total is known and before any byte is written, so receivers can set up
			// progress.
			message.what=0;
			message.obj=GameDownloader.this;
			GameDownloadManager.向所有handler发送消息(message);
		}
		// Files download one after another; an exception stops the rest, but files already renamed
		// keep their final names and are skipped by the sizing pass next time.
		for(String 文件名称:名称列表)
		{
			下载文件(文件名称);
		}
		
		if(!"gbaroms".equalsIgnoreCase(游戏类型代码)&&!"fcroms".equalsIgnoreCase(游戏类型代码))
		{
			下载预设档案文件(rom文件名称);
		}
		
		{
			// Holding DatabaseHelper.读写锁 keeps this update from overlapping other code that takes
			// the same lock.
			synchronized(DatabaseHelper.读写锁)
			{
				DatabaseHelper 数据库工具=new DatabaseHelper();
				SQLiteDatabase db=数据库工具.getReadableDatabase();
				db.execSQL("update games set 是否安装=1, 最后游戏时间=? where 游戏id=?",new Object[]{System.currentTimeMillis(),游戏id});
				数据库工具.close();
			}
		}
		
		{
			Message message=new Message();
			// Sent only after the games row is marked installed.
			message.what=2;
			message.obj=GameDownloader.this;
			GameDownloadManager.向所有handler发送消息(message);
		}
	}
	
	private void 下载文件(String 文件名称) throws Exception
	{
		// Both the final name and the temporary ".dl" name are checked before any network call, so
		// a name that resolves outside the save directory throws IOException.
		检查是否在目录内(rom文件保存目录, rom文件保存目录+File.separator+文件名称);
		检查是否在目录内(rom文件保存目录, rom文件保存目录+File.separator+文件名称+".dl");
		String urlString = rom文件url+文件名称;
        URL url = new URL(urlString);
        URLConnection con = url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        if(con.getReadTimeout()==5)
        {
            Log.i("游戏下载器", "当前网络有问题");
            throw new Exception("当前网络有问题");
        }
        InputStream is = con.getInputStream();
        FileOutputStream fos = null;
        try {
        
	    File file=new File(rom文件保存目录);
	    if(!file.exists())
	    {
	       file.mkdirs();
	    }
	    
	    // Bytes go to a ".dl" file that is renamed only after the stream ends, so a partial file
	    // never carries the final name the sizing pass checks for.
	    String savePathString = rom文件保存目录+File.separator+文件名称+".dl";
        file = new File(savePathString);

        if(file.exists()){
            // A ".dl" left by an earlier failed attempt is discarded; a download always restarts
            // from byte zero.
            file.delete();
        }
        file.createNewFile();
        fos = new FileOutputStream(file);
        
        byte[] buf = new byte[1024*4];
        int ch = -1;
        while((ch = is.read(buf))>0)
        {
            fos.write(buf, 0, ch);
            // One progress message per chunk of up to 4096 bytes, so a 10000-byte file sends at
            // least three.
            已下载长度=已下载长度+ch;
            
            {
    			Message message=new Message();
    			message.what=1;
    			message.obj=GameDownloader.this;
    			GameDownloadManager.向所有handler发送消息(message);
    		}
        }
        Log.i("已下载长度", ""+已下载长度);
        fos.flush();
        fos.close();
        is.close();
        
        file.renameTo(new File(rom文件保存目录+File.separator+文件名称));
        } finally {
            // 出错时也关闭文件和网络流
            if(fos!=null) fos.close();
            is.close();
        }
	}

	private void 下载预设档案文件(String rom文件名称) throws Exception
	{
		String 档案目录=FileAndDirectory.获取游戏档案文件目录();
		String 保存目录=档案目录+File.separator+rom文件名称;
		// Only the folder needs checking, since the file name inside it is fixed.
		检查是否在目录内(档案目录, 保存目录);
		String urlString = 预设存档文件url+rom文件名称+"/"+预设档案文件名称;
        URL url = new URL(urlString);
        URLConnection con = url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        if(con.getReadTimeout()==5)
        {
            Log.i("下载预设档案文件", "当前网络有问题");
            return;
        }
        InputStream is;
        // A server without a preset save makes getInputStream throw FileNotFoundException; the
        // method then returns normally and the game still installs.
        try {
            is = con.getInputStream();
        } catch(FileNotFoundException e) {
            Log.i("下载预设档案文件", "没有预设存档: "+urlString);
            return;
        }
        FileOutputStream fos = null;
        try {
        
	    File file=new File(保存目录);
	    if(!file.exists())
	    {
	       file.mkdirs();
	    }
	    
	    String savePathString = 保存目录+File.separator+预设档案文件名称+".dl";
        file = new File(savePathString);

        if(file.exists()){
            file.delete();
        }
        file.createNewFile();
        fos = new FileOutputStream(file);
        
        byte[] buf = new byte[1024*4];
        int ch = -1;
        while((ch = is.read(buf))>0)
        {
            fos.write(buf, 0, ch);
            已下载长度=已下载长度+ch;
            
            {
    			Message message=new Message();
    			message.what=1;
    			message.obj=GameDownloader.this;
    			GameDownloadManager.向所有handler发送消息(message);
    		}
        }
        Log.i("已下载长度", ""+已下载长度);
        fos.flush();
        fos.close();
        is.close();
        
        file.renameTo(new File(保存目录+File.separator+预设档案文件名称));
        } finally {
            if(fos!=null) fos.close();
            is.close();
        }
	}

	private static void 检查是否在目录内(String 目录, String 路径) throws IOException
	{
		// Canonical paths resolve ".." and links, so with base /sd/roms the target /sd/roms/../x
		// becomes /sd/x and is rejected. Adding the separator to the prefix also rejects
		// /sd/romsX/a, which a plain startsWith would accept.
		String 基准=new File(目录).getCanonicalPath();
		String 目标=new File(路径).getCanonicalPath();
		String 前缀=基准.endsWith(File.separator)?基准:基准+File.separator;
		if(!目标.equals(基准)&&!目标.startsWith(前缀))
		{
			throw new IOException("文件路径不在保存目录内: "+路径);
		}
	}
}
