/*
 * Static helpers that read video metadata through MediaMetadataRetriever (rotation, size and audio
 * presence), and that copy a raw resource to a file and run chmod on it. Each metadata reader
 * opens a retriever on the path, extracts the keys it needs, frees it through release, and then
 * parses the strings. An absent key gives 0, null or false. copyRawResourceToFile chains
 * createOutputStream, copyStream and chmodFile; errors caught inside those steps are logged under
 * the KM tag instead of being thrown.
 */
package com.alrilor.videomirroreffecteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GrantMetaRetriver {

	@SuppressLint("NewApi")
	public static int getVideoRotation(String videoFilePath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(videoFilePath);

		int rotation = 0;

		String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		// The retriever is released before parsing, so it is already freed if Integer.valueOf
		// throws on non-numeric text.
		release(mediaMetadataRetriever);
		if (orientation != null)
			rotation = Integer.valueOf(orientation);

		return rotation;
	}

	/**
	 * Any Throwable from release is logged and swallowed, so callers can release without their own
	 * try block.
	 */
	private static void release(MediaMetadataRetriever mediaMetadataRetriever) {
		try {
			mediaMetadataRetriever.release();
		} catch (Throwable e) {
			Log.e("KM", "Failed to release retriever!", e);
		}
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened, so callers must check for
	 * null.
	 */
	public static OutputStream createOutputStream(File outputFile) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputFile);
		} catch (Throwable e) {
			Log.e("KM", "File not found attempting to stream file.", e);
		}
		return out;
	}

	public static void copyRawResourceToFile(Context context, int resourceId, File outputFile) {

		InputStream rawResourceInputStream = context.getResources().openRawResource(resourceId);

		OutputStream out = createOutputStream(outputFile);

		// If either stream is missing, the input stream is closed and the method returns without
		// copying or running chmod.
		if (rawResourceInputStream == null || out == null) {
			try {
				if (rawResourceInputStream != null)
					rawResourceInputStream.close();
			} catch (Throwable e) {
				Log.e("KM", "Failed to close streams!", e);
			}
			return;
		}

		copyStream(rawResourceInputStream, out);

		try {
			rawResourceInputStream.close();
			out.close();
			Log.v("KM", "Install Complete.");
		} catch (Throwable e) {
			Log.e("KM", "Failed to close streams!", e);
		}

		Log.v("KM", "Changing to exec permission.");
		// 777 is appended as decimal text, giving the command chmod 777 <absolute path>, and chmod
		// reads that as an octal mode.
		chmodFile(outputFile, 777);
		Log.v("KM", "Permission changed..");
	}

	public static void chmodFile(File f, int permission) {
		StringBuffer commandBuffer = new StringBuffer();
		String chmodCommand = "chmod";
		commandBuffer.append(chmodCommand).append(' ').append(permission).append(' ').append(f.getAbsolutePath());

		try {
			// Runtime.exec starts the process without waiting for it, so the mode may not be
			// applied yet when this method returns.
			Runtime.getRuntime().exec(commandBuffer.toString());
		} catch (Throwable e) {
			Log.e("KM", "Error performing chmod", e);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) {
		byte[] buffer = new byte[1024];
		int length = 0;
		try {
			// Copies in 1024-byte chunks until read returns -1 or 0; an error midway leaves out
			// partly written and is only logged.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (Throwable e) {
			Log.e("KM", "Error writing stream.", e);
		}
	}

	public static boolean hasMinimumSize(String videoFilePath, int minWidth, int minHeight) {
		Point videoSize = getVideoSize(new File(videoFilePath));

		// Either orientation passes. With minimum 640x480, a 1280x720 video (x=720, y=1280) passes
		// the first test, but a video of exactly 640x480 fails both tests because every comparison
		// is strict.
		return videoSize != null && ((videoSize.x > minWidth && videoSize.y > minHeight) || (videoSize.y > minWidth && videoSize.x > minHeight));
	}

	// The returned point holds the height in x and the width in y
	@SuppressLint("NewApi")
	public static Point getVideoSize(File videoFile) {
		// Returns null when the file is missing or the API level is FROYO or lower.
		if (videoFile.exists() && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());

			String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			release(mediaMetadataRetriever);

			// If either key is missing the method returns null; parseInt throws on non-numeric
			// text.
			if (height != null && width != null) {
				Log.e("size", height + " " + width);
				return new Point(Integer.parseInt(height), Integer.parseInt(width));
			}
		}

		return null;
	}

	@SuppressLint("NewApi")
	public static boolean hasAudioTrack(File videoFile) {
		boolean result = false;

		if (videoFile.exists() && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());

			String hasAudioString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
			release(mediaMetadataRetriever);

			// Only a case-insensitive "yes" counts as having audio; a missing key or any other
			// value gives false.
			result = hasAudioString != null && (hasAudioString.equalsIgnoreCase("yes"));
		}

		return result;
	}
}
