/*
 * Holds the server addresses the app uses as mutable static fields and refreshes them from two
 * sources. 从本地读取url配置 replaces the fields with values stored in default SharedPreferences, falling
 * back to the same literals the fields start with, and 保存url配置 writes them back under identical
 * keys. 从网络读取配置信息 downloads an XML document, trying the last working config address first and then
 * the fixed backups, and overwrites the fields named by recognised tags. Fetched values persist
 * only if 保存url配置 is called afterwards, and all methods mutate shared static state without
 * synchronisation.
 */
package com.telrazo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UrlConfigManager {

	/**
	 * Fixed candidates tried after 配置信息url, in this array order; they are never persisted.
	 */
	public static String[] 配置信息url列表 = {"https://www.gamebox-config.example/gamebox/gameboxinfo.xml","https://www.backup-config.example/gamebox/gameboxinfo.xml"} ;//配置文件的地址列表
	/**
	 * Set to whichever address last served a fully parsed config, so that address is tried first
	 * next time.
	 */
	public static String 配置信息url = "https://www.gamebox-config.example/gamebox/gameboxinfo.xml" ;//存放配置信息的地址，这个地址不可用时从配置信息地址列表中选择一个可用的地址
	public static String 上报地址 = "http://203.0.113.10:9290/stat/account/report_client_info.jsp" ;
	public static String 检查版本信息url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/moniqiyouxituijian/2014-08-15/2177.html" ;
	public static String rom文件url = "http://www.gamebox-config.example/gamebox/roms/" ;
	public static String rom文件url_gba = "http://www.gamebox-config.example/gamebox/gbaroms/" ;
	public static String rom文件url_fc = "http://www.gamebox-config.example/gamebox/fcroms/" ;
	public static String 预设存档文件url = "http://www.gamebox-config.example/gamebox/sta/" ;
	public static String 推荐游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/" ;
	public static String 测试游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/fcemu/testgame/" ;
	public static String 动作游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/dongzuoyouxi/" ;
	public static String 射击游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/shejiyouxi/" ;
	public static String 角色扮演游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/jiaosebanyan/" ;
	public static String 其他游戏url = "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/qita/" ;
	public static String gba推荐游戏url ="http://203.0.113.20:8088/lanmu/zhaoyouxi/gbagame/goodgame/" ;
	public static String fc推荐游戏url ="http://203.0.113.20:8088/lanmu/zhaoyouxi/fcgame/goodgame/" ;
	public static String 玩家评论url = "http://www.gamebox-config.example/bbs/forum.php?mod=forumdisplay&fid=38" ;

	/**
	 * Each key falls back to the field's initial literal, so an empty store yields the built-in
	 * addresses; rom文件url_gba and rom文件url_fc come only from here, never from the network fetch.
	 */
	public static void 从本地读取url配置(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		配置信息url = prefs.getString("配置信息url", "https://www.gamebox-config.example/gamebox/gameboxinfo.xml");//存放配置信息的地址，这个地址不可用时从配置信息地址列表中选择一个可用的地址
		上报地址 = prefs.getString("上报地址", "http://203.0.113.10:9290/stat/account/report_client_info.jsp") ;
		检查版本信息url = prefs.getString("检查版本信息url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/moniqiyouxituijian/2014-08-15/2177.html") ;
		rom文件url = prefs.getString("rom文件url", "http://www.gamebox-config.example/gamebox/roms/") ;
		rom文件url_gba = prefs.getString("rom文件url_gba", "http://www.gamebox-config.example/gamebox/gbaroms/") ;
		rom文件url_fc = prefs.getString("rom文件url_fc", "http://www.gamebox-config.example/gamebox/fcroms/") ;
		预设存档文件url = prefs.getString("预设存档文件url", "http://www.gamebox-config.example/gamebox/sta/") ;
		动作游戏url = prefs.getString("动作游戏url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/dongzuoyouxi/") ;
		射击游戏url = prefs.getString("射击游戏url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/shejiyouxi/") ;
		角色扮演游戏url = prefs.getString("角色扮演游戏url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/jiaosebanyan/") ;
		其他游戏url = prefs.getString("其他游戏url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/qita/") ;
		推荐游戏url = prefs.getString("推荐游戏url", "http://203.0.113.20:8088/lanmu/zhaoyouxi/youxi_moniqi/") ;
		玩家评论url = prefs.getString("玩家评论url", "http://www.gamebox-config.example/bbs/forum.php?mod=forumdisplay&fid=38") ;
		gba推荐游戏url = prefs.getString("gba推荐游戏url","http://203.0.113.20:8088/lanmu/zhaoyouxi/gbagame/goodgame/") ;
		fc推荐游戏url = prefs.getString("fc推荐游戏url","http://203.0.113.20:8088/lanmu/zhaoyouxi/fcgame/goodgame/") ;
	}

	public static void 保存url配置(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("配置信息url", 配置信息url);
		editor.putString("上报地址", 上报地址);
		editor.putString("检查版本信息url", 检查版本信息url);
		editor.putString("rom文件url", rom文件url);
		editor.putString("rom文件url_gba", rom文件url_gba);
		editor.putString("rom文件url_fc", rom文件url_fc);
		editor.putString("预设存档文件url", 预设存档文件url);
		editor.putString("动作游戏url", 动作游戏url);
		editor.putString("射击游戏url", 射击游戏url);
		editor.putString("角色扮演游戏url", 角色扮演游戏url);
		editor.putString("其他游戏url", 其他游戏url);
		editor.putString("推荐游戏url", 推荐游戏url);
		editor.putString("玩家评论url", 玩家评论url);
		editor.putString("gba推荐游戏url", gba推荐游戏url);
		editor.putString("fc推荐游戏url", fc推荐游戏url);
		// commit writes synchronously before returning, so a following 从本地读取url配置 sees the new
		// values.
		editor.commit();
	}

	public static void 从网络读取配置信息(){
		List<String> url列表 = new ArrayList<String>() ;
		// Builds the try order without duplicates: if 配置信息url equals the first backup the list is
		// [backup1, backup2]; if it holds another address X the list is [X, backup1, backup2].
		url列表.add(配置信息url) ;
		//加入其余的备用地址
		for(int i=0; i<配置信息url列表.length; i++){
			if(!配置信息url.equals(配置信息url列表[i])){
				url列表.add(配置信息url列表[i]) ;
			}
		}
		int i = 0 ;
		while(i < url列表.size()){
			try {
				// Blocking network I/O with a 10 second connect timeout, so this belongs off the
				// main thread; any exception here or while parsing moves on to the next address.
				String ss = Util.sendHttpRequestByGet(url列表.get(i), "utf8") ;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(ss));
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType){
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// Tag names do not all match field names: 版本信息, romurl, 存档url, gba推荐游戏 and
						// fc推荐游戏 fill 检查版本信息url, rom文件url, 预设存档文件url, gba推荐游戏url and fc推荐游戏url;
						// unknown tags are skipped.
						if ("上报地址".equals(tag)) {
							上报地址 = parser.nextText() ;
						}else if("版本信息".equals(tag)){
							检查版本信息url = parser.nextText() ;
						}else if("romurl".equals(tag)){
							rom文件url = parser.nextText() ;
						}else if("存档url".equals(tag)){
							预设存档文件url = parser.nextText() ;
						}else if("推荐游戏url".equals(tag)){
							推荐游戏url = parser.nextText() ;
						}else if("动作游戏url".equals(tag)){
							动作游戏url = parser.nextText() ;
						}else if("射击游戏url".equals(tag)){
							射击游戏url = parser.nextText() ;
						}else if("角色扮演游戏url".equals(tag)){
							角色扮演游戏url = parser.nextText() ;
						}else if("其他游戏url".equals(tag)){
							其他游戏url = parser.nextText() ;
						}
						else if("玩家评论url".equals(tag)){
							玩家评论url = parser.nextText() ;
						}
						else if("gba推荐游戏".equals(tag)){
							gba推荐游戏url = parser.nextText() ;
						}
						else if("fc推荐游戏".equals(tag)){
							fc推荐游戏url = parser.nextText() ;
						}
					// START_TAG falls through to this break, which has no further effect.
					default:
						break;
					}
					eventType = parser.next();
				}
				//读取到配置后跳出循环
				配置信息url = url列表.get(i) ;
				break ;
			} catch (Exception e) {
				e.printStackTrace() ;
				// When every address fails the loop ends quietly, leaving the fields as they were
				// and giving the caller no signal.
				i++ ;
			}
		}
	}

}
