/*
 * Shows the hosts for the game picked on the detail page and lets the user join one or create one.
 * onCreateView takes the game map from the BoxGameDetail fragment, fills the header, registers
 * with NetworkUiBridge and builds the list. Network updates call 请求刷新主机列表, which posts a message
 * so MessageHandler rebuilds the rows on the main thread. Creating a host follows the checked
 * radio button: the hotspot path runs in an AsyncTask and returns to the UI thread for 创建主机, while
 * the current-wifi path first checks for a usable connection. 创建主机 starts the server, hands the QR
 * string to BoxGameReady through its static 参数 bundle and switches tabs.
 */
package com.telrazo.gamebox;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrazo.common.BusinessConstants;
import com.telrazo.common.ToastUtil;
import com.telrazo.qrcode.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxGameHostlist extends Fragment implements android.view.View.OnClickListener,HostListUpdateListener,AdapterView.OnItemClickListener {
	View v;
	Button 按钮_二维码扫描;
	/**
	 * Built in onCreateView, which runs on the main thread, so messages sent to it from any thread
	 * are handled there.
	 */
	MessageHandler messageHandler;
	ToastUtil toastUtil;
	/**
	 * The detail page's game, taken in onCreateView. Its "显示图标", "中文名称" and "英文名称" entries fill
	 * the header, and the whole map goes to startServer.
	 */
	private Map<String,Object> 游戏数据;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.v=inflater.inflate(R.layout.box_game_hostlist, container, false);
		// The cast assumes the fragment registered for BoxGameDetail is a BoxGameDetail whose 游戏数据
		// is already set.
		游戏数据=((BoxGameDetail)BoxMainActivity.mainActivity.获取fragment(BoxGameDetail.class)).游戏数据;
		messageHandler=new MessageHandler();
		messageHandler.ui=this;
		toastUtil=new ToastUtil(getActivity());
		// After this, network updates arrive through 请求刷新主机列表, until onDestroyView.
		NetworkUiBridge.添加主机监听器(this);
		ImageView 游戏图标=(ImageView)v.findViewById(R.id.图片_游戏图标);
		游戏图标.setImageBitmap((Bitmap)游戏数据.get("显示图标"));
		TextView 游戏名称=(TextView)v.findViewById(R.id.文本_游戏名称);
		游戏名称.setText(游戏数据.get("中文名称").toString());
		TextView 英文名称=(TextView)v.findViewById(R.id.文本_游戏英文名);
		英文名称.setText(游戏数据.get("英文名称").toString());
		按钮_二维码扫描=(Button)v.findViewById(R.id.按钮_二维码扫描);
		按钮_二维码扫描.setOnClickListener(this);
		创建游戏按钮=(Button)v.findViewById(R.id.按钮_创建主机);
		创建游戏按钮.setOnClickListener(this);
		ListView list = (ListView)v.findViewById(R.id.ListView01);
        // SimpleAdapter keeps this list instance, so 刷新主机列表 must clear and refill it rather than
        // replace it; the from-keys map to the view ids by position.
        listItem = new ArrayList<HashMap<String, Object>>();
        listItemAdapter = new SimpleAdapter(v.getContext(), listItem, R.layout.box_hostlist_item,
				new String[]{"游戏图标","主机名称","主机标识","游戏名称","游戏英文名","当前人数"},
				new int[] { R.id.图片_游戏图标,R.id.文本_主机名称, R.id.文本_主机标识,R.id.文本_游戏名称,R.id.文本_游戏英文名,R.id.文本_当前人数 });
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(this);
        // First fill, so that hosts already known show before any update callback arrives.
        刷新主机列表();
		return v;
    }
	
	int 是否选择热点主机=-1;
	private Button 创建游戏按钮;
	// which: -1 自建热点创建主机, -2 在当前wifi下创建主机
	private void 创建游戏(int which){
		// Any other value of which does nothing.
		if(which==BusinessConstants.建主模式_自建热点){
			// The hotspot steps are blocking, so they run off the UI thread.
			AsyncTask<Void, Void, Void> 异步任务=new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					同步_开启热点并创建主机();
					return null;
				}
			};
			异步任务.execute();
		}else if(which==BusinessConstants.建主模式_当前wifi){
			boolean 是否有可用的wifi连接=BoxNetwork.是否有一个可用的wifi连接();
			if(!是否有可用的wifi连接){
				toastUtil.确定提示("error", "无法创建当前局域网主机:\n" + BoxNetwork.获取网络状态描述());
				return;
			}else{
				创建主机();
			}
		}
	}
	private void 同步_开启热点并创建主机(){
		try {
			// When wifi is on, the client is stopped, wifi is closed synchronously and the client
			// is restarted, all before the hotspot is opened.
			if(BoxNetwork.是否开启wifi功能()){
				toastUtil.Toast提示("为了开启热点，正在关闭Wifi...");
				BoxNetwork.nstopClient();
				BoxNetwork.同步_关闭Wifi();
				BoxNetwork.startClient();
			}
			toastUtil.Toast提示("开启热点并创建主机...");
			BoxNetwork.同步_开启热点();
			toastUtil.取消Toast提示();
		} catch (Exception e) {
			Log.e("同步_开启热点并创建主机", "" + e.getMessage());
			toastUtil.Toast闪现("开启热点并创建主机error:\n" + e.getMessage());
			return;
		}
		// 界面要在UI线程上换; 建主模式_当前wifi 的路径本来就在UI线程上
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				创建主机();
			}
		});
	}
	
	private void 创建主机(){
		// A false result shows a toast and stops before the tab switch.
		if(!BoxNetwork.startServer(游戏数据)){
			toastUtil.Toast闪现("启动主机失败");
			return;
		}
		String 主机描述协议=BoxNetwork.获取本机网络协议描述串();
		if(主机描述协议==null){
			toastUtil.Toast提示("无法获得主机二维码描述");
			// 主机已经开了: 进大厅, 只是没有二维码
			主机描述协议="";
		}
		Bundle 参数=new Bundle();
		参数.putString("主机二维码", 主机描述协议);
		// BoxGameReady reads this static bundle in onCreateView on the server path, so it must be
		// set before the tab is shown.
		BoxGameReady.参数=参数;
		BoxMainActivity.mainActivity.显示标签页(BoxGameReady.class);
	}

	@Override
	public void onDestroyView() {
		// 界面再建时onCreateView会再登记
		NetworkUiBridge.删除主机监听器(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if(v==this.创建游戏按钮){
			RadioButton 单选按钮_当前wifi=(RadioButton)this.v.findViewById(R.id.单选按钮_当前wifi);
			// The wifi button is checked first; if neither button is checked, nothing happens.
			if(单选按钮_当前wifi.isChecked()){
				创建游戏(BusinessConstants.建主模式_当前wifi);
				return;
			}
			RadioButton 单选按钮_自建热点=(RadioButton)this.v.findViewById(R.id.单选按钮_自建热点);
			if(单选按钮_自建热点.isChecked()){
				创建游戏(BusinessConstants.建主模式_自建热点);
				return;
			}
		}else if(v==this.按钮_二维码扫描){
        	Intent openCameraIntent = new Intent(this.v.getContext(), CaptureActivity.class);
        	// Request code 0; the result goes to the activity's onActivityResult.
        	getActivity().startActivityForResult(openCameraIntent, 0);
        }
	}
	
	@Override
	public void 请求刷新主机列表(){
		// Posting the message means the caller's thread does not matter: the rebuild runs on
		// messageHandler's thread, where the adapter can be touched.
		Message 消息=Message.obtain();
		消息.obj="刷新主机列表";
		messageHandler.sendMessage(消息);
	}

	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	private void 刷新主机列表() {
		listItem.clear();
		List<HostInfo> 主机列表=NetworkUiBridge.获取主机列表();
		for(int i=0;i<主机列表.size();i++){
			HostInfo 主机=主机列表.get(i);
			// A host whose game lookup throws, or returns null and so throws on get, is skipped,
			// so the list can be shorter than 主机列表.
			try {
				Map 游戏数据=GameDatabase.根据游戏名称查找已安装游戏信息(主机.游戏名称);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("游戏图标", 游戏数据.get("显示图标"));
				map.put("主机名称", 主机.主机名称 + " 的游戏");
				map.put("主机标识", 主机.主机标识);
				map.put("游戏名称", 主机.游戏名称);
				map.put("游戏英文名",游戏数据.get("英文名称"));
				// For example, 2 players out of a maximum of 4 shows "(2/4)".
				map.put("当前人数", "(" + 主机.当前玩家数量 + "/" + 主机.最大支持玩家数量 + ")");
				listItem.add(map);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
        listItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The host id is read back from the row's text view; parseInt throws if that text is not
		// an integer.
		TextView 文本_主机标识=(TextView)arg1.findViewById(R.id.文本_主机标识);
		int 主机标识=Integer.parseInt(文本_主机标识.getText() + "");
		BoxNetwork.加入主机(主机标识);
		BoxMainActivity.mainActivity.显示标签页(BoxGameReady.class);
	}
	
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler{
		public BoxGameHostlist ui;
		@Override
		public void handleMessage(Message 消息){
			// Only a message whose obj equals this string triggers a refresh.
			if("刷新主机列表".equals(消息.obj)){
				ui.刷新主机列表();
			}
		}
	}
}
