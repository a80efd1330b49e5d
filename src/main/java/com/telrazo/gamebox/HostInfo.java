/*
 * Plain mutable record for one host; NetworkUiBridge matches hosts by 主机标识, and the static 游戏类型_
 * constants hold fixed type strings.
 */
package com.telrazo.gamebox;

public class HostInfo {
    public int 主机标识;
    public String 游戏名称;
    public String 游戏类型;
    public String 创建者名称;

    public int 当前玩家数量;
    public int 最大支持玩家数量;

    public String 主机名称;

    public static final String 游戏类型_FC="fcroms";
    public static final String 游戏类型_GBA="gbaroms";
    public static final String 游戏类型_街机模拟器="mame";
    public static final String 游戏类型_Html5="html5";
}
