/*
 * Builds the "my games" grid and handles the app-update download. On creation it reads, under the
 * shared database lock, the games that are installed, downloading or recommended and not deleted.
 * It merges each row into the map already held by GameDatabase and appends an "add game" tile. A
 * background thread then fills in icons and posts the list to `handler`. The same handler receives
 * download progress from GameDownloadManager and long-press refresh requests. If update info
 * exists and the version differs, a dialog can start an APK download whose progress reaches
 * `下载handler`.
 */
package com.telrazo.gamebox;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garteza.nes.NesEmulatorActivity;
import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.ToastUtil;
import com.telrazo.common.Util;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.GameDownloader;
import com.telrazo.common.GameDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Item clicks on the grid open the emulator for the tile whose id is -1, and open the detail tab
 * for any other game.
 */
public class BoxMygame extends Fragment implements AdapterView.OnItemClickListener {

	View v ;
	GridView 已安装游戏列表;
	MyAdapter 已安装游戏Adapter = null;
	/**
	 * Static and replaced on every onCreateView, so the handler and icon thread tell the current
	 * list from an older one by reference.
	 */
	static List<Map<String,Object>> 我的游戏数据列表 = new ArrayList<Map<String,Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.box_mygame, container,false);
		Log.i("BoxMygame", "onCreateView");
		已安装游戏列表 = (GridView)v.findViewById(R.id.已安装游戏列表);
		// The lock covers both the read of 下载队列 and the query, so the download queue and the
		// database are read as one consistent step.
		synchronized(DatabaseHelper.读写锁){
			String 查询下载中的游戏 = "";
			String 下载游戏id列表 = "";
			// Builds a comma list and then drops the leading comma: ids 3 and 7 give ",3,7", then
			// "3,7", then " or 游戏id in (3,7)". An empty queue leaves the extra clause empty.
			for(String 游戏id : GameDownloadManager.下载队列.keySet())
			{
				下载游戏id列表 += "," + 游戏id;
			}
			if(下载游戏id列表.length() > 0 ) {
				下载游戏id列表 = 下载游戏id列表.substring(1);
				查询下载中的游戏 = " or 游戏id in ("+下载游戏id列表+")";
			}


			DatabaseHelper 数据库工具 = new DatabaseHelper();
			try {

				// 通过getWritableDatabase()获取的SQLiteDatabase对象是可读可写的
				// 通过getReadableDatabase()获取的SQLiteDatabase对象可能是只读的
				SQLiteDatabase db = 数据库工具.getReadableDatabase(); 
				// Ordered by last play time and then display order, both descending, so the most
				// recently played games come first.
				Cursor cursor = db.rawQuery("select 游戏id, 中文名称, 英文名称, 是否安装, 图标url, 全部rom文件 from games where 是否安装=1 " + 查询下载中的游戏 + " or (是否推荐=1 and 游戏id not in(select 游戏id from deleted_games)) order by 最后游戏时间 desc, 显示顺序 desc", new String[] {});
				// 新的列表: 上一个界面的图标线程可能还在读旧的
				我的游戏数据列表 = new ArrayList<Map<String,Object>>();
				while(cursor.moveToNext()){
					int 游戏id = cursor.getInt(0);

					Map<String,Object> data = null;
					// Reusing the map held by GameDatabase means updates made here are seen
					// through 全部游戏数据列表 too. A lookup that throws or returns null makes a new map,
					// which is added to that list.
					try{
						data=GameDatabase.根据游戏id查找游戏信息("" + 游戏id);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					if(data == null){
						data = new TreeMap<String,Object>();
						GameDatabase.全部游戏数据列表.add(data);
					}


					String 中文名称 = cursor.getString(1);
					String 英文名称 = cursor.getString(2);
					String 是否安装 = cursor.getString(3);
					String 图标url = cursor.getString(4);
					String 全部rom文件 = cursor.getString(5);

					data.put("游戏id", 游戏id);
					data.put("中文名称", 中文名称);
					data.put("英文名称", 英文名称);
					// Compared as the string "1", so any other value, including null, gets the
					// uninstalled background and label.
					if("1".equals(是否安装)){
						data.put("图标背景", R.drawable.boxmain_gamemc);
						data.put("安装状态", "");
					}else{
						data.put("图标背景", R.drawable.boxmain_gamemc_uninstall);
						data.put("安装状态", "(未安装)");
					}
					data.put("图标url", 图标url);
					data.put("全部rom文件", 全部rom文件);

					我的游戏数据列表.add(data);
				}
				cursor.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				//关闭数据库
				数据库工具.close();
			}
		}

		{
			// Appended after the loop, so this tile with id -1 is always the last cell. Its
			// transparent icon keys keep the image views empty.
			TreeMap<String,Object> data = new TreeMap<String,Object>();
			data.put("游戏id", -1);
			data.put("游戏图标", R.color.transparent);
			data.put("显示图标", R.color.transparent);
			data.put("图标背景", R.drawable.boxmain_gameicon_bg);
			data.put("中文名称", "添加新游戏");
			data.put("英文名称", "++++++++");     
			data.put("安装状态", "");

			我的游戏数据列表.add(data);
		}

		// Must run after the list is complete, because the column count and width come from its
		// size.
		计算横向滚动列表长度();

		已安装游戏列表.setSelector(new ColorDrawable(0xff888888)); 
		已安装游戏Adapter = new MyAdapter(v.getContext(),
				我的游戏数据列表,
				R.layout.box_installed_gamelist_item,      
				new String[] { "显示图标", "图标背景", "中文名称", "安装状态", "下载进度", "英文名称", "游戏id" }, // name  
				new int[] { R.id.game_icon, R.id.game_icon_bg, R.id.game_name, R.id.download_state, R.id.progressBar_下载进度, R.id.game_en_name, R.id.game_id }// id 
				);
		已安装游戏Adapter.fragment = BoxMygame.this;
		已安装游戏Adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// The progress bar is hidden when there is no downloader or when the downloaded
				// length equals the total. Returning true stops SimpleAdapter's default binding
				// for that view.
				if(view instanceof ProgressBar){
					ProgressBar 进度条 = (ProgressBar)view;
					GameDownloader 下载器 = (GameDownloader) data;
					if(data == null || 下载器.文件总长度 == 下载器.已下载长度){
						进度条.setVisibility(View.GONE);
					}else{
						进度条.setVisibility(View.VISIBLE);
						进度条.setMax(下载器.文件总长度);
						进度条.setProgress(下载器.已下载长度);
					}
					return true;
				}else if (view.getId() == R.id.game_icon)
				{
					if(data != null){
						ImageView iv = (ImageView)view;
						if(data instanceof Bitmap)
							iv.setImageBitmap((Bitmap)data);
						else if(data instanceof Integer)
							iv.setImageResource((Integer)data);
					}
					return true;
				}
				// Returning false lets SimpleAdapter bind the text views itself.
				return false;
			}});
		已安装游戏列表.setAdapter(已安装游戏Adapter);
		已安装游戏列表.setOnItemClickListener(this);
		已安装游戏列表.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Message 1 carries no object, so the handler only relayouts the grid and redraws
				// it with the delete flag set.
				已安装游戏Adapter.是否显示删除按钮 = true;
				handler.sendEmptyMessage(1);
				return true;
			}});
		MyHorizontalScrollView 横向滚动控件 = (MyHorizontalScrollView)v.findViewById(R.id.horizontalScrollView01);
		横向滚动控件.fragment = BoxMygame.this;


		// The static flag limits the prompt to once per process. "下次再说" has no listener and only
		// closes the dialog, while "升级" runs the `升级` listener.
		if(BoxStartupActivity.版本更新信息 != null && 是否提示过更新apk == false){
			PackageManager packageManager = getActivity().getPackageManager();
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
				String 当前版本号 = packInfo.versionName;
				Log.i("提示版本更新","当前版本号=" + 当前版本号 + ",新版本="+BoxStartupActivity.版本更新信息.get("版本号"));
				if(!当前版本号.equals(BoxStartupActivity.版本更新信息.get("版本号"))){
					是否提示过更新apk = true;
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
					dlgAlert.setTitle("版本升级");
					dlgAlert.setMessage("确认升级版本?");
					dlgAlert.setPositiveButton("下次再说", null);
					dlgAlert.setNegativeButton("升级", 升级);
					dlgAlert.setCancelable(false);
					dlgAlert.create().show();
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The icon thread starts before the handler is registered for download events. Both post
		// to `handler` on the main thread.
		new Thread(runnable).start();
		GameDownloadManager.添加handler(handler);
		return v;
	}
	
	public void 计算横向滚动列表长度(){
		// One column per entry, with the grid as wide as all of them: 5 entries give 5 × 150 = 750
		// dip.
		已安装游戏列表.setNumColumns(我的游戏数据列表.size());

		int columnWidth = 150;
		已安装游戏列表.setColumnWidth(Util.dip2px(v.getContext(), columnWidth));
		ViewGroup.LayoutParams layout = 已安装游戏列表.getLayoutParams();  
		layout.width = Util.dip2px(v.getContext(), 我的游戏数据列表.size() * columnWidth);
		已安装游戏列表.setLayoutParams(layout); 
	}

	public void 计算游戏列表下方的滚动提示位置(){
		// The width is 0 before layout, and returning early avoids dividing by it.
		if(已安装游戏列表.getWidth() == 0 ){
			return;
		}
		// Thumb length out of 8 hint slots, clamped to 1..8: a 1080 px screen on a 2700 px grid
		// gives ceil(3.2) = 4.
		int 滚动条宽度 = (int)Math.ceil(BoxMainActivity.屏幕宽度 * 8.0 / 已安装游戏列表.getWidth());
		if(滚动条宽度 < 1)
			滚动条宽度 = 1;
		if(滚动条宽度 > 8)
			滚动条宽度 = 8;
		// The integer division happens before ceil: scrollX 810 gives 810*8/(2700-1080) = 4.
		// Clamping to 8 minus the thumb keeps it inside, so slots 4 to 7 are lit.
		int x = (int)Math.ceil(v.findViewById(R.id.horizontalScrollView01).getScrollX() * 8 / (已安装游戏列表.getWidth() - BoxMainActivity.屏幕宽度));
		if(x > 8)
			x = 8;
		if(x > 8 - 滚动条宽度)
			x = 8 - 滚动条宽度;
		ViewGroup vg=(ViewGroup)v.findViewById(R.id.layout_scrollhint);
		for(int i = 0; i < vg.getChildCount() ; i++){
			// This local `v` shadows the fragment's root view field within the loop.
			View v = vg.getChildAt(i);
			if(v instanceof ImageView){
				if(i >= x && i < x + 滚动条宽度)
					((ImageView)v).setImageResource(R.drawable.box_mygame_scrollhint);
				else
					((ImageView)v).setImageResource(R.drawable.box_mygame_scrollhint_bg);
			}
		}
	}

	public void 隐藏删除游戏按钮(){
		MyAdapter 已安装游戏Adapter = (MyAdapter)已安装游戏列表.getAdapter();
		// A refresh is sent only when the flag was actually on, so repeated calls cost nothing.
		if(已安装游戏Adapter.是否显示删除按钮){
			已安装游戏Adapter.是否显示删除按钮 = false;
			handler.sendEmptyMessage(1);
		}
	}

	AlertDialog 下载界面;
	DialogInterface.OnClickListener 升级 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Shows a non-cancelable dialog holding the apk_download layout. `下载进度view` is
			// assigned before the thread starts, so `下载handler` can always find the progress bar.
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setCancelable(false);
			下载界面=dlgAlert.create();
			下载界面.show();
			下载进度view = getActivity().getLayoutInflater().inflate(R.layout.apk_download, null);
			下载界面.getWindow().setContentView(下载进度view);
			new Thread(下载apk任务).start();
		}
	};

	static boolean 是否提示过更新apk = false;
	int 已下载长度;
	int 总长度;
	View 下载进度view;
	String apk文件名称 = "OldDogs.apk";
	Runnable 下载apk任务 = new Runnable(){

		@Override
		public void run() {
			// Writes to the name plus ".dl" and renames it only after the whole stream is read, so
			// the final file name appears only on success. Messages: 0 sets the maximum, 1 reports
			// each chunk of up to 4 KB, 2 reports completion and 3 reports failure.
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				String 保存目录 = FileAndDirectory.获取apk安装目录();
				URL url =new URL((String)BoxStartupActivity.版本更新信息.get("下载地址"));  
				URLConnection connection  = url.openConnection();
				// 连接和读取都有超时: 网络停住时下载失败, 不会一直等
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if(connection.getReadTimeout() == 5) {
					Log.i("游戏下载器", "当前网络有问题");
					throw new Exception("无法连接到服务器");
				}
				inputStream = connection.getInputStream();
				// getContentLength returns -1 when the server sends no length, and that value
				// becomes the bar's maximum.
				总长度 = connection.getContentLength();
				下载handler.sendEmptyMessage(0);
				File 保存目录文件 = new File(保存目录);
				if(保存目录文件.exists() == false) {
					保存目录文件.mkdirs();
				}
				String savePathString = 保存目录 +  File.separator + apk文件名称 + ".dl";
				File file = new File(savePathString);
				// Any leftover partial file from an earlier attempt is removed before writing
				// starts.
				if(file.exists()) {
					file.delete();
				}

				file.createNewFile();
				outputStream = new FileOutputStream(file);

				byte[] 缓存 = new byte[1024 * 4];
				// read returns -1 at end of stream, which ends the loop.
				for(int c; (c = inputStream.read(缓存)) > 0; ){
					outputStream.write(缓存, 0, c);
					已下载长度 += c;
					下载handler.sendEmptyMessage(1);
				}
				Log.i("已下载长度", ""+已下载长度);
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				file.renameTo(new File(保存目录 + File.separator + apk文件名称));
				下载handler.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
				下载handler.sendEmptyMessage(3);
			} finally {
				// 出错时也关闭文件和网络流
				try {
					if(outputStream != null) outputStream.close();
					if(inputStream != null) inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created on the main thread, so the UI updates here run there even though the download thread
	 * sends the messages.
	 */
	Handler 下载handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBar progressbar_下载进度条 = (ProgressBar)下载进度view.findViewById(R.id.progressbar_下载进度条);
			switch(msg.what){
			case 0:
				progressbar_下载进度条.setMax(总长度);
				break;
			case 1:
				progressbar_下载进度条.setProgress(已下载长度);
				break;
			case 2:
				// Hands the renamed APK to the system installer through an ACTION_VIEW intent with
				// the package-archive MIME type.
				Intent i = new Intent(Intent.ACTION_VIEW);
				File f = new File(FileAndDirectory.获取apk安装目录() + File.separator + apk文件名称);
				i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				startActivity(i);
				下载界面.cancel();
				break;
			case 3:
				new ToastUtil(getActivity()).Toast提示("下载apk失败");
				下载界面.cancel();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is read from the hidden game_id text view that the adapter bound from "游戏id".
		String 游戏id = "" + ((TextView)view.findViewById(R.id.game_id)).getText();
		if("-1".equals(游戏id)){
			Intent intent = new Intent(getActivity(), NesEmulatorActivity.class);
			Bundle 参数 = new Bundle();
			intent.putExtras(参数);
			getActivity().startActivity(intent);
		}else{
			Bundle 参数 = new Bundle();
			参数.putString("游戏id", 游戏id);
			BoxMainActivity.mainActivity.显示标签页(BoxGameDetail.class, 参数);
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAdapter adapter = 已安装游戏列表.getAdapter();
			// Download messages carry a GameDownloader in obj. The game is matched by comparing
			// ids as strings, and msg.what is 0 for start, 1 for progress and 2 for done.
			if(msg.obj instanceof GameDownloader && adapter != null){
				GameDownloader 下载器 = (GameDownloader) msg.obj; 
				for(int i = 0; i < adapter.getCount(); i++){
					Map<String,Object> map = (Map<String,Object>)adapter.getItem(i);
					if(下载器.游戏id.equals(map.get("游戏id").toString())){
						switch(msg.what){
						case 0://开始下载
							map.put("安装状态", "(下载中)");
							break;
						case 1://下载中
							map.put("安装状态", "(下载中)");
							map.put("下载进度", 下载器);
							break;
						case 2://下载完成
							map.put("安装状态", "");
							map.remove("下载进度");
							map.put("图标背景", R.drawable.boxmain_gamemc);
							// On completion the shown icon becomes whatever "彩色图标" holds in the
							// map.
							map.put("显示图标", map.get("彩色图标"));
							break;
						}
						break;
					}
				}
			}else if(msg.obj == 我的游戏数据列表){
				已安装游戏列表.setAdapter(已安装游戏Adapter);
			}
			// Every message, including a long press, relayouts the grid, notifies the adapter and
			// moves the scroll hint.
			if(adapter != null) {
				计算横向滚动列表长度();
				((SimpleAdapter)adapter).notifyDataSetChanged();
				计算游戏列表下方的滚动提示位置();
			}
		}
	};

	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			// Icons are built off the main thread, and then the same list is posted so the handler
			// can match it by reference.
			GameDatabase.生成游戏图标(我的游戏数据列表);
			Message msg = handler.obtainMessage();
			msg.obj = 我的游戏数据列表;
			handler.sendMessage(msg);
		}};

}
