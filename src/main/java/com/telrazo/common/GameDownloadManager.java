package com.telrazo.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static state shared by all callers, holding one downloader per game id. Download threads and
 * the UI thread both use it, so the methods are synchronized.
 */
public class GameDownloadManager {

	public static Map<String,GameDownloader> 下载队列=new ConcurrentHashMap<String,GameDownloader>();
	
	public static List<Handler> handler列表=new ArrayList<Handler>();
	
	public static boolean 是否正在下载(String 游戏id)
	{
		return 下载队列.containsKey(游戏id);
	}
	
	public static synchronized void 下载完毕从下载队列删除(String 游戏id)
	{
		//从这里删除的时间会晚于队列开始任务的时间
		下载队列.remove(游戏id);
	}
	
	public static synchronized void 开始下载(String 游戏id)
	{
		// A game already downloading is not started twice.
		if(下载队列.containsKey(游戏id))
			return;
		GameDownloader 下载器=new GameDownloader(游戏id);
		下载队列.put(游戏id,下载器);
	}
	
	public static synchronized void 添加handler(Handler handler)
	{
		// Only the most recently added handler receives messages.
		handler列表.clear();
		handler列表.add(handler);
	}
	public static synchronized void 向所有handler发送消息(Message message)
	{
		for(Handler handler : handler列表)
		{
			handler.sendMessage(message);
		}
	}
}
