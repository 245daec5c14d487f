/*
 * Stand-in for com.pocketdigi.utils.FLameUtils, a JNI wrapper around the native LAME MP3 encoder.
 * This one encodes in Java with de.sciss:jump3r (a Java port of LAME): the raw 16-bit
 * little-endian PCM is first wrapped in a WAV header in a temporary file (jump3r's raw-input mode
 * stops with an EOFException at the end of the input), then encoded at the given bitrate, in mono
 * mode when there is one channel. Note: jump3r's Main uses java.beans, which is on the JVM
 * (Robolectric) but not on an Android device.
 */
package com.pocketdigi.utils;

import de.sciss.jump3r.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FLameUtils {

	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** Encodes the raw PCM file into an MP3 file; true when the MP3 was written. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		File raw = new File(rawPath);
		File wav = null;
		try {
			wav = File.createTempFile("flame", ".wav");
			writeWav(raw, wav);
			String mode = numChannels == 1 ? "m" : "j";
			int rc = new Main().run(new String[] { "--quiet", "-m", mode, "-b", String.valueOf(bitRate),
					wav.getAbsolutePath(), mp3Path });
			File mp3 = new File(mp3Path);
			return rc == 0 && mp3.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (wav != null) {
				wav.delete();
			}
		}
	}

	private void writeWav(File raw, File wav) throws IOException {
		long dataLength = raw.length();
		int blockAlign = numChannels * 2;
		InputStream in = new BufferedInputStream(new FileInputStream(raw));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(wav));
		try {
			out.write(new byte[] { 'R', 'I', 'F', 'F' });
			writeInt(out, (int) (36 + dataLength));
			out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
			writeInt(out, 16);
			writeShort(out, 1); // PCM
			writeShort(out, numChannels);
			writeInt(out, sampleRate);
			writeInt(out, sampleRate * blockAlign);
			writeShort(out, blockAlign);
			writeShort(out, 16);
			out.write(new byte[] { 'd', 'a', 't', 'a' });
			writeInt(out, (int) dataLength);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}
}
