/*
 * Drives the game download flow from the detail page against files served from stubs/server/data.
 * The cases are an arcade game that replaces a stale .dl file and also fetches a preset save, a
 * missing preset save that still installs, a server that accepts connections but never answers,
 * and a GBA game whose BIOS is already present. It also covers failures for a missing ROM and for
 * a file name that leads out of the FC directory. Tests that change a static UrlConfigManager
 * field restore it in finally, so the change does not leak into later tests.
 */
package com.telrazo.gamebox;

import static com.telrazo.gamebox.BoxGameDetailTest.文字;
import static com.telrazo.gamebox.BoxGameDetailTest.显示;
import static com.telrazo.gamebox.BoxMainActivityTest.当前页;
import static com.telrazo.gamebox.BoxMainActivityTest.格子;
import static com.telrazo.gamebox.BoxMainActivityTest.点格子;
import static com.telrazo.gamebox.BoxMainActivityTest.计数;
import static com.telrazo.gamebox.BoxMainActivityTest.返回;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.UrlConfigManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

	/**
	 * Reads what the server sends for 路径, so sizes and bytes can be compared with the downloaded
	 * files.
	 */
	static byte[] 服务器文件(String 路径) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data", 路径).toPath());
	}

	/**
	 * Clicks download and checks that the in-progress layout is shown before any waiting is done.
	 */
	static void 下载(BoxGameDetail 详情) {
		详情.v.findViewById(R.id.按钮_游戏下载).performClick();
		assertTrue(显示(详情, R.id.layout_下载中));
	}

	/** 仓库里选平台(两个游戏的列表), 点开游戏的详情页 */
	static BoxGameDetail 从仓库打开(BoxMainActivity 首页, int 平台, String 游戏id) throws Exception {
		// Waits for the 5-game list, switches platform, then waits for the 2-game list, so the tap
		// never lands on a stale list.
		BoxAllgame 仓库 = BoxAllgameTest.打开仓库(首页);
		BoxAllgameTest.等列表(仓库, 5);
		BoxAllgameTest.选(仓库, 平台);
		BoxAllgameTest.等列表(仓库, 2);
		点格子(仓库.仓库游戏列表, 游戏id);
		return (BoxGameDetail) 当前页(首页);
	}

	static void 等上报(String 内容) throws Exception {
		HostSetup.等待(() -> HostSetup.服务器.上报记录.stream().anyMatch(s -> s.startsWith(内容)), 10000);
	}

	@Test
	public void 下载街机游戏_经dl文件_带预设存档_标为已装_上报_详情和我的游戏显示已装() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameDetail 详情 = BoxGameDetailTest.打开详情(首页, "1004");
		File rom = new File(FileAndDirectory.获取街机游戏rom文件目录(), "raiden.zip");
		File 半截 = new File(rom.getPath() + ".dl");
		// A leftover partial file. The checks below show it is removed and the ROM ends up holding
		// exactly the server's bytes.
		Files.write(半截.toPath(), "上次没下完".getBytes());
		下载(详情);
		HostSetup.等待(() -> 显示(详情, R.id.layout_已安装), 10000);
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("已下载100%", 文字(详情, R.id.textview_下载进度));
		// 只量缺的文件: rom 和预设存档
		assertEquals(服务器文件("roms/raiden.zip").length + 服务器文件("sta/raiden/BeginOf1.sta").length,
				((ProgressBar) 详情.v.findViewById(R.id.progressBar_下载进度)).getMax());
		assertArrayEquals(服务器文件("roms/raiden.zip"), Files.readAllBytes(rom.toPath()));
		assertFalse(半截.exists());
		assertArrayEquals(服务器文件("sta/raiden/BeginOf1.sta"),
				Files.readAllBytes(new File(FileAndDirectory.获取游戏档案文件目录(), "raiden/BeginOf1.sta").toPath()));
		assertEquals(1, 计数("select count(1) from games where 游戏id=1004 and 是否安装='1'"));
		等上报("mod=game_download_start&deviceid=null&gameid=1004");
		等上报("mod=game_download_success&deviceid=null&gameid=1004");
		BoxMygame 我的游戏 = BoxMygameTest.打开我的游戏(首页);
		assertFalse(BoxMygameTest.灰色(格子(我的游戏.已安装游戏列表, "1004")));
		assertEquals("", ((TextView) 格子(我的游戏.已安装游戏列表, "1004").findViewById(R.id.download_state)).getText().toString());
	}

	@Test
	public void 服务器上没有预设存档也装好() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		String 原url = UrlConfigManager.预设存档文件url;
		// An address that has no preset saves. The progress maximum then equals the ROM size
		// alone, and the game still counts as installed.
		UrlConfigManager.预设存档文件url = HostSetup.服务器.地址() + "/nosta/";
		try {
			BoxGameDetail 详情 = BoxGameDetailTest.打开详情(首页, "1004");
			下载(详情);
			HostSetup.等待(() -> 显示(详情, R.id.layout_已安装), 10000);
			assertEquals(服务器文件("roms/raiden.zip").length, ((ProgressBar) 详情.v.findViewById(R.id.progressBar_下载进度)).getMax());
			assertEquals(1, 计数("select count(1) from games where 游戏id=1004 and 是否安装='1'"));
		} finally {
			UrlConfigManager.预设存档文件url = 原url;
		}
	}

	@Test
	public void 网络停住时下载超时失败() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		String 原url = UrlConfigManager.rom文件url;
		// 接受连接但从不回答
		try (ServerSocket 不回答 = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
			UrlConfigManager.rom文件url = "http://127.0.0.1:" + 不回答.getLocalPort() + "/roms/";
			BoxGameDetail 详情 = BoxGameDetailTest.打开详情(首页, "1004");
			下载(详情);
			HostSetup.等待(() -> 显示(详情, R.id.layout_未安装), 20000);
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			UrlConfigManager.rom文件url = 原url;
		}
	}

	@Test
	public void GBA游戏只下载缺的文件_不取预设存档() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		File bios = new File(FileAndDirectory.获取GBA游戏rom文件目录(), "gba_bios.bin");
		bios.getParentFile().mkdirs();
		// A BIOS already on disk must keep its bytes and stay out of the progress total, which
		// equals the ROM size alone.
		Files.write(bios.toPath(), "本机的bios".getBytes());
		BoxGameDetail 详情 = 从仓库打开(首页, R.id.radiobutton_GBA, "300001");
		下载(详情);
		HostSetup.等待(() -> 显示(详情, R.id.layout_已安装), 10000);
		assertEquals(服务器文件("gbaroms/fireemblem.gba").length, ((ProgressBar) 详情.v.findViewById(R.id.progressBar_下载进度)).getMax());
		assertArrayEquals("本机的bios".getBytes(), Files.readAllBytes(bios.toPath()));
		assertTrue(new File(FileAndDirectory.获取GBA游戏rom文件目录(), "fireemblem.gba").exists());
		// No preset-save directory is made for a GBA game.
		assertFalse(new File(FileAndDirectory.获取游戏档案文件目录(), "fireemblem").exists());
	}

	@Test
	public void 下载失败显示未安装_文件名出目录也算失败() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		String 原url = UrlConfigManager.fc推荐游戏url;
		UrlConfigManager.fc推荐游戏url = HostSetup.服务器.地址() + "/lanmu/bad/";
		try {
			// 服务器上没有这个rom
			BoxGameDetail 详情 = 从仓库打开(首页, R.id.radiobutton_FC, "200090");
			下载(详情);
			等上报("mod=game_download_failed&deviceid=null&gameid=200090");
			HostSetup.等待(() -> 显示(详情, R.id.layout_未安装), 5000);
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			assertFalse(显示(详情, R.id.layout_下载中));
			// 全部rom文件是 ../roms/raiden.zip: 服务器送得出, 但会写到fc目录之外
			返回(首页);
			BoxAllgame 仓库2 = (BoxAllgame) 当前页(首页);
			HostSetup.等待(() -> 格子(仓库2.仓库游戏列表, "200091") != null, 5000);
			点格子(仓库2.仓库游戏列表, "200091");
			assertEquals(详情, 当前页(首页));
			下载(详情);
			等上报("mod=game_download_failed&deviceid=null&gameid=200091");
			HostSetup.等待(() -> 显示(详情, R.id.layout_未安装), 5000);
			// Nothing named raiden.zip appears in the arcade ROM directory, and neither game is
			// marked installed.
			assertFalse(new File(FileAndDirectory.获取街机游戏rom文件目录(), "raiden.zip").exists());
			assertEquals(0, 计数("select count(1) from games where 游戏id in (200090, 200091) and 是否安装='1'"));
		} finally {
			UrlConfigManager.fc推荐游戏url = 原url;
		}
	}
}
