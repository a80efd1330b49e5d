/*
 * Builds a fixed catalogue of games and answers questions about it. Each game is a map from String
 * keys to values such as id, names, type code, library file, main and required file names, and
 * optional button data. The catalogue is created the first time 获取全部游戏列表 is called and kept in one
 * static list. Every lookup scans that list, and callers get the same list object, so changes they
 * make to the maps persist. 是否已安装 checks files on disk, 设置安装状态 records the result in 安装状态, and
 * 生成游戏图标 reads that value to choose a colour or converted icon, so installation status must be set
 * before icons are built.
 */
package com.telrazo.gamebox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telrazo.common.MD5;
import com.telrazo.common.Util;
import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static, and every method shown works on the shared list rather than on an
 * instance.
 */
public class GameDatabase {
	//支持的游戏数据
	static public List<Map<String, Object>> 全部游戏数据列表;
	/**
	 * Assigns a fresh list, appends one TreeMap per game in block order, then tags every entry
	 * with 是否支持 = 是. Only 获取全部游戏列表 calls this private method, and only while the field is null.
	 */
	private static void init(){
		//游戏数据初始化，一次性把所有支持的游戏都包含进来。
		全部游戏数据列表 = new ArrayList<Map<String, Object>>();
		// One variable is reused for all entries, but a new TreeMap is assigned before each block,
		// so no two entries share a map.
		Map<String,Object> m = null;
		
		//sango2
		m = new TreeMap<String, Object>();
		// Stored as an Integer, but 根据游戏id查找游戏信息 compares it as text, so callers look this entry
		// up with the String "1000".
		m.put("游戏id", 1000);
		m.put("中文名称", "三国志II");
		m.put("英文名称", "Sango2");
		// The type code chooses the directory in 是否已安装 and 删除主要的rom文件 and the rule in 是否支持游戏. Any
		// value other than "gbaroms" or "fcroms" takes the default branch.
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		// Base name without an extension. 删除主要的rom文件 appends ".zip", ".nes" or ".gba" by type
		// code, so here it would delete wof.zip.
		m.put("rom文件", "wof");
		// Comma-separated list of every file the game needs. 是否已安装 requires all of them (see 西游释厄传
		// below, which adds pgm.zip).
		m.put("全部rom文件", "wof.zip");
		m.put("游戏版本", "0.0.0");
		// game_btn_num is stored separately from the key map below, and the map's keys need not
		// start at 0. Here they run from 1 to 3.
		m.put("game_btn_num", 3);
		// Keyed by button index. Since this is a TreeMap, it iterates in index order whatever
		// order the puts are written in; StreetFight's is inserted as 5,0,4,1,3,2 but reads back
		// 0 to 5.
		TreeMap<Integer,Integer> game_btn_key_map = new TreeMap<Integer,Integer>();
		game_btn_key_map.put(1, 8192);
		game_btn_key_map.put(2, 16384);
		game_btn_key_map.put(3, 24576);
		// The inner map is stored as a plain Object value, so a reader must cast it back to a map
		// of Integer to Integer.
		m.put("game_btn_key_map", game_btn_key_map);
		全部游戏数据列表.add(m);

		//kof97
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1001);
		m.put("中文名称", "格斗之王97");
		m.put("英文名称", "Kof97");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "kof97");
		m.put("全部rom文件", "kof97.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		// game_orientation is put on only some entries, so a reader of this key must handle its
		// absence.
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_1 = new TreeMap<Integer,Integer>();
		game_btn_key_map_1.put(1, 8192);
		game_btn_key_map_1.put(2, 16384);
		game_btn_key_map_1.put(3, 4096);
		game_btn_key_map_1.put(4, 28672);
		game_btn_key_map_1.put(5, 36864);
		m.put("game_btn_key_map", game_btn_key_map_1);
		全部游戏数据列表.add(m);
		
		//StreetFight
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1002);
		m.put("中文名称", "街头霸王II");
		m.put("英文名称", "StreetFight");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "sf2ce");
		m.put("全部rom文件", "sf2ce.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_2 = new TreeMap<Integer,Integer>();
		game_btn_key_map_2.put(5, 32768);
		game_btn_key_map_2.put(0, 2048);
		game_btn_key_map_2.put(4, 8192);
		game_btn_key_map_2.put(1, 16384);
		game_btn_key_map_2.put(3, 1024);
		game_btn_key_map_2.put(2, 4096);
		m.put("game_btn_key_map", game_btn_key_map_2);
		全部游戏数据列表.add(m);
		
		//punisher
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1003);
		m.put("中文名称", "惩罚者");
		m.put("英文名称", "Punisher");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "punisher");
		m.put("全部rom文件", "punisher.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_3 = new TreeMap<Integer,Integer>();
		game_btn_key_map_3.put(1, 8192);
		game_btn_key_map_3.put(2, 16384);
		game_btn_key_map_3.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_3);
		全部游戏数据列表.add(m);
		
		//airduel
		m = new TreeMap<String, Object>();
		// The list keeps block order, not id order: 1019 to 1021 come before 1004. That order is
		// what 获取全部游戏列表 returns and what the lookups scan.
		m.put("游戏id", 1019);
		m.put("中文名称", "空战双鹰");
		m.put("英文名称", "AirDuel(Japan)");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "airduel");
		m.put("全部rom文件", "airduel.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_4 = new TreeMap<Integer,Integer>();
		game_btn_key_map_4.put(1, 16384);
		game_btn_key_map_4.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_4);
		全部游戏数据列表.add(m);
		
		//vaportra
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1020);
		m.put("中文名称", "街机空牙");
		m.put("英文名称", "VaporTrail");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "vaportra");
		m.put("全部rom文件", "vaportra.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_5 = new TreeMap<Integer,Integer>();
		game_btn_key_map_5.put(1, 16384);
		game_btn_key_map_5.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_5);
		全部游戏数据列表.add(m);
		
		//varth
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1021);
		m.put("中文名称", "威虎战机");
		m.put("英文名称", "Varth(OperationThunderstorm)");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "varth");
		m.put("全部rom文件", "varth.zip");
		m.put("游戏版本", "0.0.0");
		// 手势开关 is stored as the String "1", not an Integer. Only entries 1021 and 1004 have this
		// key.
		m.put("手势开关", "1");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_6 = new TreeMap<Integer,Integer>();
		game_btn_key_map_6.put(1, 16384);
		game_btn_key_map_6.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_6);
		全部游戏数据列表.add(m);
		
		//raiden
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1004);
		m.put("中文名称", "雷电");
		m.put("英文名称", "Raiden");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "raiden");
		m.put("全部rom文件", "raiden.zip");
		m.put("游戏版本", "0.0.0");
		m.put("手势开关", "1");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_7 = new TreeMap<Integer,Integer>();
		game_btn_key_map_7.put(1, 16384);
		game_btn_key_map_7.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_7);
		全部游戏数据列表.add(m);
		
		//MetalSlug
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1005);
		m.put("中文名称", "合金弹头");
		m.put("英文名称", "MetalSlug");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "mslug");
		m.put("全部rom文件", "mslug.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_8 = new TreeMap<Integer,Integer>();
		game_btn_key_map_8.put(1, 8192);
		game_btn_key_map_8.put(2, 16384);
		game_btn_key_map_8.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_8);
		全部游戏数据列表.add(m);
		
		//MetalSlug2
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1006);
		m.put("中文名称", "合金弹头II");
		m.put("英文名称", "MetalSlug2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "mslug2");
		m.put("全部rom文件", "mslug2.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_9 = new TreeMap<Integer,Integer>();
		game_btn_key_map_9.put(1, 8192);
		game_btn_key_map_9.put(2, 16384);
		game_btn_key_map_9.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_9);
		全部游戏数据列表.add(m);
		
		//dino
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1007);
		m.put("中文名称", "恐龙快打");
		m.put("英文名称", "Dinosaurs");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "dino");
		m.put("全部rom文件", "dino.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_10 = new TreeMap<Integer,Integer>();
		game_btn_key_map_10.put(1, 8192);
		game_btn_key_map_10.put(2, 16384);
		game_btn_key_map_10.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_10);
		全部游戏数据列表.add(m);
		
		//ffight
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1008);
		m.put("中文名称", "快打旋风");
		m.put("英文名称", "FinalFight");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "ffight");
		m.put("全部rom文件", "ffight.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_11 = new TreeMap<Integer,Integer>();
		game_btn_key_map_11.put(1, 8192);
		game_btn_key_map_11.put(2, 16384);
		game_btn_key_map_11.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_11);
		全部游戏数据列表.add(m);
		
		//sfa2
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1009);
		m.put("中文名称", "少年街霸II");
		m.put("英文名称", "StreetFightAlpha2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "sfa2");
		m.put("全部rom文件", "sfa2.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_12 = new TreeMap<Integer,Integer>();
		game_btn_key_map_12.put(5, 32768);
		game_btn_key_map_12.put(0, 2048);
		game_btn_key_map_12.put(4, 8192);
		game_btn_key_map_12.put(1, 16384);
		game_btn_key_map_12.put(3, 1024);
		game_btn_key_map_12.put(2, 4096);
		m.put("game_btn_key_map", game_btn_key_map_12);
		全部游戏数据列表.add(m);
		
		//samsho2
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1010);
		m.put("中文名称", "侍魂II");
		m.put("英文名称", "Samsho2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "samsho2");
		m.put("全部rom文件", "samsho2.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_13 = new TreeMap<Integer,Integer>();
		game_btn_key_map_13.put(1, 16384);
		game_btn_key_map_13.put(4, 8192);
		game_btn_key_map_13.put(2, 24576);
		game_btn_key_map_13.put(5, 4096);
		game_btn_key_map_13.put(3, 32768);
		game_btn_key_map_13.put(0, 36864);
		m.put("game_btn_key_map", game_btn_key_map_13);
		全部游戏数据列表.add(m);
		
		//snowbros
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1011);
		m.put("中文名称", "雪山兄弟");
		m.put("英文名称", "SnowBrother");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "snowbros");
		m.put("全部rom文件", "snowbros.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_14 = new TreeMap<Integer,Integer>();
		game_btn_key_map_14.put(1, 8192);
		game_btn_key_map_14.put(2, 16384);
		game_btn_key_map_14.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_14);
		全部游戏数据列表.add(m);
		
		//contra
		m = new TreeMap<String, Object>();
		// Entry 200004 uses the same rom文件 value, contra. Because the type codes differ, 是否已安装
		// looks for contra.zip here and contra.nes there, each through its own directory branch.
		m.put("游戏id", 1013);
		m.put("中文名称", "街机魂斗罗");
		m.put("英文名称", "Contra");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "contra");
		m.put("全部rom文件", "contra.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_15 = new TreeMap<Integer,Integer>();
		game_btn_key_map_15.put(1, 8192);
		game_btn_key_map_15.put(2, 16384);
		m.put("game_btn_key_map", game_btn_key_map_15);
		全部游戏数据列表.add(m);
		
		//CaptainCommander
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1014);
		m.put("中文名称", "名将");
		m.put("英文名称", "CaptainCommander");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "captcomm");
		m.put("全部rom文件", "captcomm.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_16 = new TreeMap<Integer,Integer>();
		game_btn_key_map_16.put(1, 8192);
		game_btn_key_map_16.put(2, 16384);
		game_btn_key_map_16.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_16);
		全部游戏数据列表.add(m);
		
		//pcktgal
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1016);
		m.put("中文名称", "花式桌球(日版)");
		m.put("英文名称", "PocketGal(Japan)");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "pcktgal");
		m.put("全部rom文件", "pcktgal.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_17 = new TreeMap<Integer,Integer>();
		game_btn_key_map_17.put(1, 16384);
		m.put("game_btn_key_map", game_btn_key_map_17);
		全部游戏数据列表.add(m);
		
		//spf2t
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1017);
		m.put("中文名称", "街霸方块II");
		m.put("英文名称", "SuperPuzzleFighter2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "spf2t");
		m.put("全部rom文件", "spf2t.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_18 = new TreeMap<Integer,Integer>();
		game_btn_key_map_18.put(1, 8192);
		game_btn_key_map_18.put(2, 16384);
		m.put("game_btn_key_map", game_btn_key_map_18);
		全部游戏数据列表.add(m);
		
		//pbobblen
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1018);
		m.put("中文名称", "泡泡龙");
		m.put("英文名称", "pbobblen");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "pbobblen");
		m.put("全部rom文件", "pbobblen.zip");
		m.put("游戏版本", "0.0.0");
		// This entry has no game_btn_key_map, so reading that key returns null here.
		m.put("game_btn_num", 1);
		全部游戏数据列表.add(m);
		
		//Lightning Fighters
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1022);
		m.put("中文名称", "火龙战机");
		m.put("英文名称", "Lightning Fighters");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "lgtnfght");
		m.put("全部rom文件", "lgtnfght.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_19 = new TreeMap<Integer,Integer>();
		game_btn_key_map_19.put(1, 16384);
		game_btn_key_map_19.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_19);
		全部游戏数据列表.add(m);
		
		//ssriders
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1023);
		m.put("中文名称", "落日骑士");
		m.put("英文名称", "ssriders");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "ssriders");
		m.put("全部rom文件", "ssriders.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_20 = new TreeMap<Integer,Integer>();
		game_btn_key_map_20.put(1, 8192);
		game_btn_key_map_20.put(2, 16384);
		m.put("game_btn_key_map", game_btn_key_map_20);
		全部游戏数据列表.add(m);
		
		//ddragon2
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1024);
		m.put("中文名称", "双截龙2");
		m.put("英文名称", "ddragon2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "ddragon2");
		m.put("全部rom文件", "ddragon2.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_21 = new TreeMap<Integer,Integer>();
		game_btn_key_map_21.put(1, 16384);
		game_btn_key_map_21.put(2, 4096);
		game_btn_key_map_21.put(3, 16384);
		game_btn_key_map_21.put(5, 24576);
		game_btn_key_map_21.put(0, 20480);
		game_btn_key_map_21.put(4, 8192);
		m.put("game_btn_key_map", game_btn_key_map_21);
		全部游戏数据列表.add(m);
		
		//hook
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1025);
		m.put("中文名称", "铁钩船长");
		m.put("英文名称", "hook");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "hook");
		m.put("全部rom文件", "hook.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_22 = new TreeMap<Integer,Integer>();
		game_btn_key_map_22.put(1, 8192);
		game_btn_key_map_22.put(2, 16384);
		game_btn_key_map_22.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_22);
		全部游戏数据列表.add(m);
		
		//Prehisle
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1026);
		m.put("中文名称", "原始岛1930");
		m.put("英文名称", "Prehisle");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "Prehisle");
		m.put("全部rom文件", "Prehisle.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_23 = new TreeMap<Integer,Integer>();
		game_btn_key_map_23.put(1, 16384);
		m.put("game_btn_key_map", game_btn_key_map_23);
		全部游戏数据列表.add(m);
		
		//19xx
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1027);
		m.put("中文名称", "19XX命运否决战");
		m.put("英文名称", "19xx");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "19xx");
		m.put("全部rom文件", "19xx.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_24 = new TreeMap<Integer,Integer>();
		game_btn_key_map_24.put(1, 16384);
		game_btn_key_map_24.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_24);
		全部游戏数据列表.add(m);
		
		//knights
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1028);
		m.put("中文名称", "圆桌骑士");
		m.put("英文名称", "knights");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "knights");
		m.put("全部rom文件", "knights.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_25 = new TreeMap<Integer,Integer>();
		game_btn_key_map_25.put(1, 8192);
		game_btn_key_map_25.put(2, 16384);
		game_btn_key_map_25.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_25);
		全部游戏数据列表.add(m);
		
		//cawing
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1029);
		m.put("中文名称", "雌虎战机");
		m.put("英文名称", "cawing");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "cawing");
		m.put("全部rom文件", "cawing.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_orientation", 0);
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_26 = new TreeMap<Integer,Integer>();
		game_btn_key_map_26.put(1, 16384);
		game_btn_key_map_26.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_26);
		全部游戏数据列表.add(m);
		
		//gemini
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1030);
		m.put("中文名称", "捉虫敢死队");
		m.put("英文名称", "gemini");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "gemini");
		m.put("全部rom文件", "gemini.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_27 = new TreeMap<Integer,Integer>();
		game_btn_key_map_27.put(1, 16384);
		game_btn_key_map_27.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_27);
		全部游戏数据列表.add(m);
		
		//kod
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1031);
		m.put("中文名称", "龙王战士");
		m.put("英文名称", "kod");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "kod");
		m.put("全部rom文件", "kod.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_28 = new TreeMap<Integer,Integer>();
		game_btn_key_map_28.put(1, 8192);
		game_btn_key_map_28.put(2, 16384);
		game_btn_key_map_28.put(3, 24576);
		m.put("game_btn_key_map", game_btn_key_map_28);
		全部游戏数据列表.add(m);
		
		//orlegend
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1032);
		m.put("中文名称", "西游释厄传");
		m.put("英文名称", "orlegend");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "orlegend");
		// Names are split on commas without trimming, so both files must exist in the same
		// directory with no space after the comma. If pgm.zip is missing, the entry counts as not
		// installed even when orlegend.zip is present.
		m.put("全部rom文件", "orlegend.zip,pgm.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		TreeMap<Integer,Integer> game_btn_key_map_29 = new TreeMap<Integer,Integer>();
		game_btn_key_map_29.put(1, 4096);
		game_btn_key_map_29.put(2, 8192);
		game_btn_key_map_29.put(3, 16384);
		game_btn_key_map_29.put(0, 32768);
		game_btn_key_map_29.put(4, 12288);
		game_btn_key_map_29.put(5, 2048);
		m.put("game_btn_key_map", game_btn_key_map_29);
		全部游戏数据列表.add(m);
		
		//s1945
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1033);
		m.put("中文名称", "打击者1945");
		m.put("英文名称", "s1945");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "s1945");
		m.put("全部rom文件", "s1945.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_30 = new TreeMap<Integer,Integer>();
		game_btn_key_map_30.put(1, 16384);
		game_btn_key_map_30.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_30);
		全部游戏数据列表.add(m);
		
		//1941
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1034);
		m.put("中文名称", "1941反击战");
		m.put("英文名称", "1941");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "1941");
		m.put("全部rom文件", "1941.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_31 = new TreeMap<Integer,Integer>();
		game_btn_key_map_31.put(1, 16384);
		game_btn_key_map_31.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_31);
		全部游戏数据列表.add(m);
		
		//Bells & Whistles
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1035);
		m.put("中文名称", "出发!!兵蜂");
		m.put("英文名称", "Bells & Whistles");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "blswhstl");
		m.put("全部rom文件", "blswhstl.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_32 = new TreeMap<Integer,Integer>();
		game_btn_key_map_32.put(1, 16384);
		game_btn_key_map_32.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_32);
		全部游戏数据列表.add(m);
		
		//aerofgt
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1036);
		m.put("中文名称", "四国战机");
		m.put("英文名称", "aerofgt");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "aerofgt");
		m.put("全部rom文件", "aerofgt.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		TreeMap<Integer,Integer> game_btn_key_map_33 = new TreeMap<Integer,Integer>();
		game_btn_key_map_33.put(1, 16384);
		game_btn_key_map_33.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_33);
		全部游戏数据列表.add(m);
		
		//shadfrce
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1037);
		m.put("中文名称", "变身忍者");
		m.put("英文名称", "shadfrce");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "shadfrce");
		m.put("全部rom文件", "shadfrce.zip");
		m.put("游戏版本", "0.0.0");
		// This entry declares five buttons and uses keys 0 to 4, while several entries above start
		// their keys at 1.
		m.put("game_btn_num", 5);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_34 = new TreeMap<Integer,Integer>();
		game_btn_key_map_34.put(4, 8192);
		game_btn_key_map_34.put(0, 2048);
		game_btn_key_map_34.put(1, 16384);
		game_btn_key_map_34.put(3, 24576);
		game_btn_key_map_34.put(2, 4096);
		m.put("game_btn_key_map", game_btn_key_map_34);
		全部游戏数据列表.add(m);
		
		//powerins
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1039);
		m.put("中文名称", "豪血寺一族1");
		m.put("英文名称", "powerins");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "powerins");
		m.put("全部rom文件", "powerins.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 4);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_36 = new TreeMap<Integer,Integer>();
		game_btn_key_map_36.put(1, 8192);
		game_btn_key_map_36.put(2, 16384);
		game_btn_key_map_36.put(3, 4096);
		game_btn_key_map_36.put(0, 32768);
		m.put("game_btn_key_map", game_btn_key_map_36);
		全部游戏数据列表.add(m);
		
		//armwar
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1042);
		m.put("中文名称", "机甲战士");
		m.put("英文名称", "armwar");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "armwar");
		m.put("全部rom文件", "armwar.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 4);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_37 = new TreeMap<Integer,Integer>();
		game_btn_key_map_37.put(1, 8192);
		game_btn_key_map_37.put(2, 16384);
		game_btn_key_map_37.put(3, 4096);
		game_btn_key_map_37.put(0, 24576);
		m.put("game_btn_key_map", game_btn_key_map_37);
		全部游戏数据列表.add(m);
		
		//snowbro2
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1043);
		m.put("中文名称", "雪山兄弟2");
		m.put("英文名称", "snowbro2");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "snowbro2");
		m.put("全部rom文件", "snowbro2.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 2);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_38 = new TreeMap<Integer,Integer>();
		game_btn_key_map_38.put(1, 8192);
		game_btn_key_map_38.put(2, 16384);
		m.put("game_btn_key_map", game_btn_key_map_38);
		全部游戏数据列表.add(m);
		
		//MetalSlug-X
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1044);
		m.put("中文名称", "合金弹头X");
		// This English name matches entry 1005's. Entries differ in 游戏id and 中文名称, which are the
		// two fields the lookups use.
		m.put("英文名称", "MetalSlug");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "mslugx");
		m.put("全部rom文件", "mslugx.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 3);
		TreeMap<Integer,Integer> game_btn_key_map_39 = new TreeMap<Integer,Integer>();
		game_btn_key_map_39.put(1, 8192);
		game_btn_key_map_39.put(2, 16384);
		game_btn_key_map_39.put(3, 4096);
		m.put("game_btn_key_map", game_btn_key_map_39);
		全部游戏数据列表.add(m);
		
		//Kof96
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1045);
		m.put("中文名称", "拳皇96");
		m.put("英文名称", "Kof96");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "kof96");
		m.put("全部rom文件", "kof96.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_40 = new TreeMap<Integer,Integer>();
		game_btn_key_map_40.put(1, 8192);
		game_btn_key_map_40.put(2, 16384);
		game_btn_key_map_40.put(3, 4096);
		game_btn_key_map_40.put(4, 28672);
		game_btn_key_map_40.put(5, 36864);
		m.put("game_btn_key_map", game_btn_key_map_40);
		全部游戏数据列表.add(m);
		
		//Kof95
		m = new TreeMap<String, Object>();
		m.put("游戏id", 1046);
		m.put("中文名称", "拳皇95");
		m.put("英文名称", "Kof95");
		m.put("游戏类型代码", "mame");
		m.put("链接文件", "libmame.so");
		m.put("rom文件", "kof95");
		m.put("全部rom文件", "kof95.zip");
		m.put("游戏版本", "0.0.0");
		m.put("game_btn_num", 6);
		m.put("game_orientation", 0);
		TreeMap<Integer,Integer> game_btn_key_map_41 = new TreeMap<Integer,Integer>();
		game_btn_key_map_41.put(1, 8192);
		game_btn_key_map_41.put(2, 16384);
		game_btn_key_map_41.put(3, 4096);
		game_btn_key_map_41.put(4, 28672);
		game_btn_key_map_41.put(5, 36864);
		m.put("game_btn_key_map", game_btn_key_map_41);
		全部游戏数据列表.add(m);
			
			//supersmariobros FC
			m = new TreeMap<String, Object>();
			// Ids in this group are in the 200000 range. "fcroms" entries carry no button count
			// and no key map.
			m.put("游戏id", 200012);
			m.put("中文名称", "超级玛丽fc");
			m.put("英文名称", "SuperMarioBros");
			// With type "fcroms", 是否已安装 looks for supersmariobros.nes in 获取FC游戏rom文件目录, and
			// 删除主要的rom文件 deletes that same file.
			m.put("游戏类型代码", "fcroms");
			m.put("链接文件", "libmame.so");
			m.put("rom文件", "supersmariobros");
			m.put("全部rom文件", "supersmariobros.nes");
			m.put("游戏版本", "0.0.0");
			全部游戏数据列表.add(m);
			
			//contra
			m = new TreeMap<String, Object>();
			m.put("游戏id", 200004);
			m.put("中文名称", "魂斗罗1");
			m.put("英文名称", "contra");
			m.put("游戏类型代码", "fcroms");
			m.put("链接文件", "libmame.so");
			m.put("rom文件", "contra");
			m.put("全部rom文件", "contra.nes");
			m.put("游戏版本", "0.0.0");
			全部游戏数据列表.add(m);
			
			//tetris	
			m = new TreeMap<String, Object>();
			m.put("游戏id", 200019);
			m.put("中文名称", "俄罗斯方块");
			m.put("英文名称", "tetrisa");
			m.put("游戏类型代码", "fcroms");
			m.put("链接文件", "libmame.so");
			m.put("rom文件", "tetrisa");
			m.put("全部rom文件", "tetrisa.nes");
			m.put("游戏版本", "0.0.0");
			全部游戏数据列表.add(m);
			
			//五子棋 html5
			m = new TreeMap<String, Object>();
			m.put("游戏id", 5000);
			m.put("中文名称", "五子棋");
			m.put("英文名称", "Gobang");
			// Type "html5" is not one of the special codes, so it takes the default branch in
			// every method here.
			m.put("游戏类型代码", "html5");
			m.put("链接文件", "");
			m.put("rom文件", "");
			// 页面是打包的 assets/mobile/index.html, 没有要下载的文件, 总是已安装
			m.put("全部rom文件", "");
			m.put("游戏版本", "0.0.0");
			全部游戏数据列表.add(m);
			
			
			// This runs after every add, so all entries in the list carry 是否支持 and pass the
			// containsKey test in 是否支持游戏. A map added to the list later would not have it.
			for (Map<String,Object> map : 全部游戏数据列表) {
				map.put("是否支持", "是");
			}
	}
	/**
	 * Builds the catalogue on first use and returns the live list rather than a copy. Every lookup
	 * in this class goes through it.
	 */
	static public List<Map<String, Object>> 获取全部游戏列表(){
		if(全部游戏数据列表==null){
			init();
		}
		return 全部游戏数据列表;
	}
	/**
	 * Returns true when the id is found and its type is "gbaroms" or "fcroms", or when the entry
	 * has 是否支持. For example, "200004" is true by type code and "1000" by its 是否支持 tag. An unknown
	 * id such as "9999", or a null id, makes the lookup throw, which is caught, logged and
	 * reported as false.
	 */
	static public boolean 是否支持游戏(String 游戏id){
		boolean 是否支持游戏=false;
		try{
		Map<String,Object> data = 根据游戏id查找游戏信息(游戏id);
		// A missing type code casts to null, and equalsIgnoreCase with a null argument returns
		// false, so such an entry falls through to the 是否支持 test.
		String 游戏类型代码 = (String)data.get("游戏类型代码");
		if("gbaroms".equalsIgnoreCase(游戏类型代码)){
			是否支持游戏=true;
		}else if("fcroms".equalsIgnoreCase(游戏类型代码)){
			是否支持游戏=true;
		}else{
			if(data.containsKey("是否支持")){
				是否支持游戏=true;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 是否支持游戏;
	}	
	//显示已下载和未下载的游戏
	static public void 设置安装状态(List<Map<String,Object>> 游戏数据列表){
		// Sets 安装状态 on each given map to "(未安装)" or the empty string. 生成游戏图标 tests for exactly the
		// empty string. For "gbaroms" entries, 是否已安装 may also extend 全部rom文件 as a side effect.
		for(Map<String,Object> data:游戏数据列表){
			if(是否已安装(data)==false){  //本地没有该游戏
				data.put("安装状态", "(未安装)");
			}else{
				data.put("安装状态", "");
			}
		}
	}

	/*
	 * 根据游戏id查找游戏信息
	 */
	static public Map<String,Object> 根据游戏id查找游戏信息(String 游戏id) throws Exception{
		// Scans in list order and returns the first entry whose id, converted to text, equals the
		// argument. "1000" matches, but "01000" and " 1000" do not. It throws instead of returning
		// null when nothing matches, and a null argument fails at equals.
		Map<String,Object> data = null;
		List<Map<String, Object>> 全部游戏列表 = 获取全部游戏列表();
		for(Map<String,Object> d:全部游戏列表){
			if(游戏id.equals(""+d.get("游戏id"))){
				data = d;
				break;
			}
		}
		if(data==null){
			throw new Exception("找不到游戏信息:"+游戏id);
		}
		return data;
	}
	/**
	 * Same linear scan as the id lookup, but it matches 中文名称 exactly and case-sensitively. It
	 * returns the first match whether or not that game's files are present.
	 */
	static public Map<String,Object> 根据游戏名称查找已安装游戏信息(String 游戏名称) throws Exception{
		Map<String,Object> data = null;
		List<Map<String, Object>> 全部游戏列表 = 获取全部游戏列表();
		for(Map<String,Object> d:全部游戏列表){
			// The argument comes first in the comparison, so a null name throws. An entry without
			// 中文名称 simply does not match.
			if(游戏名称.equals(d.get("中文名称"))){
				data = d;
				break;
			}
		}
		if(data==null){
			throw new Exception("找不到游戏信息:"+游戏名称);
		}
		return data;
	}
	
	/*
	 * 本地文件目录中存在rom文件（包含所有相关附属文件）。
	 * 判断文件是否存在。判断文件路径的时候，不同的游戏类型，文件路径不同。
	 */
	static public boolean 是否已安装(Map 游戏数据){
		// Stays false unless every non-empty name is found. Any exception is logged and leaves it
		// false.
		boolean 结果=false;
		
		try{
			String 游戏类型代码 = (String)游戏数据.get("游戏类型代码");
			// The value is stored as Object, hence toString. A map without 全部rom文件 throws here,
			// which the catch turns into false.
			String 文件名称列表 = 游戏数据.get("全部rom文件").toString();
			// The default directory, used by every type except the two special codes below, is the
			// shared directory plus sharedFiles and roms, joined with File.separator.
			String 目录 = FileAndDirectory.获取SD卡共享文件目录()+File.separator+"sharedFiles"+File.separator+"roms";
			
			// For "gbaroms" the BIOS name is appended and written back into the caller's map, so
			// the entry itself changes. For example, "x.gba" becomes "x.gba,gba_bios.bin". The
			// indexOf guard is a substring test, so a second call does not append the name again.
			if("gbaroms".equalsIgnoreCase(游戏类型代码)){
				目录 = FileAndDirectory.获取GBA游戏rom文件目录();
				String gba_bios = "gba_bios.bin";
				if (文件名称列表.indexOf(gba_bios)<0) {
					文件名称列表+="," + gba_bios;
					游戏数据.put("全部rom文件", 文件名称列表);
				}
			}else if("fcroms".equalsIgnoreCase(游戏类型代码)){ 
				目录 = FileAndDirectory.获取FC游戏rom文件目录();
			}
			// Pieces are not trimmed, so "a.zip, b.zip" would look for a file named " b.zip" with
			// a leading space.
			String[] 文件列表 = 文件名称列表.split(",");
			for(String 文件名称 : 文件列表){
				// Empty pieces come from an empty list or from doubled or trailing commas.
				// Skipping them is what lets an empty list count as installed.
				if (文件名称.isEmpty()) {
					continue;
				}
				File f = new File(目录+File.separator+文件名称);
				// Returns at the first missing name. exists() is also true for a directory with
				// that name.
				if (!f.exists()) {
					return 结果;
				}
			}
			// Reached only after every non-empty name was found on disk.
			结果=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 结果;
	}
	
	/*
	 * 删除主要的rom文件
	 * 用来标记这个游戏已删除了
	 */
	static public void 删除主要的rom文件(String 游戏id){
		// Deletes a single file built from rom文件 plus an extension chosen by type code. The other
		// names in 全部rom文件, such as pgm.zip for 1032, are left in place. Errors, including an
		// unknown id, are logged and swallowed, and the caller gets no indication of whether a
		// file was removed.
		try{
			Map map = 根据游戏id查找游戏信息(游戏id);
			String 游戏类型代码 = (String)map.get("游戏类型代码");
			File f=null;
			String 文件名称 = map.get("rom文件").toString();
			String 目录=FileAndDirectory.获取街机游戏rom文件目录();
			if("gbaroms".equalsIgnoreCase(游戏类型代码)){
				目录 = FileAndDirectory.获取GBA游戏rom文件目录();
				// For example, rom文件 "x" with type "gbaroms" deletes x.gba in the GBA directory.
				// Entry 200004 deletes contra.nes in the FC directory, and entry 1000 deletes
				// wof.zip in the arcade directory.
				f = new File(目录+File.separator+文件名称+".gba");
			}else if("fcroms".equalsIgnoreCase(游戏类型代码)){
				目录 = FileAndDirectory.获取FC游戏rom文件目录();
				f = new File(目录+File.separator+文件名称+".nes");
			}else{
				f = new File(目录+File.separator+文件名称+".zip");
			}
			if(f.exists()){
				f.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//增加游戏图标
	static public void 生成游戏图标(List<Map<String,Object>> 我的游戏数据列表){
		// For each map, fills 彩色图标 once, from a cached file or by fetching 图标url, then sets 显示图标
		// according to 安装状态. Each entry has its own try, so a failure leaves that entry without
		// icons and the loop continues with the next one.
		for(Map<String,Object> data:我的游戏数据列表){			
			try{
				Bitmap 彩色图标 = (Bitmap)data.get("彩色图标");
				// A bitmap already in the map is reused, so disk and network are touched only on
				// the first call for each entry.
				if(彩色图标==null){
					String 图片url = (String)data.get("图标url");
					// The cache file is named by the MD5 of the URL, so the same URL maps to the
					// same file across runs and different URLs get different files. The name has
					// no extension, although PNG data is written into it.
					String 图片文件名称 = MD5.getMD5(图片url);  //使用图片url的MD5作为文件名称
					String 图片目录 = FileAndDirectory.获取SD卡共享文件目录()+File.separator+"gameimg";
					File f = new File(图片目录+File.separator+图片文件名称);
					if(!f.getParentFile().exists()){
						//目录不存在，重新创建
						f.getParentFile().mkdirs();
					}
					// An existing cache file is decoded instead of fetching, so the network is
					// used only when that file is absent.
					if (!f.exists()) {
						Bitmap bitmap = Util.getBitmap(图片url);
						// 取不到图标时不留下空文件, 下次再取
						if (bitmap == null)
							throw new IOException("取不到图标: " + 图片url);
						f.createNewFile();
						// The stream is closed in finally, so the file handle is released even if
						// compress throws. The exception then reaches the outer catch after the
						// file has already been created.
						FileOutputStream out = new FileOutputStream(f); 
						try {
							// PNG is lossless, so the quality argument 90 does not change the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);				
							out.flush();
						} finally {
							out.close();
						}
						// The fetched bitmap itself is stored, so the file just written is not
						// decoded again.
						彩色图标 = bitmap;
					}else{
						//从本地文件解码图片
						Bitmap bitmap = BitmapFactory.decodeFile(图片目录+File.separator+图片文件名称);
						彩色图标 = bitmap;
					}
					data.put("彩色图标", 彩色图标);
					
				}
				// Only the exact empty string that 设置安装状态 writes for installed games shows the
				// colour icon. "(未安装)" and a missing 安装状态 both get the converted copy, so 设置安装状态
				// must run first.
				if("".equals(data.get("安装状态"))){
					data.put("显示图标", 彩色图标);
				}else{
					data.put("显示图标", Util.彩色图片转为黑白图片(彩色图标));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
