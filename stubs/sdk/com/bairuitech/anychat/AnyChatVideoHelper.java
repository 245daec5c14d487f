/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the Java video display helper. No video
 * is drawn; it keeps the bound surfaces and which user each one shows.
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {

	private final List<SurfaceHolder> holders = new ArrayList<SurfaceHolder>();
	private final List<Integer> users = new ArrayList<Integer>();

	/** Binds a display surface; returns its index for SetVideoUser. */
	public int bindVideo(SurfaceHolder holder) {
		holders.add(holder);
		users.add(0);
		return holders.size() - 1;
	}

	public void SetVideoUser(int index, int userid) {
		if (index >= 0 && index < users.size()) {
			users.set(index, userid);
		}
	}

	/** The user shown on the surface bound at index (0 = none). */
	public int getVideoUser(int index) {
		return index >= 0 && index < users.size() ? users.get(index) : 0;
	}
}
