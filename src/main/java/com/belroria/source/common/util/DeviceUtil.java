/*
 * Derives a device ID that stays the same without storing anything.
 */
package com.belroria.source.common.util;

import android.os.Build;

import java.util.UUID;

public class DeviceUtil {

	/**
	 * 设备唯一ID: derived from the build's fingerprint, hardware and model, so it is the same on
	 * every call on one device and needs no Context.
	 */
	public static String getUDID() {
		String seed = Build.FINGERPRINT + Build.HARDWARE + Build.MODEL;
		// nameUUIDFromBytes gives a name-based (MD5) UUID, so an equal seed always yields the same
		// string; getBytes uses the platform charset.
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}
}
