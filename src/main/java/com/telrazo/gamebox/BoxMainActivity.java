/*
 * Runs the box's main screen. onCreate goes full screen, stores the screen size in static fields
 * and scales the tab area from them. It also reads the SIM line number into UserConfig, builds the
 * tab stacks and starts the BoxNetwork client. A worker thread then syncs the recommended-game XML
 * into the games table. Each tab keeps an ArrayList used as a back stack whose first element is
 * its root, and 当前标签页fragment列表 points at the active one. 获取fragment caches one instance per
 * class, so the same fragment object can sit in several stacks. A scan result from
 * onActivityResult joins a host off the UI thread, then shows BoxGameReady on the UI thread.
 */
package com.telrazo.gamebox;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrazo.common.ActivityManager;
import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.ToastUtil;
import com.telrazo.common.UrlConfigManager;
import com.telrazo.common.Util;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.ThreadManager;
import com.telrazo.gamebox.config.UserConfig;
import com.telrazo.gamebox.helpers.LibraryHelper;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class BoxMainActivity extends BoxMainBasic implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate; the UI-thread runnable in 同步_进入一个网络协议描述的主机 reaches the activity through it.
	 */
	public static BoxMainActivity mainActivity;

	/**
	 * These defaults only hold until onCreate stores the real display size, which must happen
	 * before the scaling method reads them.
	 */
	public static float 缩放比例 = 1f;
	public static int 屏幕高度 = 800;
	public static int 屏幕宽度 = 480;
	/**
	 * Starts at 0, so the first back press at a stack root always shows the toast, because current
	 * millis minus 0 is far above 2000.
	 */
	long exitTime;
	GridView 已安装游戏列表;
	ArrayList<Fragment> 我的游戏fragment列表 = new ArrayList<Fragment>();
	ArrayList<Fragment> 游戏仓库fragment列表 = new ArrayList<Fragment>();
	ArrayList<Fragment> 版本信息fragment列表 = new ArrayList<Fragment>();
	/**
	 * Aliases one of the three stacks; it starts on the 我的游戏 stack, matching 上次选中按钮id.
	 */
	ArrayList<Fragment> 当前标签页fragment列表 = 我的游戏fragment列表;
	Fragment 当前fragment = null;
	/**
	 * Keyed by "" + cls, i.e. Class.toString() such as "class com.telrazo.gamebox.BoxMygame".
	 */
	Map<String, Fragment> name_map_fragment = new HashMap<String, Fragment>();
	/**
	 * Never holds the 玩家社区 id, because that branch of onCheckedChanged does not record it, so it
	 * can be rechecked to undo that button.
	 */
	int 上次选中按钮id = R.id.单选按钮_我的游戏;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BoxMainActivity", "onCreate");
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		屏幕宽度 = mDisplayMetrics.widthPixels;
		屏幕高度 = mDisplayMetrics.heightPixels;
		setContentView(R.layout.box_main);
		// Must come after setContentView, because it looks up views of the inflated layout.
		标签页内容保持宽高比自适应屏幕();
		if (FileAndDirectory.是否插件模式下运行()) {
			Log.i("boxmain", "插件模式下启动...");
		} else {
			Log.i("boxmain", "测试模式下启动...");
		}
		// 读取手机号码
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取系统默认SIM卡所提供的手机号码
		UserConfig.手机号码 = tm.getLine1Number();
		Log.i("手机号码", "手机号码：" + UserConfig.手机号码);
		// 初始化标签页fragment列表
		初始化标签页();
		显示当前标签页();
		// 初始化联机对战功能
		BoxNetwork.init(
				LibraryHelper.getInstance().获取动态库文件目录(this),
				FileAndDirectory.获取SD卡共享文件目录() + File.separator + "sharedFiles" + File.separator + "roms", 
				UserConfig.getUserName(), (WifiManager) getSystemService(Context.WIFI_SERVICE),
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE),
				this);
		BoxNetwork.startClient();

		((RadioGroup) findViewById(R.id.tab_radiogroup)).setOnCheckedChangeListener(this);

		// 网络可用时在后台读取推荐游戏列表
		ThreadManager.执行线程(new Runnable() {

			@Override
			public void run() {
				if (Util.判断网络是否可用(BoxMainActivity.this)) {
					从网络读取推荐游戏列表();
				}
			}
		});
	}

	/**
	 * Scales the 800x360 content to fit. Example: on a 1280x720 screen with a 60 px radio group,
	 * (720 - 120) / 360 = 1.667; 800 * 1.667 = 1333 exceeds 1280, so the width rule gives 1280 /
	 * 800 = 1.6.
	 */
	public void 标签页内容保持宽高比自适应屏幕() {
		int 原始宽度 = 800, 原始高度 = 360;
		// 获取顶部组件
		View 顶部组件 = findViewById(R.id.tab_radiogroup);
		ViewGroup.LayoutParams layoutParams_顶部组件 = 顶部组件.getLayoutParams();
		// Used as a pixel count, so it only makes sense when the layout gives the group a fixed
		// height.
		int 顶部最小高度 = layoutParams_顶部组件.height;
		缩放比例 = (屏幕高度 - 顶部最小高度 * 2) * 1.0f / 原始高度;
		if (原始宽度 * 缩放比例 > 屏幕宽度) {
			// 则按宽度适应
			缩放比例 = 屏幕宽度 * 1.0f / 原始宽度;
		}
		View view = findViewById(R.id.tabcontent);
		// At 1.6, paddingLeft = (1280 - 800) / 2 = 240 and paddingTop = (int)(360 * 0.6 / 2) =
		// 108. Padding shrinks the content to 800 px wide, then the view is scaled about its
		// centre. At 1 or below nothing is padded or scaled, though the static value is still
		// updated.
		if (缩放比例 > 1) {
			// 缩放比例大于1 时需要处理周边
			int paddingLeft = (屏幕宽度 - 原始宽度) / 2;
			int paddingRight = paddingLeft;
			int paddingTop = (int) (原始高度 * (缩放比例 - 1) / 2);
			int paddingBottom = paddingTop;
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			view.setScaleX(缩放比例);
			view.setScaleY(缩放比例);
		}

	}

	/**
	 * Each stack gets its root only while empty, and 获取fragment returns cached instances, so
	 * calling this again adds nothing.
	 */
	private void 初始化标签页() {
		// 添加我的游戏fragment
		Fragment fragment = 获取fragment(BoxMygame.class);
		if (我的游戏fragment列表.size() == 0)
			我的游戏fragment列表.add(fragment);
		fragment = 获取fragment(BoxAllgame.class);
		if (游戏仓库fragment列表.size() == 0)
			游戏仓库fragment列表.add(fragment);
		// 获取版本信息fragment
		fragment = 获取fragment(BoxInfo.class);
		if (版本信息fragment列表.size() == 0)
			版本信息fragment列表.add(fragment);
	}

	private void 显示当前标签页() {
		Fragment fragment = 当前标签页fragment列表.get(当前标签页fragment列表.size() - 1);
		显示标签页(fragment.getClass());
	}

	/**
	 * setChecked fires onCheckedChanged at once, which trims the 我的游戏 stack to its root and shows
	 * it. BoxGameDetail is then pushed without being shown, so back from the host list lands on
	 * it. If the button was already checked, the host list goes on top of whatever that stack
	 * holds.
	 */
	public void 显示联机对战界面() {
		// 先触发进入我的游戏 标签,然后再入栈主机进度fragment
		RadioButton 单选按钮_我的游戏 = (RadioButton) findViewById(R.id.单选按钮_我的游戏);
		if (!单选按钮_我的游戏.isChecked()) {
			// 切换到我的游戏，然后加入游戏简介fragment
			单选按钮_我的游戏.setChecked(true);
			当前标签页fragment列表.add(获取fragment(BoxGameDetail.class));
		}
		显示标签页(BoxGameHostlist.class);
	}

	/**
	 * The fragment is cached and may already carry arguments; setArguments throws once a fragment
	 * is active, so an existing bundle is cleared and refilled instead.
	 */
	public void 显示标签页(Class<?> cls, Bundle bundle) {
		Fragment fragment = 获取fragment(cls);
		Bundle 原参数 = fragment.getArguments();
		if (原参数 == null)
			fragment.setArguments(bundle);
		else {
			原参数.clear();
			原参数.putAll(bundle);
		}
		显示标签页(cls);
	}

	/**
	 * Detaches the previously shown fragment, adds and attaches the target in tabcontent, then
	 * pushes it on the active stack unless it is already the top.
	 */
	public void 显示标签页(Class<?> cls) {
		Fragment fragment = 获取fragment(cls);
		// 显示标签页
		FragmentTransaction fmt = getFragmentManager().beginTransaction();
		if (当前fragment != null)
			fmt.detach(当前fragment);
		fmt.add(R.id.tabcontent, fragment);
		fmt.attach(fragment);
		fmt.commit();
		当前fragment = fragment;
		if (当前标签页fragment列表.size() > 0
				&& fragment == 当前标签页fragment列表.get(当前标签页fragment列表.size() - 1)) {
			// The fragment is already the top entry, so the stack is left unchanged.
			;
		} else {
			当前标签页fragment列表.add(fragment);
		}
	}

	/**
	 * Returns one instance per class for the activity's life. newInstance needs an accessible
	 * no-arg constructor; if creation fails, the stack trace is printed, nothing is cached and
	 * null is returned.
	 */
	public Fragment 获取fragment(Class<?> cls) {
		Fragment fragment = null;
		if (name_map_fragment.containsKey("" + cls)) {
			fragment = name_map_fragment.get("" + cls);
		} else {
			try {
				fragment = (Fragment) cls.newInstance();
				name_map_fragment.put("" + cls, fragment);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes are ignored. The "result" extra is handed to a background task
		// because joining a host blocks on Wi-Fi and network steps.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// 显示扫描到的内容
			final String scanResult = bundle.getString("result");
			AsyncTask<String, Void, Void> 异步任务 = new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					同步_进入一个网络协议描述的主机(params[0]);
					return null;
				}
			};
			异步任务.execute(scanResult);
		}
	}

	/**
	 * The steps run in order: parse the Wi-Fi config, switch the hotspot off and Wi-Fi on only if
	 * Wi-Fi is off, join the network, parse the IP, then ask the host. Any exception at any step
	 * ends the sequence, logs it and flashes the message.
	 */
	public void 同步_进入一个网络协议描述的主机(String 主机描述串) {
		// 在后台线程里建Toast也要Looper; 线程池的线程可能已经有了
		if (Looper.myLooper() == null) Looper.prepare();
		ToastUtil toast = new ToastUtil(this);
		try {
			// 解析主机局域描述
			toast.Toast提示("正在解析网络协议...");
			WifiConfiguration wconfig = BoxNetwork.解析网络协议描述(主机描述串);
			Log.i("boxnet", "析描述协议内容成功");

			// 打开wifi
			if (!BoxNetwork.是否开启wifi功能()) {
				if (BoxNetwork.是否当前手机开启热点()) {
					toast.Toast提示("正在关闭本机的热点功能...");
					BoxNetwork.同步_关闭热点();
				}
				toast.Toast提示("正在开启本机的Wifi功能...");
				BoxNetwork.同步_开启Wifi();
			}
			// 加入wifi
			toast.Toast提示("正在加入Wifi:" + wconfig.SSID + "\n" + wconfig.preSharedKey);
			BoxNetwork.同步_加入Wifi(wconfig);

			// 加入主机
			String hostIp = BoxNetwork.解析协议IP(主机描述串);
			toast.Toast提示("正在加入主机:" + hostIp);

			// A return of 0 counts as a failed contact and is turned into an exception, so it
			// reaches the same error toast.
			int 主机标识 = BoxNetwork.askHostByIP(hostIp);
			if (主机标识 != 0) {
				BoxNetwork.加入主机(主机标识);
			} else {
				throw new Exception("找到ip:" + hostIp + " 但是联系主机失败");
			}
			toast.取消Toast提示();
			// 进入游戏准备界面 (界面在UI线程上换)
			runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.显示标签页(BoxGameReady.class);
				}
			});
		}catch (Exception e) {
			Log.e("同步_进入一个主机", "" + e.getMessage());
			toast.Toast闪现("加主机错误:\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The community button opens UrlConfigManager.玩家评论url through ACTION_VIEW and then rechecks
	 * the previous button. That recheck re-enters this listener with the old id and resets that
	 * tab to its root. Any other button trims its stack to the root and shows it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 获取点击的按钮id
		if (checkedId == R.id.单选按钮_玩家社区) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(UrlConfigManager.玩家评论url);
			intent.setData(content_url);
			startActivity(intent);
			// 重新选中前一个按钮
			RadioButton 上次选中按钮 = (RadioButton) findViewById(上次选中按钮id);
			上次选中按钮 .setChecked(true);
		} else {
			// 根据按钮id找到对应的当前标签页fragment列表
			当前标签页fragment列表 = 根据按钮id查找fragment列表(checkedId);
			// 移除多余的没有用的fragment
			while (当前标签页fragment列表.size() > 1)
				当前标签页fragment列表.remove(当前标签页fragment列表.size() - 1);
			显示当前标签页();
			// 记录上次选中按钮id
			上次选中按钮id = checkedId;
		}
	}

	/**
	 * An id not in the switch returns null. The 玩家社区 id maps to the 游戏仓库 stack.
	 */
	public ArrayList<Fragment> 根据按钮id查找fragment列表(int checkedId) {
		ArrayList<Fragment> fragment列表 = null;
		switch (checkedId) {
		case R.id.单选按钮_我的游戏:
			fragment列表 = 我的游戏fragment列表;
			break;
		case R.id.单选按钮_游戏仓库:
			fragment列表 = 游戏仓库fragment列表;
			break;
		case R.id.单选按钮_玩家社区:
			fragment列表 = 游戏仓库fragment列表;
			break;
		case R.id.单选按钮_版本信息:
			fragment列表 = 版本信息fragment列表;
			break;
		}
		return fragment列表;
	}

	/**
	 * Back is consumed whenever it is a down event. With more than one entry it pops the stack,
	 * first asking the top fragment when it implements ExitConfirmListener; the cancel callback
	 * keeps it. At a root, a second press within 2000 ms exits through ActivityManager.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 查看是否有上个标签页, 没有, 才检测是否要退出
			if (当前标签页fragment列表.size() > 1) {
				// 回退到上个标签页
				Fragment fragment = 当前标签页fragment列表.get(当前标签页fragment列表.size() - 1);
				// 可能有标签页要求确认才能执行
				if (fragment instanceof ExitConfirmListener) {
					((ExitConfirmListener) fragment).是否确认退出(new ExitCallback() {

						@Override
						public void 确定回调() {
							返回上一个fragment();
						}

						@Override
						public void 取消回调() {

						}
					});
				} else {
					返回上一个fragment();
				}
			} else {
				// Example: a press at t=10000 toasts and stores 10000; a press at 11500 (gap 1500)
				// exits, while one at 12500 would toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					new ToastUtil(this).Toast闪现("再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					ActivityManager.getInstance().exit();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs at least two entries; the caller checks this. The popped fragment is detached, then
	 * the new top is shown; 显示标签页 does not push it again because it is already last.
	 */
	public void 返回上一个fragment() {
		// 返回时, 移除自己
		Fragment fragment = 当前标签页fragment列表.remove(当前标签页fragment列表.size() - 1);
		if (!fragment.isDetached()) {
			FragmentTransaction fmt = getFragmentManager().beginTransaction();
			fmt.detach(fragment);
			fmt.commit();
		}
		Fragment fragment1 = 当前标签页fragment列表.get(当前标签页fragment列表.size() - 1);
		显示标签页(fragment1.getClass());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Compares by identity the cached BoxMygame instance with whatever currently occupies
		// tabcontent.
		Fragment fragment = 获取fragment(BoxMygame.class);
		Fragment 当前fragment = getFragmentManager().findFragmentById(R.id.tabcontent);
		if (当前fragment == fragment) {
			((BoxMygame) fragment).隐藏删除游戏按钮();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Fetches the XML, then holds DatabaseHelper.读写锁 while parsing and writing so other table
	 * users are excluded. The helper is closed in finally even when the request or parse fails.
	 */
	private void 从网络读取推荐游戏列表() {
		DatabaseHelper 数据库工具 = null;
		try {
			// 后台读取游戏列表
			String ss = Util.sendHttpRequestByGet(UrlConfigManager.推荐游戏url, "utf8");
			synchronized (DatabaseHelper.读写锁) {// 加锁以做数据表读写互斥
				// 读取网络数据, 并更新到本地数据库中
				数据库工具 = new DatabaseHelper();
				try {
					SQLiteDatabase db = 数据库工具.getWritableDatabase();
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(ss));
					int eventType = parser.getEventType();
					// Stays null until the first 游戏信息 start tag; a field tag before one throws on
					// it, and the inner catch ends the parse.
					Map map = null;
					ArrayList<Map> list = new ArrayList<Map>();
					while (true) {
						// Rows are changed only after the whole document parses, so a parse error
						// leaves 是否推荐 untouched. Each item has its own try, so one bad item does
						// not stop the rest.
						if (eventType == XmlPullParser.END_DOCUMENT) {
							{// 处理网络列表文件
							// 将没推荐的都设为0，推荐的后面重新设置
							db.execSQL("update games set 是否推荐='0' ");
							// 处理列表中项
							Iterator<Map> iterator = list.iterator();
							while (iterator.hasNext()) {
								Map map1 = iterator.next();
								String 游戏id = (String) map1.get("游戏id");
								Map data = null;
								try {
									// 尝试查找是否已经存在此游戏id
									data = GameDatabase.根据游戏id查找游戏信息(游戏id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// 创建这个游戏的元素到列表map中
									if (data == null) {
										data = new TreeMap();
										GameDatabase.全部游戏数据列表.add(data);
									}
									data.put("游戏id", map1.get("游戏id"));
									data.put("中文名称", map1.get("中文名称"));
									data.put("英文名称", map1.get("英文名称"));
									data.put("图标url", map1.get("图标url"));
									data.put("链接文件", map1.get("链接文件"));
									data.put("rom文件", map1.get("rom文件"));
									data.put("全部rom文件", map1.get("全部rom文件"));
									data.put("显示顺序", map1.get("显示顺序"));
									data.put("详细信息url", map1.get("详细信息url"));
									data.put("评论url", map1.get("评论url"));
									data.put("游戏类型代码", map1.get("游戏类型代码"));

									{// 更新内存或者数据库中这个游戏的信息
										// A count of 0 selects insert, anything else update; both
										// set 是否推荐 to "1", undoing the reset above for listed
										// games.
										Cursor cursor = db.rawQuery("select count(1) from games where 游戏id=?",
												new String[] { 游戏id });
										int i = 0;
										if (cursor.moveToNext())
											i = cursor.getInt(0);
										cursor.close();
										Log.i(游戏id, "" + i);
										if (i == 0) {
											// 插入数据库
											db.execSQL("insert into games(游戏id, 中文名称, 英文名称, " +
													"图标url, 链接文件, rom文件, 全部rom文件, 显示顺序, 详细信息url, " +
													"评论url, 主机类型, 是否推荐) " +
													"values(?,?,?,?,?,?,?,?,?,?,?,?)",
													new Object[] { data.get("游戏id"),
															data.get("中文名称"),
															data.get("英文名称"),
															data.get("图标url"),
															data.get("链接文件"),
															data.get("rom文件"),
															data.get("全部rom文件"),
															data.get("显示顺序"), 
															data.get("详细信息url"),
															data.get("评论url"), 
															data.get("游戏类型代码"), "1" });
										} else {
											// 更新数据库
											db.execSQL("update games " +
													"set 中文名称=?, 英文名称=?, " +
													"图标url=?, 链接文件=?, rom文件=?, 全部rom文件=?, 显示顺序=?, " +
													"详细信息url=?, 评论url=?, 主机类型=?, 是否推荐=? " +
													"where 游戏id=?",
													new Object[] { data.get("中文名称"),
															data.get("英文名称"),
															data.get("图标url"),
															data.get("链接文件"),
															data.get("rom文件"),
															data.get("全部rom文件"),
															data.get("显示顺序"), 
															data.get("详细信息url"),
															data.get("评论url"), 
															data.get("游戏类型代码"), "1",
															data.get("游戏id") });
										}
									} // 以上, 更新内存或者数据库中这个游戏的信息
									// Recomputes the installed flag from the in-memory entry for
									// each listed game on every sync.
									if (GameDatabase.是否已安装(data)) {
										db.execSQL("update games set 是否安装=1 where 游戏id=?",
												new Object[] { data.get("游戏id") });
									} else {
										db.execSQL("update games set 是否安装=0 where 游戏id=?",
												new Object[] { data.get("游戏id") });
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							}
							// 结束
							break;
						}
						if (eventType == XmlPullParser.START_TAG) {
							String name = parser.getName();
							if ("游戏信息".equals(name)) {
								map = new HashMap();
							} else if ("游戏id".equals(name)) {
								// nextText leaves the parser on the element's end tag, so the
								// following parser.next() moves past it.
								map.put("游戏id", parser.nextText());
							} else if ("名称".equals(name)) {
								map.put("中文名称", parser.nextText());
							} else if ("英文名称".equals(name)) {
								map.put("英文名称", parser.nextText());
							} else if ("图标url".equals(name)) {
								map.put("图标url", parser.nextText());
							} else if ("链接文件".equals(name)) {
								map.put("链接文件", parser.nextText());
							} else if ("rom文件".equals(name)) {
								map.put("rom文件", parser.nextText());
							} else if ("全部rom文件".equals(name)) {
								map.put("全部rom文件", parser.nextText());
							} else if ("显示顺序".equals(name)) {
								map.put("显示顺序", parser.nextText());
							} else if ("详细信息url".equals(name)) {
								map.put("详细信息url", parser.nextText());
							} else if ("评论url".equals(name)) {
								map.put("评论url", parser.nextText());
							} else if ("主机类型".equals(name)) {
								map.put("游戏类型代码", parser.nextText());
							}
						}
						if (eventType == XmlPullParser.END_TAG) {
							String name = parser.getName();
							// Only a closing 游戏信息 tag adds the map; each opening one starts a new
							// map, so items never share an instance.
							if ("游戏信息".equals(name)) {
								list.add(map);
							}
						}
						// 如果xml没有结束，则导航到下一个节点
						eventType = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // 以上, 读取网络数据, 并更新到本地数据库中
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (数据库工具 != null)
				数据库工具.close();
		}
	}

}
