/*
 * Builds and creates LogService under Robolectric, where logcat cannot be started, and checks that
 * log/gamebox.log in the shared SD card directory begins with the 无法启动logcat: reason before the
 * service is destroyed.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertTrue;

import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

	@Test
	public void 日志写进共享目录_没有logcat时写下原因() throws Exception {
		ServiceController<LogService> 服务 = Robolectric.buildService(LogService.class).create();
		File 日志 = new File(FileAndDirectory.获取SD卡共享文件目录(), "log/gamebox.log");
		// Polls until the file is non-empty, since the write may come after create() returns.
		HostSetup.等待(() -> 日志.length() > 0, 5000);
		assertTrue(new String(Files.readAllBytes(日志.toPath()), "utf-8").startsWith("无法启动logcat: "));
		服务.destroy();
	}
}
