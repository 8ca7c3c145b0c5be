/*
 * Describes a run of splices, in play order, that PlaySpliceLoader downloads and hands out by
 * index.
 */
package com.belroria.playback.entity;

import java.util.ArrayList;
import java.util.List;

public class SpliceInfo {

	/** How many splices there are; PlaySpliceLoader reads 0 to indexSize - 1. */
	public int indexSize;
	/** The first part of each splice's key, "endfiletime_i". */
	public long endfiletime;
	public List<PlaySplice> playSplices = new ArrayList<PlaySplice>();

	/**
	 * Throws IndexOutOfBoundsException for i outside the list; indexSize is never checked against
	 * its size.
	 */
	public PlaySplice getPlaySplice(int i) {
		return playSplices.get(i);
	}
}
