/*
 * Keeps one shared, mutable setting that every SDK request reads.
 */
package com.belroria;

public class EplayerSetting {

	/** SDK 版本，随请求头 "EPlayer SDK Version" 发送 */
	public static String version = "1.0.0";
}
