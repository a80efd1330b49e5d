/*
 * A plainer host list: while its view exists it stays registered with NetworkUiBridge, shows each
 * known host's name, and on a row tap joins that host. Network updates call 请求刷新主机列表, which posts
 * to MessageHandler so the rows are rebuilt on the handler's thread.
 */
package com.telrazo.gamebox;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telrazo.qrcode.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoxHostList extends Fragment implements android.view.View.OnClickListener,AdapterView.OnItemClickListener,HostListUpdateListener {
	View v;
	Button 按钮_二维码扫描;
	MessageHandler messageHandler;
	public BoxHostList(){
		// Created in the constructor, so the handler is bound to the looper of the thread that
		// constructs the fragment.
		messageHandler=new MessageHandler();
		messageHandler.ui=this;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.v=inflater.inflate(R.layout.box_hostlist, container, false);
		NetworkUiBridge.添加主机监听器(this);
		
		ListView list = (ListView)v.findViewById(R.id.ListView01);
        // The adapter keeps this list, so refreshes clear and refill it in place.
        listItem = new ArrayList<HashMap<String, Object>>();
        listItemAdapter = new SimpleAdapter(v.getContext(), listItem, R.layout.box_hostlist_item,
				new String[]{"nick_name","game_name"},
				new int[] { R.id.nick_name,R.id.game_name});
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(this);
		
		按钮_二维码扫描=(Button)v.findViewById(R.id.按钮_二维码扫描);
		按钮_二维码扫描.setOnClickListener(this);
		刷新主机列表();
		return v;
    }

	@Override
	public void onDestroyView() {
		// 界面再建时onCreateView会再登记
		NetworkUiBridge.删除主机监听器(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if(按钮_二维码扫描==v){
        	Intent openCameraIntent = new Intent(this.v.getContext(), CaptureActivity.class);
        	getActivity().startActivityForResult(openCameraIntent, 0);
        }
	}
	
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	private void 刷新主机列表() {
		listItem.clear();
		List<HostInfo> 主机列表=NetworkUiBridge.获取主机列表();
		for(int i=0;i<主机列表.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Every row gets this same fixed game_name text.
			map.put("game_name", "雷电（1/2）");
			map.put("nick_name", 主机列表.get(i).主机名称);
			// hostSign is not bound to any view; onItemClick reads it back from the row's map.
			map.put("hostSign", 主机列表.get(i).主机标识);
			listItem.add(map);
		}
        listItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the row position, which matches the index in listItem because the adapter was
		// built from it.
		HashMap<String, Object> map=listItem.get(arg2);
		if(map.containsKey("hostSign")){
			int 主机标识=(Integer)map.get("hostSign");
			BoxNetwork.加入主机(主机标识);
			Intent intent = new Intent(v.getContext(), BoxGameReady.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void 请求刷新主机列表(){
		// The caller's thread does not matter; the rebuild runs when messageHandler handles the
		// message.
		Message 消息=Message.obtain();
		消息.obj="刷新主机列表";
		messageHandler.sendMessage(消息);
	}
	
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler{
		public BoxHostList ui;
		@Override
		public void handleMessage(Message 消息){
			if("刷新主机列表".equals(消息.obj)){
				ui.刷新主机列表();
			}
		}
	}
}
