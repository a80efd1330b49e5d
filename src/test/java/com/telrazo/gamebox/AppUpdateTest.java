/*
 * Robolectric tests for the update flow. The first test clicks upgrade in the version dialog,
 * follows the APK download to the install intent, checks the file and the progress bar, and then
 * checks the failure toast when the URL is unreachable. The second test checks the version label
 * on the info tab.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Test
	public void 我的游戏升级_下载apk到安装程序() throws Exception {
		// The flag is static and lives across tests, so it is reset here to make the update dialog
		// appear again.
		BoxMygame.是否提示过更新apk = false; // 前面的测试可能已提示过
		HostSetup.启动到首页();
		AlertDialog 对话框 = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本升级", shadowOf(对话框).getTitle());
		// In this dialog the negative button is the one that starts the upgrade download.
		对话框.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent[] 安装 = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so other started intents are
		// skipped while polling. The array carries the matching intent out of the lambda.
		HostSetup.等待(() -> (安装[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(安装[0].getAction()), 10000);
		File apk = new File(FileAndDirectory.获取apk安装目录(), "OldDogs.apk");
		assertEquals(Uri.fromFile(apk), 安装[0].getData());
		assertEquals("application/vnd.android.package-archive", 安装[0].getType());
		byte[] 内容 = Files.readAllBytes(new File("stubs/server/data/apk/OldDogs.apk").toPath());
		assertArrayEquals(内容, Files.readAllBytes(apk.toPath()));
		// No leftover .dl file is allowed once the download has finished.
		assertFalse(new File(apk.getPath() + ".dl").exists());
		ProgressBar 进度条 = ShadowDialog.getLatestDialog().findViewById(R.id.progressbar_下载进度条);
		// The progress bar counts bytes, so both its maximum and its final value equal the file
		// length.
		assertEquals(内容.length, 进度条.getMax());
		assertEquals(内容.length, 进度条.getProgress());

		// 再点升级, 下载地址不通
		Map 信息 = BoxStartupActivity.版本更新信息;
		// 版本更新信息 is a shared static map, so the original URL is kept and put back in finally for
		// later tests.
		Object 下载地址 = 信息.get("下载地址");
		信息.put("下载地址", HostSetup.服务器.地址() + "/apk/none.apk");
		try {
			对话框.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			HostSetup.等待(() -> "下载apk失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			信息.put("下载地址", 下载地址);
		}
	}

	@Test
	public void 版本信息标签页显示当前版本() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		((RadioButton) 首页.findViewById(R.id.单选按钮_版本信息)).performClick();
		HostSetup.等待(() -> 首页.getFragmentManager().findFragmentById(R.id.tabcontent) instanceof BoxInfo, 5000);
		TextView 文字 = (TextView) 首页.getFragmentManager().findFragmentById(R.id.tabcontent).getView();
		// The label text has to match the app's version exactly, including the full-width colon.
		assertEquals("当前版本：2.1.0", 文字.getText().toString());
	}
}
