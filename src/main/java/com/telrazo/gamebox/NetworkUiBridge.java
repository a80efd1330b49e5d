/*
 * Static hub that holds the shared host and player lists and tells UI pages to redraw after each
 * change. Host changes arrive through 发现新主机 and 主机消失 and fan out to every registered
 * HostListUpdateListener; player changes arrive through 玩家加入主机 and 玩家退出主机 and reach the single
 * BoxGameReady set by 设置游戏准备界面, if any. The getters return the live lists rather than copies, and
 * nothing here synchronizes access.
 */
package com.telrazo.gamebox;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 网络与界面之间的通信：维护主机列表和玩家列表，并通知相关界面刷新
 */

public class NetworkUiBridge {
    /**
     * Only one ready page is held; setting another replaces it, and null turns off player
     * refreshes.
     */
    private static BoxGameReady 游戏准备界面;

    /**
     * Listeners are notified in the order they were added; a page removes itself when its view goes.
     */
    private static ArrayList<HostListUpdateListener> 主机监听器列表=new ArrayList<HostListUpdateListener>();

    public static void 设置游戏准备界面(BoxGameReady 界面)
    {
        游戏准备界面=界面;
        
    }

    public static void 添加主机监听器(HostListUpdateListener 主机监听器)
    {
        主机监听器列表.add(主机监听器);
    }

    public static void 删除主机监听器(HostListUpdateListener 主机监听器)
    {
        主机监听器列表.remove(主机监听器);
    }

    private static List<HostInfo> 主机列表 = new ArrayList<>();
    private static List<PlayerInfo> 玩家列表 = new ArrayList<>();

    public static List<HostInfo> 获取主机列表(){
        return 主机列表;
    }

    public static List<PlayerInfo> 获取玩家列表(){
        return 玩家列表;
    }

    public static void 玩家加入主机(String 玩家名称,int 玩家位置){
        Log.d("玩家加入主机", 玩家名称);

        PlayerInfo 玩家 = new PlayerInfo();
        玩家.玩家名称=玩家名称;
        玩家.玩家位置=玩家位置;
        玩家列表.add(玩家);

        刷新游戏准备界面();
    }

    public static void 刷新游戏准备界面()
    {
        if (游戏准备界面!=null)
        {
            游戏准备界面.请求刷新玩家列表();
        }
    }

    public static void 刷新主机列表界面()
    {
        for(HostListUpdateListener 主机监听器:主机监听器列表)
        {
            主机监听器.请求刷新主机列表();
        }
    }



    public static void 玩家退出主机(int 玩家位置){
        // Removes only the first player at that position; with no match the list is unchanged but
        // the page still refreshes.
        for (int i=0;i<玩家列表.size();i++)
        {
            if (玩家列表.get(i).玩家位置==玩家位置)
            {
                玩家列表.remove(i);
                break;
            }
        }

        刷新游戏准备界面();
    }

    public static void 将玩家踢出主机(int 玩家位置){
        玩家退出主机(玩家位置);
    }

    public static void 发现新主机(int 主机标识, HostInfo 主机信息){
        // The 主机标识 parameter is not used; 主机消失 later matches the id stored in 主机信息, and a
        // duplicate host is added again.
        主机列表.add(主机信息);

        刷新主机列表界面();
    }

    public static void 主机消失(int 主机标识){
        for (int i=0;i<主机列表.size();i++)
        {
            if (主机列表.get(i).主机标识==主机标识)
            {
                主机列表.remove(i);
                break;
            }
        }

        刷新主机列表界面();
    }
}
