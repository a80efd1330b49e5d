/*
 * Defines the two shared 建主模式 codes, -1 and -2, as int constants.
 */
package com.telrazo.common;

public class BusinessConstants {
	public static final int 建主模式_自建热点 = -1 ;
	public static final int 建主模式_当前wifi = -2 ;
}
