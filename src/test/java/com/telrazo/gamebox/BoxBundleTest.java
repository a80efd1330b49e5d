/*
 * Builds a bundle JAR in memory from BoxBundle and BoxBundleHelper, with BoxBundle as the
 * activator. The JAR is installed into an embedded Felix framework and started. Reflection then
 * checks that the helper copy inside the bundle holds the bundle's context, both after start and
 * after stop.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * 宿主的部分: 嵌入的 OSGi 框架(Felix)装上用本项目的 BoxBundle、BoxBundleHelper 打成的 bundle 并启动它。
 * mvn -q test -Dtest=BoxBundleTest
 */
public class BoxBundleTest {

	@Test
	public void 框架启动BoxBundle后上下文留在BoxBundleHelper() throws Exception {
		// Each run gets a fresh temporary storage directory for the framework.
		Path 目录 = Files.createTempDirectory("felix");
		Manifest 清单 = new Manifest();
		Attributes a = 清单.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		a.putValue(Constants.BUNDLE_SYMBOLICNAME, "com.telrazo.gamebox.boxbundle");
		a.putValue(Constants.BUNDLE_ACTIVATOR, BoxBundle.class.getName());
		// The bundle imports org.osgi.framework so that its classes resolve the OSGi API from the
		// framework.
		a.putValue(Constants.IMPORT_PACKAGE, "org.osgi.framework");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream 输出 = new JarOutputStream(jar, 清单)) {
			// The compiled class bytes are copied to JAR paths that follow the package names.
			// getResourceAsStream with the simple name looks in the class's own package.
			for (Class<?> c : new Class<?>[] { BoxBundle.class, BoxBundleHelper.class }) {
				输出.putNextEntry(new JarEntry(c.getName().replace('.', '/') + ".class"));
				try (InputStream 类 = c.getResourceAsStream(c.getSimpleName() + ".class")) {
					类.transferTo(输出);
				}
			}
		}
		Map<String, String> 配置 = new HashMap<>();
		配置.put(Constants.FRAMEWORK_STORAGE, 目录.toString());
		// The storage area is cleaned on first init, so no state from earlier runs is left.
		配置.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework 框架 = new FrameworkFactory().newFramework(配置);
		框架.start();
		try {
			Bundle b = 框架.getBundleContext().installBundle("boxbundle", new ByteArrayInputStream(jar.toByteArray()));
			b.start();
			BundleContext 上下文 = b.getBundleContext();
			assertNotNull(上下文);
			// bundle 自己的类加载器里的 BoxBundleHelper
			Class<?> helper = b.loadClass(BoxBundleHelper.class.getName());
			assertNotSame(BoxBundleHelper.class, helper);
			// getBundleContext is static, so invoke gets null as its target.
			assertSame(上下文, helper.getMethod("getBundleContext").invoke(null));
			b.stop();
			// stop 不清掉它
			assertSame(上下文, helper.getMethod("getBundleContext").invoke(null));
		} finally {
			框架.stop();
			// The framework is given up to ten seconds to shut down.
			框架.waitForStop(10000);
		}
	}
}
