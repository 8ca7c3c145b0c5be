/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which no registry serves. Image loading
 * is not rebuilt: nothing here loads an image, so it only keeps the context it was made with.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}
}
