package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update-check service, which cannot be had here: it is not rebuilt, and
 * the check finds no update, so the app goes on as if it were the latest version.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
