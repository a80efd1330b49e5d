/*
 * Lobby for the current host: it shows the host's game and the joined players, and for the server
 * a QR code and a start button. onCreateView returns early when BoxNetwork has no current host.
 * Otherwise it registers this fragment with BoxNetwork and NetworkUiBridge and fills the header
 * and the player list, unregistering both again if the header lookup fails. Network code calls
 * 请求刷新玩家列表 and 启动游戏. Refreshes and the "mame" launch go through MessageHandler, while other game
 * types open WebBrowserActivity directly. 是否确认退出 asks before leaving; on confirm it unregisters
 * and stops the server or the client.
 */
package com.telrazo.gamebox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.telrazo.common.ToastUtil;
import com.telrazo.gamebox.arc.Arc;
import com.telrazo.gamebox.html5.GameWebView;
import com.telrazo.gamebox.html5.WebBrowserActivity;
import com.telrazo.qrcode.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxGameReady extends Fragment implements android.view.View.OnClickListener,AdapterView.OnItemClickListener,ExitConfirmListener{
	View v;
	ToastUtil toastUtil;
	private Button 开始游戏按钮;
	/**
	 * Set by BoxGameHostlist.创建主机 before the tab switch and read only on the server path; its
	 * "主机二维码" entry is "" when no description could be had.
	 */
	public static Bundle 参数;
	private MessageHandler messageHandler;
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	private ImageView qrImgImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.v=inflater.inflate(R.layout.box_game_ready, container, false);
		messageHandler=new MessageHandler();
		messageHandler.ui=this;
		toastUtil=new ToastUtil(getActivity());
		// On this return nothing is registered with BoxNetwork or NetworkUiBridge and the player
		// list is not built.
		if(BoxNetwork.获取当前主机信息()==null){
			toastUtil.Toast闪现("获取不到当前主机信息");
			return this.v;
		}
		BoxNetwork.setReadyUI(this);
		NetworkUiBridge.设置游戏准备界面(this);
		HostInfo 信息=BoxNetwork.获取当前主机信息();
		try {
			Map<String, Object> 游戏数据=GameDatabase.根据游戏名称查找已安装游戏信息(信息.游戏名称);
			ImageView 图片_游戏图标 = (ImageView)this.v.findViewById(R.id.图片_游戏图标);
			图片_游戏图标.setImageBitmap((Bitmap) 游戏数据.get("显示图标"));
			TextView 文本_主机名称=(TextView)this.v.findViewById(R.id.文本_主机名称);
			文本_主机名称.setText(信息.主机名称 + " 的游戏");
			TextView 文本_游戏名称=(TextView)this.v.findViewById(R.id.文本_游戏名称);
			文本_游戏名称.setText(信息.游戏名称);
			TextView 文本_游戏英文名=(TextView)this.v.findViewById(R.id.文本_游戏英文名);
			文本_游戏英文名.setText((String)游戏数据.get("英文名称"));
			TextView 文本_当前人数=(TextView)this.v.findViewById(R.id.文本_当前人数);
			文本_当前人数.setText("(" + 信息.当前玩家数量 + "/" + 信息.最大支持玩家数量 + ")");
		} catch (Exception e) {
			e.printStackTrace();
			// 页面没有建好: 不再接收网络回调
			BoxNetwork.setReadyUI(null);
			NetworkUiBridge.设置游戏准备界面(null);
			return this.v;
		}
		开始游戏按钮=(Button)this.v.findViewById(R.id.start_btn);
		// Only the server gets a click listener on the start button; a client sees only the
		// waiting background.
		if(BoxNetwork.isServer()){
			开始游戏按钮.setBackgroundResource(R.drawable.box_btn_singlestart);
			开始游戏按钮.setOnClickListener(this);
			String 主机二维码=参数.getString("主机二维码");
			创建主机二维码图像(主机二维码);
		}else{
			开始游戏按钮.setBackgroundResource(R.drawable.box_btn_wait_start);
		}
		ListView list = (ListView)this.v.findViewById(R.id.PlayerList);
        listItem = new ArrayList<HashMap<String, Object>>();
        listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.box_playerlist_item,
				new String[]{"nick_name"},
				new int[] { R.id.nick_name });
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(this);
        刷新玩家列表();
		return this.v;
    }

	private void 创建主机二维码图像(String 主机二维码) {
		// An empty string is the value 创建主机 stores when it has no description, and then no QR code
		// is drawn.
		if(主机二维码.length() ==0)
            return;
		qrImgImageView = (ImageView)this.v.findViewById(R.id.iv_qr_image);
		Bitmap qrCodeBitmap;
		// Gives the QR image an opaque white background.
		qrImgImageView.setBackgroundColor(0xffffffff);
        try {
            qrCodeBitmap = EncodingHandler.createQRCode(主机二维码, 350);   
            qrImgImageView.setImageBitmap(qrCodeBitmap);   
        } catch (WriterException e) {
        	Log.e("创建主机二维码图像", e.getMessage());
        	return;
        }
	}

	@Override
	public void onClick(View v) {
		if(v==this.开始游戏按钮){
			Log.i("开始游戏按钮", v+"");
			BoxNetwork.gameBegin();
		}
	}
	
	public void 启动游戏(HostInfo 当前主机信息,boolean isServer){
		// The type "mame" launches Arc through the handler; every other type goes to the html5
		// path.
		if(当前主机信息.游戏类型.equals("mame")){
			startArc();
		}else{
			startHtml5(当前主机信息, isServer);
		}
	}
	private void startArc(){
		// Sent through the handler so that Arc is started on the main thread.
		Message message = Message.obtain();
	    message.obj ="startArc";
	    messageHandler.sendMessage(message);
	}
	private void startHtml5(HostInfo 当前主机信息, boolean isServer){
		// With fewer than two rows in the player list, a toast is shown and nothing is launched.
		if(listItem.size()<2){
			Toast.makeText(getActivity(), "两个人才能开始游戏", Toast.LENGTH_SHORT).show();
			return;
		}
		
        Intent intent = new Intent(this.v.getContext(), WebBrowserActivity.class);
        String wifiip = BoxNetwork.getCurrentIP();
        // The server takes row 0's name and a client takes row 1's; for example, with players [A,
        // B] the server passes A and the client passes B.
        String userName=listItem.get(isServer?0:1).get("nick_name").toString();
        GameWebView.setGameParams(当前主机信息.游戏名称, wifiip, userName, isServer);
        startActivity(intent);
    }
	
	public void 请求刷新玩家列表(){
		Log.d("请求刷新玩家列表", "请求刷新玩家列表");
		Message 消息=Message.obtain();
		消息.obj="刷新玩家列表";
		if(messageHandler==null){
			Log.d("messageHandler", "messageHandler is null");
		}
		messageHandler.sendMessage(消息);
	}
	private void 刷新玩家列表() {
		// The same list instance the adapter holds, cleared and refilled in place.
		listItem.clear();
		List<PlayerInfo> 玩家列表=NetworkUiBridge.获取玩家列表();
		for(int i=0;i<玩家列表.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("nick_name", 玩家列表.get(i).玩家名称);
			listItem.add(map);
		}
        listItemAdapter.notifyDataSetChanged();
        HostInfo 信息=BoxNetwork.获取当前主机信息();
		TextView 文本_当前人数=(TextView)v.findViewById(R.id.文本_当前人数);
		// The count comes from the fresh list size; for example, 3 players with a maximum of 4
		// shows "(3/4)".
		文本_当前人数.setText("(" + 玩家列表.size() + "/" + 信息.最大支持玩家数量 + ")");
	}
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler{
		public BoxGameReady ui;
		@Override
		public void handleMessage(Message 消息){
			Log.d("handleMessage",""+消息.obj);
			if("刷新玩家列表".equals(消息.obj)){
				ui.刷新玩家列表();
			}else if("startArc".equals(消息.obj)){
				// v here is the enclosing fragment's view.
				Intent intent = new Intent(v.getContext(), Arc.class);
				Bundle 参数=new Bundle();
		   		参数.putString("游戏名称", BoxNetwork.获取当前主机信息().游戏名称);
		   		intent.putExtras(参数);
		   		startActivity(intent);
		   		// After Arc starts, the main activity goes back to the previous fragment.
		   		BoxMainActivity.mainActivity.返回上一个fragment();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.i("onItemClick", ""+arg0);
	}
	@Override
	public void 是否确认退出(final ExitCallback 回调对象){
		AlertDialog.Builder dlgAlert=new AlertDialog.Builder(getActivity());
	    dlgAlert.setMessage("确认退出主机?");
	    dlgAlert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 离开大厅: 不再刷新这个界面, 停止本机的主机或客户端
				NetworkUiBridge.设置游戏准备界面(null);
				if(BoxNetwork.isServer()) BoxNetwork.nstopServer(); else BoxNetwork.nstopClient();
				// With a null callback, confirming still unregisters and stops the network side.
				if(回调对象!=null){
					回调对象.确定回调();
				}
			}
	    });
	    dlgAlert.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(回调对象!=null){
					回调对象.取消回调();
				}
			}
	    });
	    dlgAlert.setCancelable(true);
	    dlgAlert.create().show();
	}
}
