/*
 * Starts the app to the main screen the way a user would, waits a fixed three seconds, and draws
 * the window's decor view into a bitmap. If a dialog is showing, it is drawn centred on top. The
 * visible text is printed and the image is saved as a PNG.
 */
package com.telrazo.gamebox;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * README 里的启动: 像用户那样打开应用, 到首页后打印屏幕上的文字并存一张 target/screen.png。
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void 启动() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		// 让首页的后台读取(推荐游戏、图标)跑完
		long 截止 = System.currentTimeMillis() + 3000;
		// The condition turns true once the three seconds have passed, which is inside the
		// five-second limit passed to 等待.
		HostSetup.等待(() -> System.currentTimeMillis() > 截止, 5000);
		View 屏幕 = 首页.getWindow().getDecorView();
		Bitmap 图片 = Bitmap.createBitmap(屏幕.getWidth(), 屏幕.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas 画布 = new Canvas(图片);
		屏幕.draw(画布);
		System.out.println("==== 屏幕上的文字 ====");
		打印文字(屏幕);
		Dialog 对话框 = ShadowDialog.getLatestDialog();
		if (对话框 != null && 对话框.isShowing()) {
			View 窗口 = 对话框.getWindow().getDecorView();
			// This shift centres the dialog: on a screen 800 wide, a dialog 600 wide is drawn 100
			// px in from the left.
			画布.translate((屏幕.getWidth() - 窗口.getWidth()) / 2f, (屏幕.getHeight() - 窗口.getHeight()) / 2f);
			窗口.draw(画布);
			System.out.println("---- 对话框 ----");
			打印文字(窗口);
		}
		// The path is relative to the working directory, so the target directory has to exist
		// already.
		try (FileOutputStream 输出 = new FileOutputStream("target/screen.png")) {
			图片.compress(Bitmap.CompressFormat.PNG, 100, 输出);
		}
		System.out.println("截图: target/screen.png");
	}

	/**
	 * The walk skips any subtree that is not shown and prints only TextViews with text. Buttons
	 * are TextViews too, so their labels are printed.
	 */
	private static void 打印文字(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				打印文字(((ViewGroup) v).getChildAt(i));
	}
}
