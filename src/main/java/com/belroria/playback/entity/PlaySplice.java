/*
 * One splice: where it is fetched from and where it is stored.
 */
package com.belroria.playback.entity;

public class PlaySplice {

	/** 远程地址 */
	public String url;
	/** 本地路径 */
	public String path;
	/** false when the splice is already at path */
	public boolean needdownload;
}
