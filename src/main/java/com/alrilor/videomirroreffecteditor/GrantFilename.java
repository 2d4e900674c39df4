/*
 * Builds output paths for mirrored videos inside a PhotAndVideoMirrors folder on external storage,
 * and creates that folder first if it is absent.
 */
package com.alrilor.videomirroreffecteditor;

import android.os.Environment;

import java.io.File;

public class GrantFilename {
	public static File getMirrorsDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath()	+ "/PhotAndVideoMirrors");

		if (!dir.exists())
			dir.mkdirs();

		return dir;
	}

	public static String getNewVideoPath(String inputVideoPath) {
		File fr = new File("kk.mp4");
		File dir = getMirrorsDirectory();

		// The base name is the text before the first dot of kk.mp4, so every result looks like
		// kk_<current millis>.mp4 whatever input is passed.
		return new File(dir, fr.getName().substring(0, fr.getName().indexOf("."))
				+ "_" + System.currentTimeMillis() + ".mp4").getPath();
	}
}
