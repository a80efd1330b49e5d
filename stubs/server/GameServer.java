/*
 * 替身: 游戏盒子的服务器(配置、游戏列表、详情、图标、rom、存档、版本文件和上报地址)。
 * 一个普通的HTTP服务: 按路径送出 data 目录里的文件, 目录地址送出该目录的 list.xml;
 * xml/html 文件里的 {host} 换成本服务的地址; POST 上报打印出来并记下。
 * 单独运行: java stubs/server/GameServer.java [端口] [data目录]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {
	public static final String 列表文件 = "list.xml";

	private final HttpServer 服务;
	private final File 数据目录;
	/** 收到的上报内容, 按到达顺序 */
	public final List<String> 上报记录 = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(int 端口, File 数据目录) throws IOException {
		this.数据目录 = 数据目录.getCanonicalFile();
		服务 = HttpServer.create(new InetSocketAddress("127.0.0.1", 端口), 0);
		服务.createContext("/", this::处理);
		服务.start();
	}

	/** 本服务的地址, 如 http://127.0.0.1:8090 */
	public String 地址() {
		return "http://127.0.0.1:" + 服务.getAddress().getPort();
	}

	public void 停止() {
		服务.stop(0);
	}

	private void 处理(HttpExchange 请求) throws IOException {
		try {
			if ("POST".equals(请求.getRequestMethod())) {
				String 内容 = new String(请求.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("上报 " + 请求.getRequestURI().getPath() + ": " + 内容);
				上报记录.add(内容);
				回答(请求, 200, "ok".getBytes(StandardCharsets.UTF_8));
				return;
			}
			File 文件 = new File(数据目录, 请求.getRequestURI().getPath()).getCanonicalFile();
			if (文件.isDirectory())
				文件 = new File(文件, 列表文件);
			if (!文件.toPath().startsWith(数据目录.toPath()) || !文件.isFile()) {
				回答(请求, 404, new byte[0]);
				return;
			}
			byte[] 数据 = Files.readAllBytes(文件.toPath());
			String 名称 = 文件.getName();
			if (名称.endsWith(".xml") || 名称.endsWith(".html"))
				数据 = new String(数据, StandardCharsets.UTF_8).replace("{host}", 地址()).getBytes(StandardCharsets.UTF_8);
			回答(请求, 200, 数据);
		} finally {
			请求.close();
		}
	}

	private static void 回答(HttpExchange 请求, int 状态, byte[] 数据) throws IOException {
		请求.sendResponseHeaders(状态, 数据.length == 0 ? -1 : 数据.length);
		if (数据.length > 0) {
			try (OutputStream 输出 = 请求.getResponseBody()) {
				输出.write(数据);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int 端口 = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File 目录 = new File(args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println("游戏服务器替身: " + new GameServer(端口, 目录).地址());
	}
}
