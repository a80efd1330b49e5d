/*
 * Collects stateless static helpers: density-based dp and px conversion, reflective field access,
 * blocking HTTP GET and POST returning the body as one string, bitmap download and processing,
 * date formatting in a fixed time zone, and a network availability check. Nothing is cached
 * between calls, and each network method opens and disconnects its own connection.
 */
package com.telrazo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 11dp at density 1.5
		// is 16.5, plus 0.5 gives 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25px at density 1.5 is about 16.67, plus 0.5 truncates to
		// 17dp.
		return (int) (pxValue / scale + 0.5f);
	}
	public static Object reflectGetFieldValue(Object o,String fieldName) throws Exception{
		// Searches only fields declared by the runtime class, not inherited ones, logging each
		// name checked; setAccessible lets private fields be read, and a miss throws.
		Field[] fds = o.getClass().getDeclaredFields() ;
		for (Field fd : fds) {
			Log.i("value",fd.getName()) ;
			if(fd.getName().equals(fieldName)){
				fd.setAccessible(true);
				return fd.get(o) ;
			}
		}
		throw new Exception("Not find field : "+fieldName+" from class "+o.getClass().getName()) ;
	}
	public static void printFieldNames(Object o,String fieldName){
		Log.i("value",o.getClass().getName()) ;
		Field[] fds = o.getClass().getDeclaredFields() ;
		for (Field field : fds) {
			Log.i("value",field.getName()) ;
		}
	}
	/**
	 * 向服务器发送get请求
	 * @param urlString
	 * @param 字符编码 如utf8
	 * @return 响应内容(去掉换行)
	 * @throws Exception
	 */
	public static String sendHttpRequestByGet(String urlString, String 字符编码) throws Exception {
		URL url;
		url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(10000);
		urlConn.setRequestMethod("GET");
		try {
			// An HTTP error status makes getInputStream throw, which reaches the caller after the
			// finally disconnects.
			InputStream in = urlConn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in, 字符编码));
			StringBuffer tempStrBuff = new StringBuffer();
			String tempStr ;
			// readLine drops line terminators, so lines are joined with no separator: a two-line
			// body a and b comes back as ab.
			while ((tempStr = rd.readLine()) != null) {
				tempStrBuff.append(tempStr);
			}
			rd.close();
			return tempStrBuff.toString();
		} finally {
			// 读取出错时也断开连接
			urlConn.disconnect();
		}
	}
	/**
	 * 向服务器发送post请求
	 * @param urlString
	 * @param postString 以utf-8编码发送的请求内容
	 * @return 响应内容(去掉换行)
	 * @throws Exception
	 */
	public static String sendHttpRequestByPost(String urlString, String postString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(10000);
		urlConn.setRequestMethod("POST");
		urlConn.setDoOutput(true);
		// The whole body is written and closed before any response is read.
		OutputStream out = urlConn.getOutputStream();
		out.write(postString.getBytes("utf-8"));
		out.flush();
		out.close();
		try {
			InputStream in = urlConn.getInputStream();
			// Decoded with the platform default charset, unlike the GET variant, which takes the
			// charset as an argument.
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			StringBuffer tempStrBuff = new StringBuffer();
			String tempStr ;
			while ((tempStr = rd.readLine()) != null) {
				tempStrBuff.append(tempStr);
			}
			rd.close();
			return tempStrBuff.toString();
		} finally {
			urlConn.disconnect();
		}

	}
	public static Bitmap getBitmap(String imageUrl) {  
		Bitmap mBitmap = null ;
		try {  
			URL url = new URL(imageUrl);  
			// 建立连接     
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();     
			try {
				InputStream is = conn.getInputStream(); //获得图片的数据流    

				// Returns null when the URL is malformed, the connection fails or the data cannot
				// be decoded as an image, so callers must check.
				mBitmap = BitmapFactory.decodeStream(is); 
				is.close();
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		return mBitmap ;  
	}   
	public static Bitmap 彩色图片转为黑白图片(Bitmap bmpOriginal){
		int height = bmpOriginal.getHeight() ;
		int width = bmpOriginal.getWidth() ;
		// The copy is the same size but ARGB_4444, keeping 4 bits per channel; saturation 0 maps
		// every pixel to gray and the source bitmap is left unchanged.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale ;
	}
	public static String getStringFromTimeTickets(long tickets,String format) {  
		Date d = new Date();  
		// tickets is milliseconds since the epoch.
		d.setTime(tickets);  
		return formatDate(d, format);
	}  
	public static String formatDate(Date d,String format){
		String retVal = "";  
		// format must be a valid pattern, because the constructor runs outside the try; only
		// failures while formatting fall back to an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat(format);  
		TimeZone t = TimeZone.getTimeZone("Asia/Shanghai");//设置成中国的时间
		sdf.setTimeZone(t);
		try {  
			retVal = sdf.format(d);   
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return retVal;
	}
public static Bitmap getScreenshot(ByteBuffer screenBuffer , int width, int height)   
{   
	Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);   
	Canvas canvas = new Canvas(bitmap);   
	// rewind makes the copy start from position 0; the buffer must hold RGB_565 data at 2 bytes a
	// pixel, so 256 by 224 needs 114688 bytes.
	screenBuffer.rewind();   
	bitmap.copyPixelsFromBuffer(screenBuffer);   
	canvas.drawBitmap(bitmap, 0, 0, null);   
	return bitmap;   
}  
	public static boolean 判断网络是否可用(Context context){
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		boolean netState = false ;
		// True only when an active network exists and reports itself available; a null active
		// network counts as no connection.
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			netState = true ;
		}else{
			Log.i("网络链接状态", "没有网络链接")  ;
		}
		return netState ;
	}

}
