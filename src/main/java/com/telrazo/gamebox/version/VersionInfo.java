/*
 * Holds one file's version string and MD5, with a field-by-field copy.
 */
package com.telrazo.gamebox.version;

/**
 * 单个文件的版本信息结构<br>
 * 包含文件的版本号和文件MD5码
 */
class VersionInfo {
	String version;
	String md5;
	
	@Override
	protected VersionInfo clone(){
		VersionInfo vi = new VersionInfo();
		vi.version = this.version;
		vi.md5 = this.md5;
		return vi;
	}
}
