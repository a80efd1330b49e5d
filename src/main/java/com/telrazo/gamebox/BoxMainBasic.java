package com.telrazo.gamebox;

/**
 * 盒子主页的基类
 */
public class BoxMainBasic extends ActivityBasic {
}
