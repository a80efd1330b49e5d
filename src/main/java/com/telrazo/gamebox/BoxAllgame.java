/*
 * Shows a grid of games for the category chosen with two radio groups, and loads the list on a
 * background thread whenever the view is created or a choice changes. The background runnable
 * picks a URL from the checked buttons, then either fetches the XML or reads a per-URL cache file
 * younger than ten minutes. It parses the XML, writes network results into the games table under a
 * shared database lock, and swaps the parsed entries into the list that the grid's adapter shows.
 * Progress goes back to the UI thread through handler messages that carry the list: 0 refreshes
 * the grid, 1 also closes the loading dialog and hides the failure text, and 2 closes the dialog
 * and shows that text. Clicking a cell opens BoxGameDetail with that cell's game id.
 */
package com.telrazo.gamebox;

import android.app.AlertDialog;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.MD5;
import com.telrazo.common.UrlConfigManager;
import com.telrazo.common.Util;
import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 所有游戏的列表
 */
public class BoxAllgame extends Fragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Root of the inflated layout, and every findViewById here goes through it, so onCreateView
	 * must set it before any other method runs.
	 */
	View v;
	GridView 仓库游戏列表;
	/**
	 * Cache age limit in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes. A cache file
	 * modified 9 minutes ago is read, and one 10 or more minutes old is fetched again.
	 */
	static long 缓存超时期限 = 10 * 60 * 1000;

	// 游戏列表数据
	List<Map<String, Object>> 游戏数据列表 = Collections
			.synchronizedList(new ArrayList<Map<String, Object>>());

	/**
	 * Created once in onCreateView and shown again by onCheckedChanged; the handler cancels it on
	 * messages 1 and 2.
	 */
	AlertDialog 加载提示框;

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs the fragment. Messages whose obj is not 游戏数据列表 are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj == 游戏数据列表) {
				ListAdapter adapter = 仓库游戏列表.getAdapter();
				((SimpleAdapter) adapter).notifyDataSetChanged();
				// what 1 means success after icons were generated; what 2 means a failure or no
				// network.
				if (msg.what == 1 && 加载提示框 != null) {
					加载提示框.cancel();
					v.findViewById(R.id.textview_读取游戏列表失败).setVisibility(View.GONE);
				}
				if (msg.what == 2 && 加载提示框 != null) {
					加载提示框.cancel();
					v.findViewById(R.id.textview_读取游戏列表失败).setVisibility(View.VISIBLE);
				}
			}
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Without network the cache is not consulted at all, so the failure text appears even
			// when a fresh cache file exists.
			if (Util.判断网络是否可用(getActivity())) {
				try {
					从网络读取游戏列表();
					// Runs only after the list has been rebuilt, so icons are made for the entries
					// just swapped in. The grid refreshes once before this (what 0) and again
					// after it (what 1).
					GameDatabase.生成游戏图标(游戏数据列表);
					Message msg = handler.obtainMessage();
					msg.obj = 游戏数据列表;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any failure in fetching, caching or parsing lands here. If parsing failed,
					// the list was already cleared, so the grid shows empty with the failure text.
					e.printStackTrace();
					// 通知UI线程需要更新内容
					Message msg = handler.obtainMessage();
					msg.obj = 游戏数据列表;
					msg.what = 2;
					handler.sendMessage(msg);
				}

			} else {
				// 通知UI线程需要更新内容->显示读取游戏列表失败
				Message msg = handler.obtainMessage();
				msg.obj = 游戏数据列表;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("BoxAllgame", "onCreateView");

		v = inflater.inflate(R.layout.box_allgame, container, false);
		仓库游戏列表 = (GridView) v.findViewById(R.id.仓库游戏列表);
		// Emptied on each view creation, so a recreated view starts with no stale entries until
		// the load finishes.
		游戏数据列表.clear();
		仓库游戏列表.setSelector(new ColorDrawable(Color.GRAY));

		// 为GridView安装数据适配器
		AllgameAdapter 仓库游戏Adapter =

		// 定义数据适配器
		new AllgameAdapter(v.getContext(), 游戏数据列表, R.layout.box_allgamelist_item,
				new String[] { "彩色图标", "中文名称", "英文名称", "游戏id" }, new int[] { R.id.game_icon, R.id.game_name,
						R.id.game_en_name, R.id.game_id });
		仓库游戏Adapter.fragment = this;
		// Only the icon ImageView is bound here, by casting the 彩色图标 value to Bitmap. Returning
		// false for the text views leaves them to SimpleAdapter's default text binding.
		仓库游戏Adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean result = false;
				if (view.getId() == R.id.game_icon) {
					ImageView iv = (ImageView) view;
					Bitmap iconBitMap = (Bitmap) data;
					// 设置显示的图片
					iv.setImageBitmap(iconBitMap);
					result = true;
				}
				return result;
			}
		});
		仓库游戏列表.setAdapter(仓库游戏Adapter);
		仓库游戏列表.setOnItemClickListener(this);

		((RadioGroup) v.findViewById(R.id.radiogroup_内容分类)).setOnCheckedChangeListener(this);
		((RadioGroup) v.findViewById(R.id.radiogroup_技术分类)).setOnCheckedChangeListener(this);

		// 设置加载提示框
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
		dlgAlert.setCancelable(true);
		加载提示框 = dlgAlert.create();
		// The loading layout replaces the dialog's content after show(), so the dialog displays
		// that layout instead of an empty alert.
		加载提示框.show();
		View 下载进度view = getActivity().getLayoutInflater().inflate(R.layout.box_allgame_loading, null);
		加载提示框.getWindow().setContentView(下载进度view);

		// Called before the load starts, so the visible subcategory buttons match the checked
		// platform.
		设置分类标签显示状态();

		// The runnable does blocking network and file work, so it runs on AsyncTask's background
		// thread and reports back through handler.
		AsyncTask<Void, Void, Void> 异步任务 = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runnable.run();
				return null;
			}
		};
		异步任务.execute();

		return v;
	}

	/**
	 * Arcade shows the four genre buttons and hides the recommended one, while FC or GBA shows
	 * only the recommended one. If none of the three platforms is checked, nothing changes.
	 */
	private void 设置分类标签显示状态() {
		if (((RadioButton) v.findViewById(R.id.radiobutton_街机游戏)).isChecked()) {
			v.findViewById(R.id.radiobutton_动作游戏).setVisibility(View.VISIBLE);
			v.findViewById(R.id.radiobutton_射击游戏).setVisibility(View.VISIBLE);
			v.findViewById(R.id.radiobutton_角色扮演).setVisibility(View.VISIBLE);
			v.findViewById(R.id.radiobutton_其他游戏).setVisibility(View.VISIBLE);
			v.findViewById(R.id.radiobutton_推荐游戏).setVisibility(View.GONE);
		} else if (((RadioButton) v.findViewById(R.id.radiobutton_FC)).isChecked()
				|| ((RadioButton) v.findViewById(R.id.radiobutton_GBA)).isChecked()) {
			v.findViewById(R.id.radiobutton_动作游戏).setVisibility(View.GONE);
			v.findViewById(R.id.radiobutton_射击游戏).setVisibility(View.GONE);
			v.findViewById(R.id.radiobutton_角色扮演).setVisibility(View.GONE);
			v.findViewById(R.id.radiobutton_其他游戏).setVisibility(View.GONE);
			v.findViewById(R.id.radiobutton_推荐游戏).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取id为game_id的控件中的文字
		TextView view1 = (TextView) view.findViewById(R.id.game_id);
		String 游戏id = "" + view1.getText();
		Bundle 参数 = new Bundle();
		参数.putString("游戏id", 游戏id);
		// Opens the detail page through the main activity's static instance, passing the id under
		// the key 游戏id.
		BoxMainActivity.mainActivity.显示标签页(BoxGameDetail.class, 参数);
	}

	/**
	 * Each branch tests a genre button together with a platform button. A radio group checks one
	 * button at a time, so at most one branch matches; for example, 射击游戏 plus 街机游戏 yields 射击游戏url.
	 * With no match, the initial value is returned.
	 */
	private String 根据游戏分类返回游戏列表页面url() {
		String url = "";
		if (((RadioButton) v.findViewById(R.id.radiobutton_动作游戏)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_街机游戏)).isChecked()) {
			url = UrlConfigManager.动作游戏url;
		}
		if (((RadioButton) v.findViewById(R.id.radiobutton_射击游戏)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_街机游戏)).isChecked()) {
			url = UrlConfigManager.射击游戏url;
		}
		if (((RadioButton) v.findViewById(R.id.radiobutton_角色扮演)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_街机游戏)).isChecked()) {
			url = UrlConfigManager.角色扮演游戏url;
		}
		if (((RadioButton) v.findViewById(R.id.radiobutton_其他游戏)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_街机游戏)).isChecked()) {
			url = UrlConfigManager.其他游戏url;
		}
		if (((RadioButton) v.findViewById(R.id.radiobutton_推荐游戏)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_FC)).isChecked()) {
			url = UrlConfigManager.fc推荐游戏url;
		}
		if (((RadioButton) v.findViewById(R.id.radiobutton_推荐游戏)).isChecked()
				&& ((RadioButton) v.findViewById(R.id.radiobutton_GBA)).isChecked()) {
			url = UrlConfigManager.gba推荐游戏url;
		}
		return url;
	}

	private void 从网络读取游戏列表() throws Exception {
		String 列表页面url = 根据游戏分类返回游戏列表页面url();

		// The cache file is named by the MD5 of the URL, so each category keeps its own cache in
		// the cache directory.
		String 缓存文件名称 = MD5.getMD5(列表页面url);
		File cacheFile = new File(FileAndDirectory.获取缓存目录() + File.separator + 缓存文件名称);
		String xmlContent = null;
		// 游戏列表信息是否读取的缓存
		boolean 是否读缓存 = false;
		// 缓存不存在或已超时
		if (!cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() >= 缓存超时期限) {
			// The cache is missing or at least 缓存超时期限 old, so the list is fetched over HTTP and
			// the file is overwritten.
			Log.i("从网络读取游戏列表", "读网络");
			xmlContent = Util.sendHttpRequestByGet(列表页面url, "utf8");
			// 写缓存
			if (!cacheFile.getParentFile().exists()) {
				cacheFile.getParentFile().mkdirs();
			}
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			// FileOutputStream truncates an existing file, so the new content fully replaces the
			// old cache.
			FileOutputStream fos = new FileOutputStream(cacheFile);
			try {
				byte[] bytes = xmlContent.getBytes("utf8");
				fos.write(bytes);
				fos.flush();
			} finally {
				fos.close();
			}
		} else {
			// A fresh cache is decoded as UTF-8, the charset used when writing it, and is flagged
			// so the parse step skips database writes.
			Log.i("从网络读取游戏列表", "读缓存");
			// 读缓存
			FileInputStream fis = new FileInputStream(cacheFile);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			xmlContent = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();
			是否读缓存 = true;
		}

		// Parsing and database writes run while holding DatabaseHelper.读写锁, one at a time with any
		// other code synchronized on that lock.
		synchronized (DatabaseHelper.读写锁) {
			try {
				将游戏列表信息存入数据库(xmlContent, 是否读缓存);
			} catch (Exception e) {
				// 读不了的列表不留在缓存里
				cacheFile.delete();
				throw e;
			}
		}

		// what 0 only refreshes the grid; the dialog stays open until the runnable sends 1 after
		// icon generation.
		Message msg = handler.obtainMessage();
		msg.obj = 游戏数据列表;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Rebuilds 游戏数据列表 from the XML, one entry per 游戏信息 element. The tag 主机类型 is stored under
	 * 游戏类型代码 and written back to the 主机类型 column. The database is written only when the XML came
	 * from the network, not from cache. A list that cannot be read throws.
	 */
	private void 将游戏列表信息存入数据库(String ss, boolean 是否读缓存) throws Exception {
		// Declared outside the try so finally can close it. It stays null if parser setup throws
		// before construction.
		DatabaseHelper 数据库工具 = null;
		try {
			// 取XmlPullParser对象实例
			XmlPullParser 解析器 = Xml.newPullParser();
			// 分析XML文件
			解析器.setInput(new StringReader(ss));
			数据库工具 = new DatabaseHelper();
			SQLiteDatabase 数据库 = 数据库工具.getWritableDatabase();
			// 取事件类型
			int eventType = 解析器.getEventType();
			// XML内容初始时为空,游戏列表也清0条数据.
			Map<String, Object> game = null;
			// 新列表先在这里填好, 最后一次换进游戏数据列表, 界面线程取不到填了一半的列表
			List<Map<String, Object>> 新游戏数据列表 = new ArrayList<Map<String, Object>>();
			// 存放多个游戏信息的列表
			List<Map> games = new ArrayList<Map>();
			// Start tag 游戏信息 opens a new map, the known child tags fill it through nextText, and
			// the matching end tag appends it to games. Unknown tags are skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// 如果处理的标签是【游戏信息】就记作该段内容的起始位置
					String name = 解析器.getName();
					if ("游戏信息".equals(name)) {
						game = new HashMap<String, Object>();
					} else if ("游戏id".equals(name)) {
						game.put("游戏id", 解析器.nextText());
					} else if ("名称".equals(name)) {
						game.put("中文名称", 解析器.nextText());
					} else if ("英文名称".equals(name)) {
						game.put("英文名称", 解析器.nextText());
					} else if ("图标url".equals(name)) {
						game.put("图标url", 解析器.nextText());
					} else if ("链接文件".equals(name)) {
						game.put("链接文件", 解析器.nextText());
					} else if ("rom文件".equals(name)) {
						game.put("rom文件", 解析器.nextText());
					} else if ("全部rom文件".equals(name)) {
						game.put("全部rom文件", 解析器.nextText());
					} else if ("显示顺序".equals(name)) {
						game.put("显示顺序", 解析器.nextText());
					} else if ("详细信息url".equals(name)) {
						game.put("详细信息url", 解析器.nextText());
					} else if ("评论url".equals(name)) {
						game.put("评论url", 解析器.nextText());
					} else if ("主机类型".equals(name)) {
						game.put("游戏类型代码", 解析器.nextText());
					}
				}
				// 如果处理的标签是【游戏信息】数据就记作该段内容的结束位置
				if (eventType == XmlPullParser.END_TAG) {
					String name = 解析器.getName();
					if ("游戏信息".equals(name)) {
						games.add(game);
					}
				}
				eventType = 解析器.next();
			}

			// 将列表导入数据库
			for (Map<String, Object> game2 : games) {
				Map 游戏数据 = null;
				String 游戏id = (String) game2.get("游戏id");
				try {
					// A failed lookup is printed and treated like a missing id.
					游戏数据 = GameDatabase.根据游戏id查找游戏信息(游戏id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (游戏数据 == null) {
						游戏数据 = new TreeMap();
						GameDatabase.全部游戏数据列表.add(游戏数据);
					}
					// Added before its fields are filled, so entries keep the XML order; 显示顺序 is
					// stored as a value but not sorted on here.
					新游戏数据列表.add(游戏数据); // 用于分类列表过滤后的列表显示

					游戏数据.put("游戏id", game2.get("游戏id"));
					游戏数据.put("中文名称", game2.get("中文名称"));
					游戏数据.put("英文名称", game2.get("英文名称"));
					游戏数据.put("图标url", game2.get("图标url"));
					游戏数据.put("链接文件", game2.get("链接文件"));
					游戏数据.put("rom文件", game2.get("rom文件"));
					游戏数据.put("全部rom文件", game2.get("全部rom文件"));
					游戏数据.put("显示顺序", game2.get("显示顺序"));
					游戏数据.put("详细信息url", game2.get("详细信息url"));
					游戏数据.put("评论url", game2.get("评论url"));
					游戏数据.put("游戏类型代码", game2.get("游戏类型代码"));

					// The count of rows with this id chooses the write: 0 inserts a row, and 1 or
					// more updates by id.
					if (!是否读缓存) {
						Cursor cursor = 数据库.rawQuery("select count(1) from games where 游戏id=?", new String[] { 游戏id });
						int count = 0;
						if (cursor.moveToNext()) {
							count = cursor.getInt(0);
						}
						cursor.close();
						Log.i(游戏id, count + "");
						if (count == 0) {
							数据库.execSQL(
									"insert into games(游戏id, 中文名称, 英文名称, 图标url, 链接文件, rom文件, 全部rom文件, 显示顺序, 详细信息url, 评论url, 主机类型) values(?,?,?,?,?,?,?,?,?,?,?)",
									new Object[] { 游戏数据.get("游戏id"), 游戏数据.get("中文名称"), 游戏数据.get("英文名称"),
											游戏数据.get("图标url"), 游戏数据.get("链接文件"), 游戏数据.get("rom文件"),
											游戏数据.get("全部rom文件"), 游戏数据.get("显示顺序"), 游戏数据.get("详细信息url"),
											游戏数据.get("评论url"), 游戏数据.get("游戏类型代码") });
						} else {
							数据库.execSQL(
									"update games set 中文名称=?, 英文名称=?, 图标url=?, 链接文件=?, rom文件=?, 全部rom文件=?, 显示顺序=?, 详细信息url=?, 评论url=?, 主机类型=? where 游戏id=?",
									new Object[] { 游戏数据.get("中文名称"), 游戏数据.get("英文名称"), 游戏数据.get("图标url"),
											游戏数据.get("链接文件"), 游戏数据.get("rom文件"), 游戏数据.get("全部rom文件"),
											游戏数据.get("显示顺序"), 游戏数据.get("详细信息url"), 游戏数据.get("评论url"),
											游戏数据.get("游戏类型代码"), 游戏数据.get("游戏id") });
						}

					}
				} catch (Exception e) {
					// A failure for one game is printed and the loop goes on, so one bad row does
					// not drop the rest.
					e.printStackTrace();
				}
			}
			// Clear and addAll run under the list's own lock, so code that also locks the list
			// never sees it half replaced.
			synchronized (游戏数据列表) {
				游戏数据列表.clear();
				游戏数据列表.addAll(新游戏数据列表);
			}
		} catch (Exception e) {
			// 出错
			e.printStackTrace();
			// On a setup or parse failure the visible list is emptied before rethrowing. The
			// caller then deletes the cache file and the runnable reports failure.
			游戏数据列表.clear();
			throw e;
		} finally {
			// Closed in finally on both success and failure.
			if (数据库工具 != null) {
				数据库工具.close();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		设置分类标签显示状态();
		// When the platform changes, a default subcategory is checked so the URL lookup finds a
		// match: FC or GBA picks 推荐游戏, and arcade picks 动作游戏.
		if (group == v.findViewById(R.id.radiogroup_技术分类)) {
			if (checkedId == R.id.radiobutton_FC || checkedId == R.id.radiobutton_GBA) {
				((RadioButton) v.findViewById(R.id.radiobutton_推荐游戏)).setChecked(true);
			}
			if (checkedId == R.id.radiobutton_街机游戏) {
				((RadioButton) v.findViewById(R.id.radiobutton_动作游戏)).setChecked(true);
			}
		}
		// The same dialog built in onCreateView is shown again while the new category loads.
		if (加载提示框 != null) {
			加载提示框.show();
		}

		// Each change starts its own background load of the newly selected list.
		AsyncTask<Void, Void, Void> 异步任务 = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runnable.run();
				return null;
			}
		};
		异步任务.execute();

	}

}
