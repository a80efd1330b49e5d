/*
 * Shows the details of one game, chosen by the "游戏id" argument, and lets the user download it or
 * start it. onHiddenChanged merges the games-table row into 游戏数据, fills the name, install and
 * download views, and wires the buttons; the play button launches a GBA or NES emulator activity
 * or BoxNetwork. It then hands runnable to ThreadManager, which loads the icon, description,
 * strategy and screenshots on another thread. That thread fetches the detail XML from the network
 * only when 手势开关 is empty, and caches the results in the games and game_img tables. Results return
 * through handler, where the type of msg.obj picks the branch; every database access here holds
 * DatabaseHelper.读写锁 and opens and closes its own DatabaseHelper.
 */
package com.telrazo.gamebox;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.garteza.gba.GameBoid;
import com.garteza.nes.NesEmulatorActivity;
import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.MD5;
import com.telrazo.common.ToastUtil;
import com.telrazo.common.UrlConfigManager;
import com.telrazo.common.Util;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.GameDownloader;
import com.telrazo.common.GameDownloadManager;
import com.telrazo.common.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 游戏详细页面
 *
 */
public class BoxGameDetail extends Fragment implements OnCheckedChangeListener, OnItemClickListener {
	
	/**
	 * Static, so every instance shares it; onHiddenChanged reassigns it from the arguments, and
	 * the click listeners and download filter read it when they run, not when they were created.
	 */
	private static String 当前游戏id;
	/**
	 * Written on the UI thread and by the background runnable; when no map is found,
	 * onHiddenChanged creates one and appends it to GameDatabase.全部游戏数据列表.
	 */
	Map<String, Object> 游戏数据;
	View v;
	/**
	 * Last tab that shows its own panel; the review tab restores this selection after opening the
	 * browser.
	 */
	int 当前单选按钮id = R.id.单选按钮_游戏简介;
	ScrollView scrollView;
	GridView gridview_游戏图片列表;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and
	 * every branch touches views, so messages must be handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Download events come from GameDownloadManager once onHiddenChanged registers this
			// handler; msg.what carries the download phase.
			if (msg.obj instanceof GameDownloader) {
				处理下载进度条(msg);
			}
			else if (msg.obj instanceof Bitmap) {
				ImageView 游戏图标 = (ImageView) v.findViewById(R.id.game_icon);
				游戏图标.setImageBitmap((Bitmap) msg.obj);
			} 
			else {
				//游戏简介信息
				TextView textview_语言类型 = (TextView) v.findViewById(R.id.textview_语言类型);
				// Any other obj, null included, counts as the screenshot list from 异步设置游戏信息, which
				// puts these text fields into 游戏数据 before it sends the message.
				textview_语言类型.setText((String) 游戏数据.get("语言类型"));
				TextView textview_游戏类型 = (TextView) v.findViewById(R.id.textview_游戏类型);
				textview_游戏类型.setText((String) 游戏数据.get("游戏类型"));
				TextView textview_作品厂商 = (TextView) v.findViewById(R.id.textview_作品厂商);
				textview_作品厂商.setText((String) 游戏数据.get("作品厂商"));
				TextView textview_发行时间 = (TextView) v.findViewById(R.id.textview_发行时间);
				textview_发行时间.setText((String) 游戏数据.get("发行时间"));
				TextView textview_游戏评分 = (TextView) v.findViewById(R.id.textview_游戏评分);
				textview_游戏评分.setText((String) 游戏数据.get("游戏评分"));
				TextView text_游戏简介 = (TextView) v.findViewById(R.id.text_游戏简介);
				text_游戏简介.setText((String) 游戏数据.get("游戏简介"));
				//攻略说明
				TextView text_攻略说明 = (TextView) v.findViewById(R.id.text_攻略说明);
				text_攻略说明.setText((String) 游戏数据.get("游戏攻略"));
				//游戏图片列表信息
				List<Map<String, Object>> 图片数据列表 = (List<Map<String, Object>>) msg.obj;
				// A null or empty list hides the whole screenshot section instead of showing an
				// empty grid.
				if (图片数据列表 != null && 图片数据列表.size() > 0) {
					v.findViewById(R.id.layout_图片列表).setVisibility(View.VISIBLE);
					// One column per image, each 120dp wide, and the grid is exactly that wide, so
					// the images sit in one horizontal row; for example, 3 images give 3 columns
					// and a width of 360dp.
					gridview_游戏图片列表.setNumColumns(图片数据列表.size());
					int columnWidth = 120;
					gridview_游戏图片列表.setColumnWidth(Util.dip2px(v.getContext(), columnWidth));
					ViewGroup.LayoutParams layout = gridview_游戏图片列表.getLayoutParams();
					layout.width = Util.dip2px(v.getContext(), 图片数据列表.size() * columnWidth);
					gridview_游戏图片列表.setLayoutParams(layout);
					
					// "game_image" holds the Bitmap for R.id.game_image and "小图片url" holds the
					// string for R.id.image_url.
					SimpleAdapter 图片列表adapter = new SimpleAdapter(v.getContext(), 图片数据列表, R.layout.box_gameinfo_image_item, 
							new String[] {"game_image", "小图片url"}, new int[] {R.id.game_image, R.id.image_url});
					图片列表adapter.setViewBinder(new ViewBinder() {
						
						// Only a Bitmap going into an ImageView is handled here; returning false
						// lets SimpleAdapter bind other values its default way, such as the url
						// text.
						public boolean setViewValue(View view, Object data, String textRepresentation) {
							boolean result = false;
							if ((view instanceof ImageView) && (data instanceof Bitmap)) {
								ImageView iv = (ImageView) view;
								iv.setImageBitmap((Bitmap) data);
								result = true;
							}
							return result;
						}
					});
					gridview_游戏图片列表.setFocusable(false);
					gridview_游戏图片列表.setAdapter(图片列表adapter);
					gridview_游戏图片列表.setFocusable(true);
				}
				else {
					v.findViewById(R.id.layout_图片列表).setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Catches everything so that a failure in background loading is only printed and does not end
	 * the worker thread.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				异步设置游戏信息();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Calling onHiddenChanged(false) makes the first display run the same loading as a later
		// re-show.
		v = inflater.inflate(R.layout.box_game_detail, container, false);
		onHiddenChanged(false);
		return v;
	}
	
	/**
	 * Runs on every show and hide; all loading happens only when hidden is false, and v must
	 * already be inflated.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("BoxGameDetail", "onHiddenChanged=" + hidden);
    	// Read before the hidden check, so even hiding an instance resets the shared static id;
    	// the arguments must contain "游戏id".
    	当前游戏id = getArguments().getString("游戏id");
    	if (!hidden) {
			//根据游戏id获取游戏数据
			try {
				// A lookup that throws shows a toast and stops; a null result is replaced below by
				// a new map, but only when the row exists.
				游戏数据 = GameDatabase.根据游戏id查找游戏信息(当前游戏id);
			}
			catch(Exception e) {
				e.printStackTrace();
				new ToastUtil(getActivity()).Toast提示("找不到游戏信息，游戏id：" + 当前游戏id);
				return;
			}
			
			synchronized (DatabaseHelper.读写锁) {
				DatabaseHelper 数据库工具 = new DatabaseHelper();
				SQLiteDatabase db = 数据库工具.getReadableDatabase();
				// The cursor indices 0 to 9 below follow this column order.
				Cursor cursor = db.rawQuery("select 游戏id, 中文名称, 英文名称, 是否安装, 图标url, 全部rom文件, 链接文件, rom文件, 评论url, 主机类型 from games where 游戏id=?", new String[]{当前游戏id});
				if (cursor.moveToNext()) {
					if (游戏数据 == null) {
						游戏数据 = new HashMap<String, Object>();
						GameDatabase.全部游戏数据列表.add(游戏数据);
					}
					int 游戏id = cursor.getInt(0);
					String 中文名称 = cursor.getString(1);
					String 英文名称 = cursor.getString(2);
					String 是否安装 = cursor.getString(3);
					String 图标url = cursor.getString(4);
					String 全部rom文件 = cursor.getString(5);
					String 链接文件 = cursor.getString(6);
					String rom文件 = cursor.getString(7);
					String 评论url = cursor.getString(8);
					String 主机类型 = cursor.getString(9);
					
					游戏数据.put("游戏id", 游戏id);
					游戏数据.put("中文名称", 中文名称);
					游戏数据.put("英文名称", 英文名称);
					// 是否安装 is read as text "1"; an empty 安装状态 means installed, which 设置游戏图标 checks
					// to pick the colour icon.
					if ("1".equals(是否安装)) {
						游戏数据.put("图标背景", R.drawable.boxmain_gamemc);
						游戏数据.put("安装状态", "");
					}
					else {
						游戏数据.put("图标背景", R.drawable.boxmain_gamemc_uninstall);
						游戏数据.put("安装状态", "(未安装)");
					}
					游戏数据.put("图标url", 图标url);
					游戏数据.put("全部rom文件", 全部rom文件);
					游戏数据.put("链接文件", 链接文件);
					游戏数据.put("rom文件", rom文件);
					游戏数据.put("评论url", 评论url);
					// The platform code is stored as 游戏类型代码, and the play button reads it to
					// choose the emulator.
					游戏数据.put("游戏类型代码", 主机类型);
				}
				cursor.close();
				数据库工具.close();
			}
			//加载游戏名称
			TextView 游戏名称 = (TextView) v.findViewById(R.id.game_name);
			游戏名称.setText("" + 游戏数据.get("中文名称"));
			游戏名称.getPaint().setFakeBoldText(true);
			//加载英文名称
			TextView 英文名称 = (TextView) v.findViewById(R.id.game_en_name);
			英文名称.setText("" + 游戏数据.get("英文名称"));
			//联机和单机游戏按钮事件
			Button 联机游戏按钮 = (Button) v.findViewById(R.id.按钮_联机游戏);
			Button 单机游戏按钮 = (Button) v.findViewById(R.id.按钮_单机游戏);
			// The online button is hidden, though its listener is still attached.
			联机游戏按钮.setVisibility(View.GONE);
			//联机游戏进入大厅
			联机游戏按钮.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					BoxMainActivity.mainActivity.显示联机对战界面();
				}

			});
			//单机游戏按钮点击事件
			单机游戏按钮.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Stays true for both emulator paths; only the BoxNetwork result can set it to
					// false.
					boolean 是否启动成功 = true;
					if (!GameDatabase.是否支持游戏(当前游戏id)) {
						new ToastUtil(v.getContext()).Toast闪现("暂不支持该游戏，请升级到新版本");
					}
					else {
						
						String 游戏类型代码 = (String) 游戏数据.get("游戏类型代码");
						// Matched case-insensitively: "gbaroms" opens GameBoid, "fcroms" opens
						// NesEmulatorActivity, and any other code goes to BoxNetwork, which needs
						// 中文名称, 链接文件 and rom文件 to be non-null because of the toString calls.
						if ("gbaroms".equalsIgnoreCase(游戏类型代码)) {
							Intent intent = new Intent(v.getContext(), GameBoid.class);
							Bundle 参数 = new Bundle();
							参数.putString("游戏id", 当前游戏id);
							intent.putExtras(参数);
							v.getContext().startActivity(intent);
						}
						else if ("fcroms".equalsIgnoreCase(游戏类型代码)) {
							Intent intent = new Intent(v.getContext(), NesEmulatorActivity.class);
							Bundle 参数 = new Bundle();
							参数.putString("游戏id", 当前游戏id);
							intent.putExtras(参数);
							v.getContext().startActivity(intent);
						}
						else {
							//启动单机
							是否启动成功 = BoxNetwork.startSingleGame(v.getContext(), 
																	游戏数据.get("中文名称").toString(),
																	游戏数据.get("链接文件").toString(),
																	游戏数据.get("rom文件").toString());
						}
						
						//更改最后游戏时间
						synchronized (DatabaseHelper.读写锁) {
							// The last-played time, in milliseconds, is written after the launch
							// attempt whatever its outcome.
							DatabaseHelper 数据库工具 = new DatabaseHelper();
							SQLiteDatabase db = 数据库工具.getWritableDatabase();
							db.execSQL("update games set 最后游戏时间=? where 游戏id=?", new Object[]{System.currentTimeMillis(), 当前游戏id});
							数据库工具.close();
						}
						//上报盒子机器码和游戏id
						AsyncTask<Void, Void, Void> 异步任务 = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									String 参数 = "mod=game_startup&deviceid=" + BoxStartupActivity.机器码
											+ "&gameid=" + 当前游戏id;
									Util.sendHttpRequestByPost(UrlConfigManager.上报地址, 参数);
								}
								catch(Exception e) {
									e.printStackTrace();
								}
								return null;
							}
						};
						异步任务.execute();
						
						if (!是否启动成功) {
							new ToastUtil(v.getContext()).Toast闪现("启动单机失败");
						}
					}
				}

			});
			//判断游戏是否安装
			boolean 是否已安装 = GameDatabase.是否已安装(游戏数据);
			//更新数据库中的安装状态
			synchronized (DatabaseHelper.读写锁) {
				DatabaseHelper 数据库工具 = new DatabaseHelper();
				SQLiteDatabase db = 数据库工具.getWritableDatabase();
				if (是否已安装) {
					//更新数据库中安装状态
					db.execSQL("update games set 是否安装=1 where 游戏id=?", new Object[]{当前游戏id});
					//更新内存中的游戏数据
					游戏数据.put("安装状态", "");
				}
				else {
					db.execSQL("update games set 是否安装=0 where 游戏id=?", new Object[]{当前游戏id});
				}
				数据库工具.close();
			}
			// All three state panels are hidden first so that exactly one is shown below.
			v.findViewById(R.id.layout_已安装).setVisibility(View.GONE);
			v.findViewById(R.id.layout_未安装).setVisibility(View.GONE);
			v.findViewById(R.id.layout_下载中).setVisibility(View.GONE);
			// The handler then receives events for every download; 处理下载进度条 drops those for other
			// games.
			GameDownloadManager.添加handler(handler);
			//加载游戏下载状态
			final ProgressBar 进度条 = (ProgressBar) v.findViewById(R.id.progressBar_下载进度);
			if (是否已安装) {
				v.findViewById(R.id.layout_已安装).setVisibility(View.VISIBLE);
			}
			else {
				//是否正在下载
				if (GameDownloadManager.是否正在下载(当前游戏id)) {
					v.findViewById(R.id.layout_下载中).setVisibility(View.VISIBLE);
					进度条.setMax(GameDownloadManager.下载队列.get(当前游戏id).文件总长度);
				}
				else {
					v.findViewById(R.id.layout_未安装).setVisibility(View.VISIBLE);
					
					Button 游戏下载按钮 = (Button) v.findViewById(R.id.按钮_游戏下载);
					游戏下载按钮.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							v.findViewById(R.id.layout_未安装).setVisibility(View.GONE);
							v.findViewById(R.id.layout_下载中).setVisibility(View.VISIBLE);
							// 100 is a placeholder maximum until the what==0 message sets the real
							// file length.
							进度条.setMax(100);
							进度条.setProgress(0);
							GameDownloadManager.开始下载(当前游戏id);
						}

					});
				}
			}
			//加载单选按钮事件
			RadioGroup 单选按钮组_游戏信息 = (RadioGroup) v.findViewById(R.id.gameinfo_radiogroup);
			单选按钮组_游戏信息.setOnCheckedChangeListener(this);
			
			//初始化图片列表
			gridview_游戏图片列表 = (GridView) v.findViewById(R.id.gridview_图片列表);
			// gridview_游戏图片列表 is assigned before runnable starts, because the handler's list
			// branch uses it.
			gridview_游戏图片列表.setOnItemClickListener(this);
			
			// The background work starts last, after 游戏数据 holds 游戏id and 图标url, which it reads
			// first.
			ThreadManager.执行线程(runnable);
    	}
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All panels are hidden, then the chosen tab shows its own panel.
		v.findViewById(R.id.layout_游戏简介).setVisibility(View.GONE);
		v.findViewById(R.id.layout_攻略说明).setVisibility(View.GONE);
		v.findViewById(R.id.layout_玩家评论).setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.单选按钮_游戏简介:
			v.findViewById(R.id.layout_游戏简介).setVisibility(View.VISIBLE);
			当前单选按钮id = R.id.单选按钮_游戏简介;
			break;
		case R.id.单选按钮_攻略说明:
			v.findViewById(R.id.layout_攻略说明).setVisibility(View.VISIBLE);
			当前单选按钮id = R.id.单选按钮_攻略说明;
			break;
		case R.id.单选按钮_玩家评论:
			//在浏览器中打开玩家评论，并恢复之前选中的按钮
			Intent intent= new Intent();
			// The review tab is never left selected. It opens the browser, then re-checks the last
			// tab from 当前单选按钮id, which fires this listener again and shows that tab's panel.
			// 打开这个游戏的评论url, 没有时打开玩家评论url
			intent.setAction("android.intent.action.VIEW");
			String 评论url = (String) 游戏数据.get("评论url");
			Uri content_url = Uri.parse(评论url == null || 评论url.length() == 0 ? UrlConfigManager.玩家评论url : 评论url);
			intent.setData(content_url);
			startActivity(intent);
			RadioGroup 单选按钮组_游戏信息 = (RadioGroup) v.findViewById(R.id.gameinfo_radiogroup);
			单选按钮组_游戏信息.check(当前单选按钮id);
			break;
		}
	}
	
	private void 处理下载进度条(Message msg) {
		// msg.what 0 gives the total length, 1 gives progress, 2 means finished, and any other
		// value means failure.
		GameDownloader 下载器 = (GameDownloader) msg.obj;
		//过滤非本页面正在下载的游戏
		if (下载器.游戏id.equals(当前游戏id)) {
			final ProgressBar 进度条 = (ProgressBar) v.findViewById(R.id.progressBar_下载进度);
			TextView textview_下载进度 = (TextView) v.findViewById(R.id.textview_下载进度);
			switch (msg.what) {
			case 0:
				进度条.setMax(下载器.文件总长度);
				Log.i("文件总长度", "" + 进度条.getMax());
				break;
			
			case 1:
				进度条.setProgress(下载器.已下载长度);
				// Computed in double so that 已下载长度*100 cannot overflow int for large files; for
				// example, 1,500,000 of 3,000,000 bytes gives 50. With a total of 0 the cast gives
				// 0 for 0/0 and Integer.MAX_VALUE otherwise.
				int 百分比 = (int) ((下载器.已下载长度 * 100d) / 下载器.文件总长度);
				textview_下载进度.setText("已下载" + 百分比 + "%");
				break;
				
			case 2:
				//更新内存中的游戏数据
				游戏数据.put("安装状态", "");
				new ToastUtil(v.getContext()).Toast提示("下载完成");
				// The delay is posted on a view, so the panel switch and icon refresh run on the
				// UI thread 500ms later.
				v.findViewById(R.id.layout_已安装).postDelayed(new Runnable() {

					public void run() {
						v.findViewById(R.id.layout_已安装).setVisibility(View.VISIBLE);
						v.findViewById(R.id.layout_未安装).setVisibility(View.GONE);
						v.findViewById(R.id.layout_下载中).setVisibility(View.GONE);
						try {
							设置游戏图标();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}

				}, 500);
				break;
				
			default:
				// A failure returns the page to the not-installed panel after the same 500ms
				// delay.
				new ToastUtil(v.getContext()).Toast提示("下载失败");
				v.findViewById(R.id.layout_已安装).postDelayed(new Runnable() {

					public void run() {
						v.findViewById(R.id.layout_已安装).setVisibility(View.GONE);
						v.findViewById(R.id.layout_未安装).setVisibility(View.VISIBLE);
						v.findViewById(R.id.layout_下载中).setVisibility(View.GONE);
					}

				}, 500);
				break;
			}
		}
	}
	
	/**
	 * 异步设置游戏信息
	 */
	private void 异步设置游戏信息() throws Exception {
		// Runs on the ThreadManager thread in a fixed order: icon, saved details, network details
		// if needed, then the screenshot list message.
		String 游戏id = 游戏数据.get("游戏id").toString();
		//加载游戏图标
		try {
			设置游戏图标();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		DatabaseHelper helper = null;
		Cursor cursor = null;
		SQLiteDatabase db;
		synchronized (DatabaseHelper.读写锁) {
			try {
				helper = new DatabaseHelper();
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select 游戏简介, 游戏攻略, 详细信息url, 评论url, 游戏类型, 语言类型, 作品厂商, 发行时间, 游戏评分, 手势开关 from games where 游戏id=?", new String[]{游戏id});
				//从数据库读取已保存的详细信息
				if (!cursor.moveToFirst()) {
					// With no row the method ends here, so no list message is sent and the detail
					// texts stay unset.
					return;
				}
				游戏数据.put("游戏简介", cursor.getString(0));
				游戏数据.put("游戏攻略", cursor.getString(1));
				游戏数据.put("详细信息url", cursor.getString(2));
				游戏数据.put("评论url", cursor.getString(3));
				游戏数据.put("游戏类型", cursor.getString(4));
				游戏数据.put("语言类型", cursor.getString(5));
				游戏数据.put("作品厂商", cursor.getString(6));
				游戏数据.put("发行时间", cursor.getString(7));
				游戏数据.put("游戏评分", cursor.getString(8));
				游戏数据.put("手势开关", cursor.getString(9));
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				if (helper != null) {
					helper.close();
				}
			}
		}
		// 手势开关 marks whether details were fetched: empty or null triggers the network fetch, and
		// the fetch stores a value only if the XML holds a 手势开关 element.
		String 手势开关 = (String) 游戏数据.get("手势开关");
		if (手势开关 == null || "".equals(手势开关)) {
			//把详情url里面的详细信息更新到数据库中
			String ss = Util.sendHttpRequestByGet((String) 游戏数据.get("详细信息url"), "utf8");

			//把xml解析，更新游戏数据的图片列表、游戏简介等
			synchronized (DatabaseHelper.读写锁) {
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(ss));
					int eventType = parser.getEventType();
					String name;
					String key = null;
					Map<String, String> 图片map = null;
					helper = new DatabaseHelper();
					db = helper.getWritableDatabase();
					//先删除旧的图片列表
					db.execSQL("delete from game_img where 游戏id=?", new Object[]{游戏id});
					while (eventType != XmlPullParser.END_DOCUMENT) {
						// A start tag sets key for text fields, and the TEXT event that follows
						// stores that text under key; the tag "发布时间" is stored as "发行时间".
						if (eventType == XmlPullParser.START_TAG) {
							name = parser.getName();
							if ("游戏信息".equals(name)) {
								key = null;
							}
							else if ("游戏介绍".equals(name)) {
								key = "游戏简介";
							}
							else if ("游戏攻略".equals(name)) {
								key = "游戏攻略";
							}
							else if ("游戏类型".equals(name)) {
								key = "游戏类型";
							}
							else if ("语言类型".equals(name)) {
								key = "语言类型";
							}
							else if ("作品厂商".equals(name)) {
								key = "作品厂商";
							}
							else if ("发布时间".equals(name)) {
								key = "发行时间";
							}
							else if ("游戏评分".equals(name)) {
								key = "游戏评分";
							}
							else if ("手势开关".equals(name)) {
								key = "手势开关";
							}
							else if ("游戏图片".equals(name)) {
								key = null;
								图片map = new HashMap<String, String>();
							}
							else if ("小图片".equals(name)) {
								key = null;
								// nextText reads the element text and leaves the parser on its end
								// tag, which parser.next() then skips; 图片map must come from an
								// enclosing 游戏图片 start tag.
								图片map.put("小图片", parser.nextText());
							}
							else if ("大图片".equals(name)) {
								key = null;
								图片map.put("大图片", parser.nextText());
							}
							else {
								key = null;
							}
						}
						// A TEXT event is stored only when key was set by the start tag just
						// before; any other tag clears key, so text from unknown elements is
						// ignored.
						if (eventType == XmlPullParser.TEXT && key != null) {
							游戏数据.put(key, parser.getText());
						}
						if (eventType == XmlPullParser.END_TAG) {
							key = null;
							name = parser.getName();
							if (!("游戏信息".equals(name))) {
								if ("游戏图片".equals(name)) {
									// Each finished 游戏图片 becomes one row; the file names are the
									// MD5 of each url, and "" + turns a missing url into "null"
									// before hashing.
									db.execSQL("insert into game_img(游戏id, 小图片url, 小图片文件名称, 大图片url, 大图片文件名称) values(?,?,?,?,?)", new Object[] {游戏id, 图片map.get("小图片"), MD5.getMD5(""+图片map.get("小图片")), 图片map.get("大图片"), MD5.getMD5(""+图片map.get("大图片"))});
								}
							}
						}
						eventType = parser.next();
					}
					// Fields absent from the XML keep the values read from the table above, so the
					// update does not blank them.
					db.execSQL("update games set 游戏简介=?, 游戏攻略=?, 游戏类型=?, 语言类型=?, 作品厂商=?, 发行时间=?, 游戏评分=?, 手势开关=? where 游戏id=?", new Object[] {游戏数据.get("游戏简介"), 游戏数据.get("游戏攻略"), 游戏数据.get("游戏类型"), 游戏数据.get("语言类型"), 游戏数据.get("作品厂商"), 游戏数据.get("发行时间"), 游戏数据.get("游戏评分"), 游戏数据.get("手势开关"), 游戏id});
				}
				finally {
					if (helper != null) {
						helper.close();
					}
				}
			}
		}
		//加载游戏图片列表
		synchronized(DatabaseHelper.读写锁) {
			try {
				helper = new DatabaseHelper();
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select 小图片url,小图片文件名称 from game_img where 游戏id=?", new String[]{游戏id});
				List<Map<String, Object>> 图片数据列表 = new ArrayList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					String 图片url = cursor.getString(0);
					String 图片文件名称 = cursor.getString(1);
					//先从sd卡中加载缓存图片
					String 图片目录 = FileAndDirectory.获取SD卡共享文件目录() + File.separator + "gameimg";
					File f = new File(图片目录 + File.separator + 图片文件名称);
					try {
						if (!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
						if (!f.exists()) {
							//从网络获取图片保存到sd卡
							Bitmap bitmap = Util.getBitmap(图片url);
							// 取不到图片时不留下空文件, 下次再取
							if (bitmap == null)
								throw new IOException("取不到图片: " + 图片url);
							f.createNewFile();
							FileOutputStream out = new FileOutputStream(f);
							try {
								bitmap.compress(CompressFormat.PNG, 90, out);
								out.flush();
							} finally {
								out.close();
							}
						}
						map.put("game_image", BitmapFactory.decodeFile(图片目录 + File.separator + 图片文件名称));
						map.put("小图片url", 图片url);
						图片数据列表.add(map);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The list is sent even when empty, so the handler hides the screenshot section.
				Message msg = handler.obtainMessage();
				msg.obj = 图片数据列表;
				handler.sendMessage(msg);
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				if (helper != null) {
					helper.close();
				}
			}
		}//end synchronized
	}
	
	/**
	 * The decoded colour icon is kept in 游戏数据 as 彩色图标, so later calls skip the file and network
	 * work; the file name is the MD5 of 图标url.
	 */
	private void 设置游戏图标() throws IOException {
		Bitmap 彩色图标 = (Bitmap) 游戏数据.get("彩色图标");
		if (彩色图标 == null) {
			String 图片url = (String) 游戏数据.get("图标url");
			if (图片url == null) {
				Log.i("设置游戏图标", "图片url 为 null");
				return;
			}
			String 图片文件名称 = MD5.getMD5(图片url);
			String 图片目录 = FileAndDirectory.获取SD卡共享文件目录() + File.separator + "gameimg";
			File f = new File(图片目录 + File.separator + 图片文件名称);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				//从网络获取图片保存到sd卡
				Bitmap bitmap = Util.getBitmap(图片url);
				// 取不到图标时不留下空文件, 下次再取
				if (bitmap == null)
					throw new IOException("取不到图标: " + 图片url);
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				try {
					bitmap.compress(CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			}
			彩色图标 = BitmapFactory.decodeFile(图片目录 + File.separator + 图片文件名称);
			游戏数据.put("彩色图标", 彩色图标);
		}
		//已安装显示彩色图标，未安装显示黑白图标
		if ("".equals(游戏数据.get("安装状态"))) {
			游戏数据.put("显示图标", 彩色图标);
		}
		else {
			游戏数据.put("显示图标", Util.彩色图片转为黑白图片(彩色图标));
		}
		// A Bitmap obj sends this message to the handler's icon branch.
		Message msg = handler.obtainMessage();
		msg.obj = 游戏数据.get("显示图标");
		handler.sendMessage(msg);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
}
