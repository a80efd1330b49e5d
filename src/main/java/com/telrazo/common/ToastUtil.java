/*
 * Shows alerts and toasts. A single Toast, created in the constructor and centred on screen, is
 * reused for every message. Each call posts a message to a new Handler on the main looper, so the
 * toast is changed only on the main thread, whichever thread the call comes from.
 */
package com.telrazo.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
	private Toast toast提示;
	Context context;
	public ToastUtil(Context context)
	{
		this.context=context;
		// The placeholder text is replaced before every show.
		toast提示=Toast.makeText(context, "...", Toast.LENGTH_SHORT);
		toast提示.setGravity(Gravity.CENTER,0,0);
	}

	public void 确定提示(String 标题,String 内容)
	{
		AlertDialog.Builder dlgAlert=new AlertDialog.Builder(context);
		dlgAlert.setTitle(标题);
		dlgAlert.setMessage(内容);
		dlgAlert.setPositiveButton("OK",null);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	public void Toast闪现(String 内容)
	{
		Looper mainLooper=Looper.getMainLooper();
		ToastHandler handler=new ToastHandler(mainLooper);
		Message m = handler.obtainMessage(0, 0, 0, 内容);
		handler.sendMessage(m);
	}
	@SuppressLint("ShowToast")
	public void Toast提示(String 内容)
	{
		Looper mainLooper=Looper.getMainLooper();
		ToastHandler handler=new ToastHandler(mainLooper);
		Message m = handler.obtainMessage(1, 0, 0, 内容);
		handler.sendMessage(m);
	}

	public void 取消Toast提示()
	{
		Looper mainLooper=Looper.getMainLooper();
		ToastHandler handler=new ToastHandler(mainLooper);
		// What 0 selects the cancel case, and obj is not read there.
		Message m = handler.obtainMessage(2, 0, 0, 0);
		handler.sendMessage(m);
	}

	// Shows or cancels the toast on the main thread
	class ToastHandler extends Handler
	{
		public ToastHandler(Looper mainLooper)
		{
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			// What 0 and 1 both set the text and show the same toast, so a new message replaces
			// the one on screen.
			switch(msg.what)
			{
			case 0:
				toast提示.setText(msg.obj.toString());
				toast提示.show();
				break;
			case 1:
				toast提示.setText(msg.obj.toString());
				toast提示.show();
				break;
			case 2:
				toast提示.cancel();
				break;
			default:
				break;
			}
		}

	}
}
