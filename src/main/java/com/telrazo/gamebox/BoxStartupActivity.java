/*
 * Shows a full-screen splash image that fades in, holds, then fades out and opens BoxMainActivity.
 * Meanwhile, background threads send a startup report, prepare local files and the games database,
 * and refresh URL config and version info. The fade-out waits for both the fade-in set and the
 * file work to finish. If the fade-in ends first, message 2 makes the loading text blink until the
 * fade-out. Database work in the file thread is done while holding DatabaseHelper.读写锁.
 */
package com.telrazo.gamebox;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.UrlConfigManager;
import com.telrazo.common.Util;
import com.telrazo.common.ThreadManager;
import com.telrazo.gamebox.arc.helpers.MainHelper;
import com.telrazo.gamebox.version.LocalFileSyncer;

import java.util.Map;

/**
 * 游戏盒子启动页Activity
 * 
 */
public class BoxStartupActivity extends ActivityBasic {

	/**
	 * Filled by the background fetch in onCreate; it keeps its earlier value, possibly null, if
	 * the network is unavailable or the fetch throws.
	 */
	public static Map 版本更新信息;
	
	public static BoxStartupActivity self = null;
	
	public static String 机器码 = "";
	
	AnimatorSet 淡入动画集合;
	AnimatorSet 淡出动画集合;
	AnimatorSet 文字闪烁动画;
	
	/**
	 * Set to true only once the file runnable has finished, even after an exception; until then a
	 * touch does not skip the splash.
	 */
	boolean 文件加载是否结束 = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BoxStartupActivity", "onCreate");
		文件加载是否结束 = false;
		
		self = this;
		
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView below, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 获取设备id
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(TELEPHONY_SERVICE);  
		机器码 = tm.getDeviceId();
		
		// 加载布局
		setContentView(R.layout.box_startup);
		
		// 从本地读取url配置
		UrlConfigManager.从本地读取url配置(getApplicationContext());
		
		// 初始化数据库工具
		DatabaseHelper.初始化(getApplicationContext());
		
		/* 显示启动动画 */
		ImageView 动画图片 = (ImageView) findViewById(R.id.图片_启动动画);
		
		// 淡入淡出组合动画
		淡入动画集合 = new AnimatorSet();
		淡出动画集合 = new AnimatorSet();
		
		ObjectAnimator 淡入 = ObjectAnimator.ofFloat(动画图片, "alpha", 0f, 1f);
		淡入.setDuration(500);
		
		// A 1-to-1 alpha animation changes nothing but holds the image for a second, so the
		// fade-in set ends 500 + 1000 = 1500 ms after it starts.
		ObjectAnimator 停留 = ObjectAnimator.ofFloat(动画图片, "alpha", 1f, 1f);
		停留.setDuration(1000);
		
		淡入动画集合.play(淡入).before(停留);
		
		淡入动画集合.start();
		
		// 进入下一个页面
		淡入动画集合.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The fade-out is started by whichever side finishes last. If loading has already
				// ended it starts here; otherwise the loader's end, posted to this thread, sends
				// message 1.
				if (文件加载是否结束)
					handler.sendEmptyMessage(1);
				else
					// 还在加载: 加载提示闪烁, 直到淡出
					handler.sendEmptyMessage(2);
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		淡出动画集合.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Reached both when the fade-out finishes and when a touch cancels it, since
				// cancelling a running set also reports its end.
				进入首页();
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		// 在线程中发送启动上报
		ThreadManager.执行线程(new Runnable() {
			@Override
			public void run() {
				// Counts startup reports that failed: if any step in the try throws, the counter
				// grows by one, and the next successful report sends it as lost_count and resets
				// it to 0; two failed launches make the third send lost_count=2.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BoxStartupActivity.this);
				int 客户端启动未上报次数 = preferences.getInt("客户端启动未上报次数", 0);
				
				PackageManager packageManager = getPackageManager(); 
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0); 
				    String 当前版本号 = packInfo.versionName;  
				    
					// 发送启动上报
					String 参数 = "mod=box_startup&deviceid=" + 机器码 + "&version=" + 当前版本号 + "&lost_count=" + 客户端启动未上报次数;
				    Util.sendHttpRequestByPost(UrlConfigManager.上报地址, 参数);
				    
					// 重置上报次数
				    SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("客户端启动未上报次数", 0);
					editor.commit();
					
				} catch (Exception e) {
					e.printStackTrace();
					// 增加上报次数
				    SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("客户端启动未上报次数", ++客户端启动未上报次数);
					editor.commit();
				}
			}
		});
		
		// 在线程中处理文件
		ThreadManager.执行线程(runnable);
		
		// 获取版本更新信息
		ThreadManager.执行线程(new Runnable() {
			public void run() {
				// 在线程中获取url配置信息
				if (Util.判断网络是否可用(BoxStartupActivity.this)) {
					UrlConfigManager.从网络读取配置信息();
					UrlConfigManager.保存url配置(BoxStartupActivity.this);
					
					// 在线程中获取版本更新信息
					try {
						版本更新信息 = CheckUpdateService.从网络获取版本更新信息();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// 启动定时检查更新的服务
		startService(new Intent(this, CheckUpdateService.class));
		startService(new Intent(this, LogService.class));
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cancelling a running AnimatorSet still calls onAnimationEnd, so after loading, a touch
		// during the fade-in sends message 1 and a touch during the fade-out opens the main page;
		// touches before loading ends are ignored here.
		if (文件加载是否结束) {
			淡入动画集合.cancel();
			淡出动画集合.cancel();
			if (文字闪烁动画 != null)
				文字闪烁动画.cancel();
		}
		return super.onTouchEvent(event);
	}

	// 耗时操作
	Runnable runnable = new Runnable() {
		// Runs on a ThreadManager thread: copies fresh files if the apk version changed, creates
		// the database, and on a first load syncs the shared directory and adds preinstalled
		// games. Exceptions are printed and loading is still marked finished, so the splash can
		// proceed.
		public void run() {
			try {
				// 判断apk版本是否改变
				判断apk版本是否改变();

				// 初始化数据库
				synchronized (DatabaseHelper.读写锁) {
					初始化数据库();
					如果游戏列表为空则插入默认游戏();
				}
				
				// 判断是否为第一次加载文件
				if (是否第一次加载文件())
					if (加载文件()) {
						// Preinstalled rows are added only when the sync succeeded, under the same
						// lock as the other database writes.
						synchronized (DatabaseHelper.读写锁) {
							插入预装游戏数据();
						}
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 加载结束(出错也结束)。在主线程上设标志并检查淡入动画, 和淡入动画的结束依次执行,
			// 所以消息1只由后结束的一方发一次
			handler.post(new Runnable() {
				public void run() {
					文件加载是否结束 = true;
					
					// 如果已经没有淡入动画相关的动作，则执行淡出动画
					if (!淡入动画集合.isRunning())
						handler.sendEmptyMessage(1);
				}
			});
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 淡出动画
				播放淡出动画();
				break;
			case 2:
				// 文字淡出
				ObjectAnimator 文字淡出 = ObjectAnimator.ofFloat(findViewById(R.id.textview_加载提示), "alpha", 1f, 0.1f);
				文字淡出.setDuration(500);
				// With REVERSE mode each repeat swings alpha between 1 and 0.1; 100000 repeats of
				// 500 ms last about 13.9 hours, so the blink in effect runs until 播放淡出动画 cancels
				// it.
				文字淡出.setRepeatCount(100000);
				文字淡出.setRepeatMode(ObjectAnimator.REVERSE);

				文字闪烁动画 = new AnimatorSet();
				文字闪烁动画.play(文字淡出);
				文字闪烁动画.start();
				break;
			}
		}
	};

	private void 进入首页() {
        //跳转到游戏盒子主页 
        Intent intent = new Intent(this, BoxMainActivity.class); 
        startActivity(intent); 
	}
	
	/**
	 * 判断apk版本是否改变
	 */
	private void 判断apk版本是否改变() {
		// On a first run the stored versionName is "", so it differs from the current one and
		// files are copied; the new name is saved only after the copy returns.
		PackageManager packageManager = getPackageManager(); 
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0); 
		    String 当前版本号 = packInfo.versionName;  
		    
		    // 获取存储的版本号
		    SharedPreferences package_info = getSharedPreferences("package_info", 0);
		    String 原版本号 = package_info.getString("versionName", "");
		    if (!当前版本号.equals(原版本号)) {
		    	// apk版本改变事件
		    	Log.i("apk版本改变", "新版本：" + 当前版本号);
		    	处理apk版本改变事件();
		    	// 保存当前版本号
		    	package_info.edit().putString("versionName", 当前版本号).commit();
		    } else {
		    	Log.i("apk版本", 当前版本号);
		    }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * 处理apk版本改变事件
	 */
	private void 处理apk版本改变事件() {
		// 拷贝最新的文件
		MainHelper.copyFiles(getApplicationContext(), true);
	}
	
	/**
	 * 判断是否为第一次加载文件
	 */
	private boolean 是否第一次加载文件() {
		Context context = getApplicationContext();
		return !LocalFileSyncer.共享目录是否存在(context);
	}
	
	/**
	 * 加载文件
	 */
	private boolean 加载文件() {
		// Returns true only when the sync completes without throwing; a failure logs the message
		// and each stack frame and returns false, so no preinstalled games are added.
		try {
			Context context = getApplicationContext();
			LocalFileSyncer.同步共享(context);
			return true;
		} catch (Exception e) {
			Log.e("启动文件加载失败", e.toString() + "");
			StackTraceElement[] stackTrace = e.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTrace) {
		        Log.e("启动文件加载失败", stackTraceElement.toString());
		    }
		}
		return false;
	}
	
	
	
	/**
	 * 播放淡出动画
	 */
	private void 播放淡出动画() {
		// Stops the blink if it was started, then hides the text, since the blink may have left it
		// at any alpha.
		if (文字闪烁动画 != null)
			文字闪烁动画.cancel();
		
		// 隐藏加载提示文字
		findViewById(R.id.textview_加载提示).setAlpha(0f);
		
		// 淡出
		ObjectAnimator 淡出 = ObjectAnimator.ofFloat(findViewById(R.id.图片_启动动画), "alpha", 1f, 0.1f);
		淡出.setDuration(500);
		
		// 设置图片淡出
		淡出动画集合.play(淡出);
		// 设置开始淡出动画并且执行
		淡出动画集合.start();
	}
	
	
	/**
	 * 当点击键盘按键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * 初始化数据库
	 */
	private void 初始化数据库() {
		DatabaseHelper 数据库工具 = new DatabaseHelper();

		数据库工具.getWritableDatabase();
		
		// 关闭数据库
		数据库工具.close();
	}

	/**
	 * Returns at once when games already has rows; otherwise inserts each listed id with 是否推荐 =
	 * "1", printing and skipping any id whose lookup or insert fails. The helper is closed in
	 * finally on every path.
	 */
	private void 如果游戏列表为空则插入默认游戏() {
		DatabaseHelper 数据库工具 = null;
		try {
			数据库工具 = new DatabaseHelper();
			SQLiteDatabase 数据库 = 数据库工具.getWritableDatabase();
			
			// 查询数据库
			Cursor cursor = 数据库.rawQuery("select count(1) from games", new String[0]);
			int 总记录数 = 0;
			if (cursor.moveToNext()) {
				总记录数 = cursor.getInt(0);
			}
			cursor.close();
			
			// 判断总数
			if (总记录数 > 0)
				return;

			// 预置游戏
			String[] 默认游戏id列表 = {};
			
			for (String 游戏id : 默认游戏id列表) {
				try {
					Map 游戏数据 = GameDatabase.根据游戏id查找游戏信息(游戏id);

					数据库.execSQL(
							"insert into games(游戏id, 中文名称, 英文名称, 图标url, 链接文件, rom文件, 全部rom文件, 显示顺序, 详细信息url, 评论url, 主机类型, 是否推荐) values(?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									游戏数据.get("游戏id"), 
									游戏数据.get("中文名称"), 
									游戏数据.get("英文名称"), 
									游戏数据.get("图标url"), 
									游戏数据.get("链接文件"), 
									游戏数据.get("rom文件"),
									游戏数据.get("全部rom文件"),
									游戏数据.get("显示顺序"), 
									游戏数据.get("详细信息url"), 
									游戏数据.get("评论url"),
									游戏数据.get("游戏类型代码"),
									"1"
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} finally {
			// 关闭数据库
			if (数据库工具 != null)
				数据库工具.close();
		}
	}

	private void 插入预装游戏数据() {
		DatabaseHelper 数据库工具 = null;
		try {
			数据库工具 = new DatabaseHelper();
			SQLiteDatabase 数据库 = 数据库工具.getWritableDatabase();
			
			// 预置游戏
			String[] 默认游戏id列表 = new String[] {
					"1014",
					"1007",
					"1000",
					"1002",
					"1021",
					"200012",
					"200004",
					"200019"
			};
			
			for (String 游戏id : 默认游戏id列表) {
				// 查询数据库
				Cursor cursor = 数据库.rawQuery("select count(1) from games where 游戏id=" + 游戏id, new String[0]);
				int 总记录数 = 0;
				if (cursor.moveToNext()) {
					总记录数 = cursor.getInt(0);
				}
				cursor.close();
				
				// 如果已存在，则不插入重复的游戏
				if (总记录数 > 0)
					continue;

				try {
					Map 游戏数据 = GameDatabase.根据游戏id查找游戏信息(游戏id);

					// Only games that GameDatabase reports as installed get a row, with 是否安装 =
					// "1"; the others are left out.
					if (GameDatabase.是否已安装(游戏数据)) {
						数据库.execSQL(
								"insert into games(游戏id, 中文名称, 英文名称, 图标url, 链接文件, rom文件, 全部rom文件, 显示顺序, 详细信息url, 评论url, 主机类型, 是否安装) values(?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] {
										游戏数据.get("游戏id"), 
										游戏数据.get("中文名称"), 
										游戏数据.get("英文名称"), 
										游戏数据.get("图标url"), 
										游戏数据.get("链接文件"), 
										游戏数据.get("rom文件"),
										游戏数据.get("全部rom文件"),
										游戏数据.get("显示顺序"), 
										游戏数据.get("详细信息url"), 
										游戏数据.get("评论url"),
										游戏数据.get("游戏类型代码"),
										"1"
								});
						
						// 清空安装状态
						游戏数据.put("安装状态", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} finally {
			// 关闭数据库
			if (数据库工具 != null)
				数据库工具.close();
		}
	}
	
	
}
