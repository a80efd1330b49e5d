/*
 * Static holder for one BundleContext. getBundleContext returns null until setBundleContext runs,
 * and each later set replaces the stored value.
 */
package com.telrazo.gamebox;

import org.osgi.framework.BundleContext;

public class BoxBundleHelper {
	
	private static BundleContext bundleContext; 
	public static void setBundleContext(BundleContext bundleContext) {
		BoxBundleHelper.bundleContext = bundleContext;
	}
	public static BundleContext getBundleContext(){
		return bundleContext;
	}

}
