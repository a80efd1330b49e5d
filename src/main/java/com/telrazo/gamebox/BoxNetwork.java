package com.telrazo.gamebox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.telrazo.common.Util;
import com.telrazo.gamebox.arc.Arc;
import com.telrazo.gamebox.arc.helpers.MainHelper;
import com.telrazo.gamebox.config.UserConfig;
import com.telrazo.gamebox.helpers.LibraryHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.Map;
import java.util.TreeMap;

public class BoxNetwork {
	private static final String HTC个人热点IP地址 = "192.168.1.1";
	private static final String 个人热点IP地址 = "192.168.43.1";
	
	private static final String HTC个人热点广播地址 = "192.168.1.255";	
	private static final String 个人热点广播地址 = "192.168.43.255";
	
	/**
	 * 解析协议IP reads the host IP as the text between this prefix and "/?SSID=".
	 */
	private static final String 协议头描述符 = "yc8p://";//标志用得区间是  开头到?SSID=
	/**
	 * The parser looks up each marker and ends its value at the next marker in the order declared
	 * here, so a value that contains a later marker is cut short.
	 */
	private static final String 协议描述符_SSID = "?SSID=";
	private static final String 协议描述符_key = "?Key=";
	private static final String 协议描述符_allowedAuthAlgorithms = "?aAA=";
	private static final String 协议描述符_allowedGroupCiphers = "?aGC=";
	private static final String 协议描述符_allowedKeyManagement = "?aKM=";
	private static final String 协议描述符_allowedPairwiseCiphers = "?aPC=";
	private static final String 协议描述符_allowedProtocols = "?aPr=";
	
	private static String libDir;
	private static String romDir;

	private static boolean isServer = false;
	private static MulticastSocket 当前局域网UDP广播Socket;
	protected static MainHelper mainHelper = null;
	private static int curHost = 0; // 默认0 无效值
	private static InetAddress 当前局域网广播地址 = null;//局域网的广播地址
	/**
	 * Keyed by host sign and kept sorted by it. addHost fills it, delHost removes from it,
	 * changgeHostInfo updates it and 获取当前主机信息 reads curHost from it.
	 */
	private static Map<Integer,HostInfo> 所有主机信息=new TreeMap<Integer, HostInfo>();
	private static BoxGameReady readyUI;
	
	/**
	 * Set only after 同步_加入Wifi succeeds, and read back when the system returns a key masked as
	 * "*".
	 */
	private static WifiConfiguration 最近成功的Wifi连接 = null;
	private static boolean isHTC = false;//当前设备为HTC设备 开启个人热点的方法不同于标准android
	/**
	 * Only 是否有一个可用的wifi连接 writes this, and only when a check fails, so a successful check leaves
	 * the previous text in place.
	 */
	private static String 网络状态描述 = "未开启wifi功能";
	
	
	/**
	 * curHost is set first so that 获取当前主机信息 resolves to the joined host. Joining here
	 * makes this device a client.
	 */
	public static void 加入主机(int hostSign){
		isServer=false;
		setCurHost(hostSign);
		joinHost(curHost);
	}
	
	public static boolean isServer(){
		return isServer;
	}
	
	/**
	 * 停止主机服务
	 * */
	public native static void nstopServer();
	/**
	 * 停止客户端
	 * */
	public native static void nstopClient();

	/**
	 * 发现新主机
	 * 此方法为c++调用java，所有参数和返回信息必须可以转换正确。
	 * */
	public static void addHost(String hostName,String gameName,int gameId, int hostSign, int maxPlayers, int existPlayers) {
		Log.d("boxnet", "addHost name : " + gameName);
		
		HostInfo 信息 = new HostInfo();
    	信息.主机标识=hostSign;
    	信息.主机名称=hostName;
    	信息.游戏名称=gameName;
    	信息.当前玩家数量=existPlayers;
    	信息.最大支持玩家数量=maxPlayers;
    	// The type depends only on an exact match of the game name: "五子棋" gives html5 and every
    	// other name gives mame.
    	if(信息.游戏名称.equals("五子棋"))
    	{
    		信息.游戏类型="html5";
    	}
    	else
    	{
    		信息.游戏类型="mame";
    	}
    	
    	// A host sign seen again replaces its earlier entry, and the UI is still told about it as
    	// a new host.
    	所有主机信息.put(hostSign, 信息);
    	NetworkUiBridge.发现新主机(hostSign, 信息);
	}
	
	public static void setReadyUI(BoxGameReady _boxGameReady){
		readyUI=_boxGameReady;
	}
	/**
	 *副机开始游戏 
	 * */
	public static void cliStartGame(){
		Log.i("开始游戏","副机开始游戏");
		// setReadyUI must have been called first, and curHost should already be set by 加入主机 or
		// startServer so the host info is found.
		readyUI.启动游戏(获取当前主机信息(), isServer);
	}
	/**
	 * 玩家加入主机
	 * 此方法为c++调用java，所有参数和返回信息必须可以转换正确。
	 * */
	public static void addPlayer(String playerName,int playerSlot) {
		Log.d("boxnet addPlayer", playerName);
		NetworkUiBridge.玩家加入主机(playerName, playerSlot);
	}

	/**
	 * 游戏主机信息改变
	 * */
	public static void changgeHostInfo(int hostSign, int playerNums) {
		// The host sign must already be in the map from addHost, because the entry is changed in
		// place.
		所有主机信息.get(hostSign).当前玩家数量=playerNums;
		NetworkUiBridge.刷新主机列表界面();
	}

	/**
	 * 主机有玩家离开
	 * 此方法为c++调用java，所有参数和返回信息必须可以转换正确。
	 * */
    public static void delPlayer(int playerSlot){ 
		NetworkUiBridge.玩家退出主机(playerSlot);
	}
	
    /**
	 * 主机消失
	 * 此方法为c++调用java，所有参数和返回信息必须可以转换正确。
	 * */
    public static void delHost(int hostSign)
    {
    	Log.d("boxnet", "delHost hostSign : " + hostSign);
    	所有主机信息.remove(hostSign);
    	NetworkUiBridge.主机消失(hostSign);
    }
    
    private static void setCurHost(int curHost)
    {
    	BoxNetwork.curHost = curHost;
    }
    
    public static HostInfo 获取当前主机信息(){
    	// Map.get returns null when curHost is not a key, which includes the initial value 0.
    	return 所有主机信息.get(curHost);
    }
    
    private native static boolean joinHost(int hostSign);
    private native static boolean ninitSingleGame(String libPath,String romPath);
    public native static void gameBegin();
    
    public native static int askHostByIP(String ip);
	
    private native static void boxnetInit(String libDir, String romDir, String name);

    public static void setlibPath(String libPath){
    	BoxNetwork.libDir=libPath;
    	
    }
	public static void init(String libDir, String romDir, String name, WifiManager manager,ConnectivityManager _ConnectivityManager, Context mContext){
		// The native library is loaded before boxnetInit, which is a native method, is called.
		LibraryHelper.getInstance().loadLibrary("boxmain", mContext);
		
		// Both managers are stored before 计算UDP广播地址 runs, because that method reads wm.
		wm=manager;
		cm=_ConnectivityManager;
		//判断是否为HTC设备
		try {
			// getDeclaredField throws rather than returning null when the field is missing, so
			// isHTC becomes true only when the field exists and otherwise keeps its false default.
			Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			isHTC = (field == null ? false:true);
		} catch (NoSuchFieldException e) {
			Log.e("boxnet", "NoSuchFieldException : " + e.getMessage());
		}
		计算UDP广播地址();
		BoxNetwork.libDir=libDir;
		BoxNetwork.romDir=romDir;
		boxnetInit(BoxNetwork.libDir, BoxNetwork.romDir, name);
		try {
			// The socket is bound to port 1201. setLoopbackMode(true) asks that this socket's own
			// packets are not looped back. If an IOException occurs the field is never assigned,
			// and androidUDPBroadCast then logs its failures.
			当前局域网UDP广播Socket = new MulticastSocket(1201);
			当前局域网UDP广播Socket.setLoopbackMode(true);
			当前局域网UDP广播Socket.setReuseAddress(true);
		} catch (IOException e) {
			Log.e("boxnet", "IOException : " + e.getMessage());
		}
	}
	
	private static String getSetWifiApConfigName(){
		// HTC devices set the hotspot configuration through a method with a different name.
		return (isHTC ? "setWifiApConfig" : "setWifiApConfiguration");
	}
	/**
	 * 在系统设置网络连接信息后，通过此方法重新计算UDP广播时需要的广播地址
	 * */
	private static void 计算UDP广播地址() {
		// Three cases: no DHCP info gives the limited broadcast address, a client connection
		// derives the address from the IP and netmask, and an active hotspot uses the fixed
		// hotspot broadcast address for the device type.
		DhcpInfo dhcp = wm.getDhcpInfo();
		
		try {
			if (dhcp == null) {
				当前局域网广播地址 = InetAddress.getByName("255.255.255.255");
				return;
			}
			if(!是否当前手机开启热点())
			{
				int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
				byte[] quads = new byte[4];
				for (int k = 0; k < 4; k++)
					quads[k] = (byte) (broadcast >> k * 8 & 0xff);
				当前局域网广播地址 = InetAddress.getByAddress(quads);
			}
			else
			{
				if(!isHTC)
				{
					当前局域网广播地址 = InetAddress.getByName(个人热点广播地址);
				}
				else
				{
					当前局域网广播地址 = InetAddress.getByName(HTC个人热点广播地址);
				}
			}
		} catch (UnknownHostException e) {
			Log.e("boxnet", "UnknownHostException" + e.getMessage());
		}
		Log.i("boxnet", "当前局域网广播地址 : " + 当前局域网广播地址.getHostAddress());
	}
	
	/**
	 * 返回最近一次检查wifi连接时记录的状态描述
	 * */
	public static String 获取网络状态描述(){
		return 网络状态描述;
	}
	/**
	 * wifi功能是否已开启
	 * */
	public static boolean 是否开启wifi功能(){
		return wm.isWifiEnabled();
	}
	/**
	 * 当前手机是否正常连接着wifi信号（未检测局域网中信号是否工作中）
	 * */
	public static boolean 是否有一个可用的wifi连接(){
		// The checks run in order and stop at the first failure: Wi-Fi switched on, a connection
		// present, supplicant COMPLETED, and the active network is Wi-Fi.
		if(!wm.isWifiEnabled()){
			//未开启wifi功能
			网络状态描述="未开启wifi功能";
			return false;
		}else if(wm.getConnectionInfo() == null){
			//未选中wifi信号
			网络状态描述="未选中wifi信号";
			return false;
		}else if(!wm.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED)){
			//wifi信号未成功连接
			网络状态描述="wifi信号未成功连接";
			return false;
		}else{
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if(activeInfo==null || activeInfo.getType()!=ConnectivityManager.TYPE_WIFI){
				网络状态描述="wifi信号连接最后的工作中";
				return false;
			}
			return true;
		}
	}
	/**
	 * 同步关闭wifi信号
	 * */
	public static void 
	
	同步_关闭Wifi() throws Exception{
		Log.i("boxnet","开始...同步_关闭Wifi");
		
		wm.setWifiEnabled(false);

		// Polls every 100 ms for at most 10 s, like 同步_开启Wifi.
		int i = 100;//10秒超时
		do{
			Thread.sleep(100);
			i--;
		}while((wm.isWifiEnabled()) && i>0);
		Log.i("boxnet","结束...同步_关闭Wifi");
		
		// The state is checked again after the loop so a timeout becomes an exception. The
		// broadcast address is not recomputed here.
		if(wm.isWifiEnabled()) throw new Exception("关闭Wifi超时失败!");
	}
	
	private static WifiManager wm;
	private static ConnectivityManager cm;
	
	/**
	 * 同步打开wifi信号，返回时wifi可用
	 * */
	public static void 同步_开启Wifi() throws Exception{
		Log.i("boxnet","开始...同步_开启Wifi");
		wm.setWifiEnabled(true);
		// The do-while always sleeps at least once, so the call takes 100 ms even when Wi-Fi is
		// already on. 100 rounds of 100 ms give about 10 s.
		int i = 100;//10秒超时
		do{
			Thread.sleep(100);
			i--;
		}while(!wm.isWifiEnabled() && i>0);
		Log.i("boxnet","结束...同步_开启Wifi");
		
		if(!wm.isWifiEnabled()) throw new Exception("开启Wifi超时失败!");
		// Turning Wi-Fi on changes the DHCP info, so the broadcast address is computed again.
		计算UDP广播地址();
	}
	/**
	 * 当前手机是否正常开启了个人热点
	 * */
	public static boolean 是否当前手机开启热点(){
		boolean is = false;
		try {
			// isWifiApEnabled is looked up by reflection. Any exception is logged and reported as
			// false.
			Method method = wm.getClass().getMethod("isWifiApEnabled");
			is =(Boolean)method.invoke(wm);
		} catch (Exception e) {
			Log.e("boxnet", "是否当前手机开启热点error:"+e.getMessage());
		}
		if(is){
			Log.i("boxnet", "检查到当前手机开启热点");
		}
		return is;
	}
	/**
	 * 同步开启当前手机的热点
	 * */
	public static void 同步_开启热点() throws Exception{
		Log.i("boxnet","开始...同步_开启热点");
		Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		// If a hotspot is already on, nothing is changed and the broadcast address is not
		// recomputed.
		if(!是否当前手机开启热点()){
			WifiConfiguration wifiConfig = new WifiConfiguration();
	    	wifiConfig.SSID = "8pBox-"+UserConfig.getUserName();//注意这里不需要(" ")
	    	wifiConfig.preSharedKey = "123456789";//注意这里不需要(" ")
	    	
	    	wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	        
	        // A false result from setWifiApEnabled throws at once, before any polling.
	        if( !(Boolean)method.invoke(wm, wifiConfig , true) ) throw new Exception("try to invoke setWifiApEnabled failued!");
	        
	        int i = 100;
	        do{
				Thread.sleep(100);
				i--;
			}while(!是否当前手机开启热点() && i>0);
	        Log.i("boxnet","结束...同步_开启热点");
	        
	        if(!是否当前手机开启热点()) throw new Exception("开启热点超时失败!");
	        计算UDP广播地址();
		}
	}
	/**
	 * 同步关闭当前手机开启的热点
	 * */
	public static void 同步_关闭热点() throws Exception{
		Log.i("boxnet","开始...同步_关闭热点");
		Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		// A null configuration is passed because only the off state is requested.
		if(!(Boolean)method.invoke(wm, null, false))throw new Exception("try to invoke setWifiApEnabled failued!");
		int i = 100;
        do{
			Thread.sleep(100);
			i--;
		}while(是否当前手机开启热点() && i>0);
        Log.i("boxnet","结束...同步_关闭热点");
        
        if(是否当前手机开启热点()) throw new Exception("关闭热点超时失败!");
	}
	/**
	 * 同步加入wifi信号
	 * */
	public static void 同步_加入Wifi(WifiConfiguration wifiConfig) throws Exception{
		Log.i("boxnet","开始...同步_加入Wifi");
		int netId = -1;
		// A key of "*" in quotes means the real password was masked, so the method joins only
		// through a network the phone has already saved under the same SSID.
		if("\"*\"".equals(wifiConfig.preSharedKey)){
			//说明当前解出来的密码很可能是不对的，需要查找手机是否存储过此wifi信号，存储过就直接利用存储的密码，否则提示异常
			String targetSSID = wifiConfig.SSID;
			if(targetSSID == null) throw new Exception("无法加入Wifi信号:"+wifiConfig.SSID);
			
			// Saved networks store the SSID in double quotes, so an unquoted SSID is quoted before
			// the comparison.
			if(!targetSSID.startsWith("\"")){
				targetSSID = "\"" + targetSSID + "\"";
			}
			for(WifiConfiguration findconfig:wm.getConfiguredNetworks()){
				if(targetSSID.equals(findconfig.SSID)){
					netId = findconfig.networkId;
					break;
				}
			}
			if(netId == -1)throw new Exception("无法加入Wifi信号:"+wifiConfig.SSID+"\n不知道密码，请询问网管");
		}
		if(netId == -1){
			// Only a key that is not masked leads to the network being added from the given
			// configuration.
			netId=wm.addNetwork(wifiConfig);
		}
		// Passing true to enableNetwork also disables the other saved networks, which makes the
		// phone move to this network.
		wm.enableNetwork(netId, true);
         
        int i = 100;
        do{
			Thread.sleep(100);
			i--;
		}while(!(是否有一个可用的wifi连接() && wm.getConnectionInfo().getNetworkId() == netId) && i>0);
		Log.i("boxnet","结束...同步_加入Wifi");

		Thread.sleep(100);//系统需要一定的时间去设置当前手机wifi是否工作OK
		if(!是否有一个可用的wifi连接() || wm.getConnectionInfo().getNetworkId() != netId)throw new Exception("无法加入Wifi信号:"+wifiConfig.SSID);
		// The configuration is kept so a later masked key for the same SSID can be replaced with
		// this one.
		最近成功的Wifi连接  = wifiConfig;
		计算UDP广播地址();
	}
	/**
	 * 向当前局域网广播地址发送UDP数据
	 * */
	public static void androidUDPBroadCast(int port,byte[] buff){
		try {  
			// Uses the broadcast address from the last call to 计算UDP广播地址. Send errors are logged
			// and not thrown.
			DatagramPacket packet = new DatagramPacket(buff, buff.length, 当前局域网广播地址, port);
			当前局域网UDP广播Socket.send(packet);
	         
		}catch (Exception e) {
			Log.e("androidUDPBroadCast", "" + e.getMessage());
		}
	}
	
	public static String getCurrentIP()
	{
		String IP;
		// An active hotspot takes priority over a client connection, and the fixed hotspot IP for
		// the device type is used.
		if(是否当前手机开启热点())
		{
			if(!isHTC)
			{
				IP=个人热点IP地址;
			}
			else
			{
				IP = HTC个人热点IP地址;
			}
		}
		else if(是否有一个可用的wifi连接())
		{
			int Ip=wm.getConnectionInfo().getIpAddress();		
			// The lowest byte is the first octet: an int of 0x1700A8C0 gives 192.168.0.23.
			IP=(Ip&0xFF)+"."+((Ip>>8)&0xFF)+"."+((Ip>>16)&0xFF)+"."+((Ip>>24)&0xFF);
		}
		else{
			// The loopback address is returned when there is neither a hotspot nor a usable
			// connection.
			IP="127.0.0.1";
		}
		return IP;
	}
	
	public static boolean startServer(Map<String,Object> gameinfos)
	{
		// isServer is set before the native call and stays true if starting fails.
		isServer=true;
		// The map must hold the keys 游戏id, 中文名称, 游戏版本, 链接文件 and rom文件, and 游戏id must parse as an
		// int.
		int gameid =Integer.parseInt(gameinfos.get("游戏id").toString());
		String gamename=gameinfos.get("中文名称").toString();
		String gameversion=gameinfos.get("游戏版本").toString();
		String lib=gameinfos.get("链接文件").toString();
		String rom=gameinfos.get("rom文件").toString();
		int hostSign = nstartServer(gameid, gamename, gameversion, lib, rom, getCurrentIP());
		
		// A host sign of 0 from native code means the server did not start, which matches the
		// invalid default of curHost.
		if(hostSign == 0)
		{
			return false;
		}
		else
		{
			BoxNetwork.setCurHost(hostSign);
			// The host sets curHost and then joins its own game through joinHost in the same way a
			// client does.
			return joinHost(hostSign);
		}
	}
	public static boolean startClient()
	{
		return nstartClient(BoxNetwork.getCurrentIP());
	}
	
	public static boolean startSingleGame(Context context, String gameName, String libPath,String romPath)
	{
		if(!BoxNetwork.ninitSingleGame(libPath, romPath))
		{
			return false;
		}
		else
		{
			// The Arc activity starts only after native single-game setup succeeds, and it gets
			// the game name as the 游戏名称 extra.
			Intent intent= new Intent(context,Arc.class);
			Bundle 参数 = new Bundle();
			参数.putString("游戏名称", gameName);
			
			intent.putExtras(参数);
			context.startActivity(intent);
			return true;
		}
	}
	
	public static String 获取本机网络协议描述串(){
		String 协议字符串 = 协议头描述符;
		WifiConfiguration configuration;
		if(!是否当前手机开启热点()){
			// Client case: the saved configuration for the connected SSID supplies the key. The IP
			// is appended only when that configuration is found, and "" is returned when it is
			// not.
			String 目标SSID = wm.getConnectionInfo().getSSID();
			if(!目标SSID.startsWith("\"")) 目标SSID = "\"" + 目标SSID + "\"";
			
			configuration = null;
			for(WifiConfiguration findconfig:wm.getConfiguredNetworks()){
				if(目标SSID.equals(findconfig.SSID)){
					configuration = findconfig;
					协议字符串+=getCurrentIP();
					break;
				}
			}
			if(configuration == null){
				Log.e("boxnet", "获取本机网络协议描述串error:没有找到wifi:"+目标SSID+"的连接配置");
				return "";
			}
		}else{
				// Hotspot case: the AP configuration is read by reflection. On an exception only
				// the part built so far is returned, with no SSID or key fields.
				try{
					Method method = WifiManager.class.getMethod("getWifiApConfiguration");
					configuration = (WifiConfiguration)method.invoke(wm);
					
					if(isHTC){
						configuration = getHtcWifiApConfiguration(configuration);
						协议字符串+=HTC个人热点IP地址;
					}else{
						协议字符串+=个人热点IP地址;
					}
				}catch(Exception e){
					Log.e("获取本机网络协议描述串", "" + e.getMessage());
					return 协议字符串;
				}
		}
		
		String 热点名称 = (configuration.SSID == null ? "" :  configuration.SSID);
		String 密码 = ( configuration.preSharedKey == null ? "" :  configuration.preSharedKey);
		// Surrounding quotes are removed only when the value is longer than two characters.
		if(热点名称.startsWith("\"") && 热点名称.length() > 2) 热点名称 = 热点名称.substring(1,热点名称.length()-1);
		if(密码.startsWith("\"") && 密码.length() > 2) 密码 = 密码.substring(1,密码.length()-1);
		if("*".equals(密码)){
			//系统返回的密码被星号遮蔽，如果与上次成功连接的是同一个wifi，就取上次成功连接时使用的密码
			if(最近成功的Wifi连接 != null && 最近成功的Wifi连接.SSID.equals(configuration.SSID)
					&& 最近成功的Wifi连接.preSharedKey != null)
				密码 = 最近成功的Wifi连接.preSharedKey.substring(1,最近成功的Wifi连接.preSharedKey.length()-1);
		} 
		
		协议字符串 += "/";
		协议字符串 += (协议描述符_SSID + 热点名称);
		协议字符串 += (协议描述符_key + 密码);
		协议字符串 += (协议描述符_allowedAuthAlgorithms + configuration.allowedAuthAlgorithms.toString());
		协议字符串 += (协议描述符_allowedGroupCiphers + configuration.allowedGroupCiphers.toString());
		协议字符串 += (协议描述符_allowedKeyManagement + configuration.allowedKeyManagement.toString());
		协议字符串 += (协议描述符_allowedPairwiseCiphers + configuration.allowedPairwiseCiphers.toString());
		协议字符串 += (协议描述符_allowedProtocols + configuration.allowedProtocols.toString());
		
		return 协议字符串;
	}
	
	private static WifiConfiguration getHtcWifiApConfiguration(WifiConfiguration 当前手机热点的连接配置) throws Exception{
		//HTC设备的热点配置保存在mWifiApProfile内部对象中
		Object mWifiApProfile = Util.reflectGetFieldValue(当前手机热点的连接配置, "mWifiApProfile");
		// The SSID and key are copied from the inner mWifiApProfile object into the given
		// configuration, which is changed in place and returned.
		if(mWifiApProfile != null){
			当前手机热点的连接配置.SSID = (String) Util.reflectGetFieldValue(mWifiApProfile, "SSID");
			当前手机热点的连接配置.preSharedKey = (String) Util.reflectGetFieldValue(mWifiApProfile, "key");
		}
		return 当前手机热点的连接配置;
	}
	
	public static String 解析协议IP(String 主机描述串) throws Exception{
		// The end marker includes the "/", so the result is exactly the IP segment.
		return 获取网络协议描述符号值(主机描述串, 协议头描述符, "/" + 协议描述符_SSID);
	}
	public static WifiConfiguration 解析网络协议描述(String 主机描述串) throws Exception{
		if(!主机描述串.startsWith(协议头描述符)) throw new Exception("无效的协议描述符:"+主机描述串);
		
		// The SSID is wrapped in double quotes, the form WifiConfiguration uses for SSIDs.
		final String SSID = "\"" + 获取网络协议描述符号值(主机描述串,协议描述符_SSID,协议描述符_key) + "\"";
		String 密码 = 获取网络协议描述符号值(主机描述串,协议描述符_key,协议描述符_allowedAuthAlgorithms);
		// An empty key becomes a null preSharedKey. Any other key is wrapped in quotes.
		密码 = ("".equals(密码) ? null: "\"" + 密码 + "\"");
		
		String allowedAuthAlgorithms = 获取网络协议描述符号值(主机描述串,协议描述符_allowedAuthAlgorithms,协议描述符_allowedGroupCiphers);
		String allowedGroupCiphers = 获取网络协议描述符号值(主机描述串,协议描述符_allowedGroupCiphers,协议描述符_allowedKeyManagement);
		String allowedKeyManagement = 获取网络协议描述符号值(主机描述串,协议描述符_allowedKeyManagement,协议描述符_allowedPairwiseCiphers);
		String allowedPairwiseCiphers = 获取网络协议描述符号值(主机描述串,协议描述符_allowedPairwiseCiphers,协议描述符_allowedProtocols);
		// The last field has no following marker, so it runs to the end of the string.
		String allowedProtocols = 获取网络协议描述符号值(主机描述串,协议描述符_allowedProtocols,null);

		WifiConfiguration wifiConfig = new WifiConfiguration();
    	wifiConfig.SSID = SSID;
    	wifiConfig.preSharedKey = 密码;
    	
    	BitSetByString(wifiConfig.allowedAuthAlgorithms,allowedAuthAlgorithms);
    	BitSetByString(wifiConfig.allowedGroupCiphers,allowedGroupCiphers);
    	BitSetByString(wifiConfig.allowedKeyManagement,allowedKeyManagement);
    	BitSetByString(wifiConfig.allowedPairwiseCiphers,allowedPairwiseCiphers);
    	BitSetByString(wifiConfig.allowedProtocols,allowedProtocols);
		
		return wifiConfig;
	}
	private static void BitSetByString(BitSet bs,String str) throws Exception{
		// The braces are stripped and each comma-separated index is set. For "{}" the split yields
		// one empty piece, which is skipped.
		for(String one : str.substring(1,str.length()-1).split(",")){
			one = one.trim();
			if(one.equals("")) continue;
			bs.set(Integer.valueOf(one));
		}
		// The BitSet must print exactly the input again, so "{0, 1}" is accepted, while bits
		// already set in bs or badly formatted text cause an exception.
		if(!bs.toString().equals(str)) throw new Exception("BitSetByString fauiled "+bs.toString()+" != "+str);
	}
	private static String 获取网络协议描述符号值(String 主机描述串,String 网络协议描述符号,String 下一个网络协议描述符号) throws Exception{
		// Only the first occurrence of each marker is used. A missing marker, or a missing next
		// marker, throws.
		int index = 主机描述串.indexOf(网络协议描述符号);
		if(index == -1)throw new Exception("未找到协议描述符号:"+网络协议描述符号);
		
		int nextindex;
		if(下一个网络协议描述符号 != null){
			nextindex = 主机描述串.indexOf(下一个网络协议描述符号);
		}else{
			nextindex = 主机描述串.length();
		}
		if(nextindex == -1)throw new Exception("未找到协议描述符号:"+下一个网络协议描述符号);
		return 主机描述串.substring(index+网络协议描述符号.length(), nextindex);
	}
	private native static int nstartServer(int gameid,String gamename,String gameversion,String lib,String rom,String currenteip);
	private native static boolean nstartClient(String currenteip);
}
