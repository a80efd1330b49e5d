/*
 * Package-private record of one player's name and position, stored by NetworkUiBridge and matched
 * on 玩家位置 when a player leaves.
 */
package com.telrazo.gamebox;

class PlayerInfo {
    String 玩家名称;
    int 玩家位置;//联机游戏中的玩家位置
}
