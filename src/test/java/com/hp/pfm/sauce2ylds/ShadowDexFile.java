package com.hp.pfm.sauce2ylds;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host, not app: stands in for the device's DexFile, which reads no dex under Robolectric. It
 * lists the app's compiled class names, as the installed package's dex would.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
	/**
	 * This is a relative path, resolved against the directory the tests run from.
	 */
	private static final File CLASSES = new File("target/classes");

	/**
	 * The file name is ignored, so every DexFile lists the same classes.
	 */
	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() {
		Vector<String> names = new Vector<String>();
		collect(CLASSES, names);
		return Collections.enumeration(names);
	}

	private static void collect(File file, Vector<String> names) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				collect(child, names);
			}
		} else if (file.getName().endsWith(".class")) {
			// Cuts off the directory prefix and its separator, then the 6-char ".class", and turns
			// separators into dots: com/x/A$B.class becomes com.x.A$B.
			String path = file.getPath().substring(CLASSES.getPath().length() + 1);
			names.add(path.substring(0, path.length() - 6).replace(File.separatorChar, '.'));
		}
	}
}
