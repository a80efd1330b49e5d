/*
 * Scans one QR code from the camera preview. The camera opens once the activity is resumed and the
 * surface exists, whichever comes second, and is released on pause. Each preview frame is decoded
 * in a background task unless one is already running, using the preview size read when the camera
 * opened. The first readable code is returned and ends the activity.
 */
package com.telrazo.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrazo.gamebox.R;

/**
 * 二维码扫描: 打开摄像头, 用zxing解码预览画面(NV21), 读到二维码就把文字放进 "result" 返回 RESULT_OK;
 * 取消按钮返回 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private Camera 摄像头;
	/**
	 * Preview size in pixels, read when the camera opens; every frame is decoded with it.
	 */
	private int 宽, 高;
	/**
	 * 有画面 follows the surface's life. 正在解码 is set in the frame callback and cleared in
	 * onPostExecute, so at most one frame is decoded at a time.
	 */
	private boolean 有画面, 正在解码;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// 画面建好后才能开始预览
		if (有画面)
			打开摄像头(holder);
		else
			holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (摄像头 != null) {
			// The callback is cleared first so that no frame arrives after release.
			摄像头.setPreviewCallback(null);
			摄像头.stopPreview();
			摄像头.release();
			摄像头 = null;
		}
	}

	private void 打开摄像头(SurfaceHolder holder) {
		try {
			// Camera.open opens the first back-facing camera and throws if the camera cannot be
			// opened, which leads to the catch below.
			摄像头 = Camera.open();
			摄像头.setPreviewDisplay(holder);
			Camera.Size 大小 = 摄像头.getParameters().getPreviewSize();
			宽 = 大小.width;
			高 = 大小.height;
			摄像头.setPreviewCallback(this);
			摄像头.startPreview();
		} catch (Exception e) {
			Log.e("打开摄像头", "" + e);
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] 画面, Camera camera) {
		// 上一帧还在解码时丢掉这一帧
		if (正在解码)
			return;
		正在解码 = true;
		new AsyncTask<byte[], Void, String>() {
			@Override
			protected String doInBackground(byte[]... 数据) {
				try {
					// The whole frame is used, with no crop or mirroring; the source reads the
					// first 宽*高 bytes, the NV21 luminance plane.
					PlanarYUVLuminanceSource 亮度 = new PlanarYUVLuminanceSource(数据[0], 宽, 高, 0, 0, 宽, 高, false);
					return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(亮度))).getText();
				} catch (Exception e) {
					return null; // 这一帧没有可读的二维码
				}
			}

			@Override
			protected void onPostExecute(String 文字) {
				正在解码 = false;
				// The isFinishing check keeps a late result, arriving after a cancel, from
				// replacing RESULT_CANCELED.
				if (文字 != null && !isFinishing()) {
					setResult(RESULT_OK, new Intent().putExtra("result", 文字));
					finish();
				}
			}
		}.execute(画面);
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a repeated callback opening the camera a second time.
		if (!有画面) {
			有画面 = true;
			打开摄像头(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for the surface to be created again.
		有画面 = false;
	}
}
