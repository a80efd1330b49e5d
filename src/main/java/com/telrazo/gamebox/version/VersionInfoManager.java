/*
 * Represents one file collection keyed by relative name. When constructed, it reads
 * version_agreement.xml into consistencyInfo and version_info.xml into currentVersionInfo.
 * higherVersionOverwriteSyncStrategy walks a provider set and copies entries into the caller's dir
 * through fileOverwrite, which also updates the caller's maps. It then rewrites the caller's
 * version_info.xml from currentVersionInfo. Both XML files share one format: file elements with
 * name, version and md5 attributes.
 */
package com.telrazo.gamebox.version;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 管理一个文件集合及其版本信息文件
 */
public class VersionInfoManager {

	/**
	 * 文件的根目录绝对路径<br>
	 * 例如SD卡上文件夹路径="/mnt/sdcard"<br>
	 * 既是目录路径也是文件名路径的起始部分
	 */
	private String dir;

	/** 文件描述集合<br> */
	private Map<String, ManagedFile> fileMap;

	/** 版本一致性信息 */
	private Map<String, VersionInfo> consistencyInfo;
	/** 当前文件版本信息 */
	private Map<String, VersionInfo> currentVersionInfo;

	/**
	 * Reading happens here, so a missing or unreadable version file aborts construction.
	 */
	protected VersionInfoManager(String dirAbsolutePath,
			Map<String, ManagedFile> fileDescs) throws Exception {
		this.dir = dirAbsolutePath;
		this.fileMap = fileDescs;
		readVersionFiles();
	}

	/** 读取版本信息文件 */
	private void readVersionFiles() throws Exception {
		// Only the two reserved names are parsed, and each map is created only when its file is
		// present, so a null map means the file was absent.
		for (String fileName : fileMap.keySet()) {
			if ("version_agreement.xml".equals(fileName)) {
				consistencyInfo = new TreeMap<String, VersionInfo>();
				parseVersionFile(fileMap.get(fileName).openInputStream(),
						consistencyInfo);
			} else if ("version_info.xml".equals(fileName)) {
				currentVersionInfo = new TreeMap<String, VersionInfo>();
				parseVersionFile(fileMap.get(fileName).openInputStream(),
						currentVersionInfo);
			}
		}

		// A non-empty set without an agreement file is rejected, while an empty set passes with
		// both maps left null.
		if (consistencyInfo == null) {
			if (fileMap.size() > 0)
				throw new Exception("丢失文件:" + "version_agreement.xml");
		} else {
			// Only an asset-backed set without version_info.xml gets current versions copied from
			// the agreement; a disk set without it keeps currentVersionInfo null.
			if (currentVersionInfo == null && dir == null){
				/* 程序内部资源分支 直接生成currentVersionInfo */
				currentVersionInfo = new TreeMap<String, VersionInfo>();
				for (String fileName : fileMap.keySet()) {
					if ("version_agreement.xml".equals(fileName)) {
						continue;
					}
					if("version_info.xml".equals(fileName)){
						continue;
					}
					// 程序内部资源的当前版本就是一致性信息里的版本
					VersionInfo vi = consistencyInfo.get(fileName);
					// Names missing from the agreement get no entry; cloning keeps the two maps
					// independent.
					if (vi != null)
						currentVersionInfo.put(fileName, vi.clone());
				}
			}
		}
	}

	/** 检查每个文件是否都有版本一致性信息和版本信息 */
	private void checkFilesComplete() throws Exception {
		for (String fileName : fileMap.keySet()) {
			if ("version_agreement.xml".equals(fileName)) {
				continue;
			}
			if ("version_info.xml".equals(fileName)) {
				continue;
			}
			if (consistencyInfo.containsKey(fileName)) {
				if (consistencyInfo.get(fileName) == null) {
					throw new Exception("没有找到文件:" + fileName + "的版本一致性信息");
				}
			} else {
				throw new Exception("没有找到文件:" + fileName + "的版本一致性信息");
			}

			if (currentVersionInfo.containsKey(fileName)) {
				if (currentVersionInfo.get(fileName) == null) {
					throw new Exception("没有找到文件:" + fileName + "的当前版本信息");
				}
			} else {
				throw new Exception("没有找到文件:" + fileName + "的当前版本信息");
			}
		}
	}

	/**
	 * Every file start tag adds an entry keyed by its name attribute, whatever its parent element;
	 * other tags are skipped, and missing attributes become null. The stream is closed even when
	 * parsing throws.
	 */
	private static void parseVersionFile(InputStream versionFile,
			Map<String, VersionInfo> infoMap) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(versionFile, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTagName = parser.getName();
					if (startTagName.equals("file")) {
						VersionInfo vi = new VersionInfo();
						String entryName = parser.getAttributeValue(null, "name");
						vi.version = parser.getAttributeValue(null, "version");
						vi.md5 = parser.getAttributeValue(null, "md5");
						// A repeated name keeps the last element's values.
						infoMap.put(entryName, vi);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} finally {
			versionFile.close();
		}
	}

	/** 为当前版本信息中没有md5的文件计算md5 */
	private void computeCurrentFileMd5() throws Exception {
		for (String fileName : fileMap.keySet()) {
			if ("version_agreement.xml".equals(fileName)) {
				continue;
			}
			if ("version_info.xml".equals(fileName)) {
				continue;
			}

			if (!currentVersionInfo.containsKey(fileName)) {
				throw new Exception("找不到文件:" + fileName + "的版本信息");
			}
			VersionInfo vi = currentVersionInfo.get(fileName);
			// An existing non-empty md5 is kept; only missing or empty values are computed from
			// the file contents.
			if (vi.md5 != null && !vi.md5.isEmpty())
				continue;

			InputStream is = fileMap.get(fileName).openInputStream();
			vi.md5 = computeFileMd5(is);
			Log.i("版本信息", fileName + " 重新计算md5:" + vi.md5);
		}
	}

	private static String computeFileMd5(InputStream file) throws Exception {
		MessageDigest digester = MessageDigest.getInstance("MD5");
		byte[] bytes = new byte[8192];
		int byteCount;

		// Reads 8 KB chunks to the end, then closes the stream itself.
		while ((byteCount = file.read(bytes)) > 0) {
			digester.update(bytes, 0, byteCount);
		}
		file.close();
		byte[] digest = digester.digest();
		return getHexString(digest);
	}

	/** 将字节序列转换为16进制字符串 */
	private static String getHexString(byte[] bytes) {
		String hs = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so byte
			// 0x0A gives "10a" then "0a"; a 16-byte MD5 yields 32 lowercase characters.
			hs = hs
					+ Integer.toString((bytes[i] & 0xFF) + 0x100, 16)
							.substring(1);
		}
		return hs;
	}

	/**
	 * 比较两个版本号
	 * 
	 * @param version1
	 * @param version2
	 * @return version1大于version2时返回一正数，version2大于version1返回一负数，相等返回零
	 */
	private static int compareVersion(String version1, String version2) {
		// Each version needs at least three dot-separated integers: fewer parts throw
		// ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and a
		// fourth part is ignored. For example, 1.2.10 against 1.2.9 returns 10 - 9 = 1, so numeric
		// rather than text order decides.
		String[] s1Arr = version1.split("\\.");
		int s1_0 = Integer.valueOf(s1Arr[0]);
		int s1_1 = Integer.valueOf(s1Arr[1]);
		int s1_2 = Integer.valueOf(s1Arr[2]);
		String[] s2Arr = version2.split("\\.");
		int s2_0 = Integer.valueOf(s2Arr[0]);
		int s2_1 = Integer.valueOf(s2Arr[1]);
		int s2_2 = Integer.valueOf(s2Arr[2]);
		if (s1_0 - s2_0 != 0)
			return s1_0 - s2_0;
		else {
			if (s1_1 - s2_1 != 0)
				return s1_1 - s2_1;
			else
				return s1_2 - s2_2;
		}
	}

	/**
	 * 把provider的文件同步到caller<br>
	 * 版本一致性信息文件只在caller没有时拷贝，其他文件在caller没有、没有版本信息或版本较低时拷贝覆盖<br>
	 * 最后写入caller的当前版本信息文件
	 * 
	 * @param caller
	 *            接受文件的一方
	 * @param provider
	 *            提供文件的一方
	 */
	protected static void higherVersionOverwriteSyncStrategy(
			VersionInfoManager caller, VersionInfoManager provider)
			throws Exception {
		// Only provider names are visited, so caller files the provider lacks stay untouched.
		for (String fileName : provider.fileMap.keySet()) {
			if ("version_info.xml".equals(fileName)) {
				continue;
			}

			/* 版本一致性信息文件在caller不存在时拷贝 */
			if ("version_agreement.xml".equals(fileName)) {
				// An agreement file the caller already has is not replaced here; only copying the
				// main package forces a new one.
				if (!caller.fileMap.containsKey(fileName))
					fileOverwrite(fileName, caller, provider);
				continue;
			}

			/* 如果caller不存在该文件则直接拷贝过来 */
			if (!caller.fileMap.containsKey(fileName)) {
				fileOverwrite(fileName, caller, provider);
				continue;
			}

			// Reached only for names both sides hold. A missing version entry on either side
			// forces a copy; otherwise the provider wins only when it is strictly newer, so equal
			// versions are left alone.
			VersionInfo viProvider = provider.currentVersionInfo.get(fileName);
			VersionInfo viCaller = caller.currentVersionInfo.get(fileName);

			if (viProvider == null || viCaller == null || compareVersion(viProvider.version, viCaller.version) > 0)
				fileOverwrite(fileName, caller, provider);
		}
		// Runs even when nothing was copied, and it iterates currentVersionInfo, so that map must
		// be non-null by this point.
		caller.writeCurrentVersionInfoFile();
	}

	/** 把provider的文件同步到caller */
	private static void fileOverwrite(String fileName, VersionInfoManager caller,
			VersionInfoManager provider) throws Exception {
		// The target is caller.dir plus the relative key, so libs/a.so lands in dir/libs/a.so,
		// with parent folders created first.
		File f = new File(caller.dir + File.separator + fileName);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		copyFile(f, provider.fileMap.get(fileName).openInputStream());
		caller.fileMap.put(fileName, new ManagedFile(f));
		if (!"version_agreement.xml".equals(fileName)) {
			if(caller.currentVersionInfo == null){
				caller.currentVersionInfo = new TreeMap<String, VersionInfo>();
			}
			// The caller takes the provider's version entry, or keeps its own when the provider
			// has none for this name.
			VersionInfo viProvider = provider.currentVersionInfo.get(fileName);
			if (viProvider != null)
				caller.currentVersionInfo.put(fileName, viProvider.clone());
		}

		// contains matches any key that includes the package name. The agreement is then copied
		// and reparsed into the existing map, so entries are added or replaced but never removed.
		if (fileName.contains("Telrazo8PGameBox.zip")) {
			/* 同步完主程序包后 强制同步caller的一致性信息 */
			fileOverwrite("version_agreement.xml", caller, provider);
			if(caller.consistencyInfo == null){
				caller.consistencyInfo = new TreeMap<String, VersionInfo>();
			}
			parseVersionFile(caller.fileMap.get("version_agreement.xml").openInputStream(), caller.consistencyInfo);
		}
	}

	/** 把以更新元素组成的版本信息文件写入 */
	private void writeCurrentVersionInfoFile() throws Exception {
		// The XML is built in memory first, so a serializer failure leaves the file on disk
		// unchanged.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		serializer.setOutput(sw);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "current_files_version");
		for (String fileName : currentVersionInfo.keySet()) {
			VersionInfo vi = currentVersionInfo.get(fileName);
			serializer.startTag("", "file");
			serializer.attribute("", "name", fileName);
			serializer.attribute("", "version", vi.version);
			serializer.attribute("", "md5", vi.md5);
			serializer.endTag("", "file");
		}
		serializer.endTag("", "current_files_version");
		serializer.endDocument();
		String fileString = sw.toString();
		// 写入文件
		if (!fileMap.containsKey("version_info.xml")) {
			File versionInfoFile = new File(dir + File.separator
					+ "version_info.xml");
			versionInfoFile.getParentFile().mkdirs();
			versionInfoFile.createNewFile();
			fileMap.put("version_info.xml", new ManagedFile(
					versionInfoFile));
		}
		// Opening the output truncates the file, and asset-backed entries throw here, so only disk
		// sets can be written.
		OutputStream outputStream = new BufferedOutputStream(fileMap.get(
				"version_info.xml").openOutputStream(), 4 * 1024);
		byte[] content = fileString.getBytes();
		outputStream.write(content, 0, content.length);
		outputStream.close();
	}

	/**
	 * 复制文件
	 * 
	 * @param targetFile
	 * @param source
	 * @throws Exception
	 */
	private static void copyFile(File targetFile, InputStream source)
			throws Exception {
		Log.i("版本信息", "copyFile 目标:" + targetFile.getPath());
		// The inner finally closes the output, and the outer one closes the source even if opening
		// the target fails.
		try {
			OutputStream output = new BufferedOutputStream(new FileOutputStream(
					targetFile), 4 * 1024);
			try {
				byte[] temp = new byte[4 * 1024];
				int i = -1;
				while ((i = source.read(temp)) != -1) {
					output.write(temp, 0, i);
				}
			} finally {
				output.close();
			}
		} finally {
			source.close();
		}
	}

}
