/*
 * Wraps a file that lives either on disk or inside the app's assets, so both can be opened for
 * reading the same way. The constructor used decides the source: reading prefers the disk file
 * when one is set, and writing is allowed only for the disk form.
 */
package com.telrazo.gamebox.version;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagedFile {
	
	private File file;
	private AssetManager assetManager;
	private String fileNameInAsset;

	protected ManagedFile(File file) {
		this.file = file;
	}

	protected ManagedFile(AssetManager am, String fileNameInAsset) {
		this.assetManager = am;
		this.fileNameInAsset = fileNameInAsset;
	}

	protected InputStream openInputStream() throws Exception {
		if (file != null)
			return new FileInputStream(file);
		else
			return assetManager.open(fileNameInAsset);
	}

	protected OutputStream openOutputStream() throws Exception {
		if (file == null)
			throw new Exception("asset中的文件不允许写入!");
		else
			return new FileOutputStream(file);
	}

}
