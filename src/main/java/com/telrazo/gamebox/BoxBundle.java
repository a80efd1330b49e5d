/*
 * OSGi bundle activator. On start it hands the framework's BundleContext to BoxBundleHelper so
 * other code can read it statically; stop does nothing.
 */
package com.telrazo.gamebox;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * osgi工具包启动活动类
 */
public class BoxBundle implements BundleActivator {

	@Override
	public void start(BundleContext arg0) throws Exception {
        // 将上下文环境导出
        BoxBundleHelper.setBundleContext(arg0);        
	}
	
	@Override
	public void stop(BundleContext arg0) throws Exception {
	}

}
