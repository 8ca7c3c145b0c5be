/*
 * Checks PlaySpliceLoader, driven through static calls to load, getPlaySpliceLocation,
 * insertLondInfo and close. A splice that needs no download is handed out at once, a downloaded
 * one once its callback has run on the main Looper, and each path only once. The window fields
 * move as insertLondInfo is called or a path is handed out, a failed splice is skipped, and close
 * or a new load stops a running download. Every splice key is "99_i", and stop closes the loader
 * after each test so its static state can't leak into the next.
 */
package com.belroria.source.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belroria.Loopback;
import com.belroria.playback.entity.PlaySplice;
import com.belroria.playback.entity.SpliceInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaySpliceLoaderTest {

	private Loopback loopback;
	private Path dir;

	@Before
	public void serve() throws Exception {
		loopback = new Loopback();
		dir = Files.createTempDirectory("splices");
	}

	@After
	public void stop() throws Exception {
		PlaySpliceLoader.close();
		loopback.close();
	}

	/** Splice i is served at urls[i], or needs no download where that is null. */
	private SpliceInfo splices(String... urls) {
		SpliceInfo info = new SpliceInfo();
		info.endfiletime = 99;
		info.indexSize = urls.length;
		for (int i = 0; i < urls.length; i++) {
			PlaySplice ps = new PlaySplice();
			// A null path gives a URL ending in "null", which is never requested since
			// needdownload is then false.
			ps.url = loopback.url(urls[i]);
			ps.needdownload = urls[i] != null;
			ps.path = dir.resolve("s" + i).toString();
			info.playSplices.add(ps);
		}
		return info;
	}

	/** The content of splice i once its path is handed out. */
	private static String whenReady(int i) throws Exception {
		String[] path = new String[1];
		// Polls the loader, draining the main Looper between tries, until splice i's path is
		// handed out.
		Loopback.idleUntil(() -> (path[0] = PlaySpliceLoader.getPlaySpliceLocation("99_" + i)) != null);
		return new String(Files.readAllBytes(Paths.get(path[0])));
	}

	@Test
	public void loadDownloadsEachSpliceAndHandsItsPathOutOnce() throws Exception {
		loopback.answer("/a", "first", 200);
		loopback.answer("/b", "second", 200);

		PlaySpliceLoader.load(splices("/a", null, "/b"));

		// Splice 1 needs no download, so its path is there straight after load, with no Looper
		// idling.
		assertEquals(dir.resolve("s1").toString(), PlaySpliceLoader.getPlaySpliceLocation("99_1"));
		assertEquals("first", whenReady(0));
		assertEquals("second", whenReady(2));
		// Asking for splice 0 again gives null: a path is handed out only once.
		assertNull(PlaySpliceLoader.getPlaySpliceLocation("99_0"));
	}

	@Test
	public void theWindowMovesByTenAndWidensByOnePerPathHandedOutEvenAfterClose() {
		// 25 splices, none needing a download; key 99_10 is not handed out straight after load.
		PlaySpliceLoader.load(splices(new String[25]));
		assertNull(PlaySpliceLoader.getPlaySpliceLocation("99_10"));
		// Each call moves endDownPostion on by 10, capped at indexSize: 20, then 25, at which
		// isDownEnd is set.
		PlaySpliceLoader.insertLondInfo(false);
		assertEquals(20, PlaySpliceLoader.endDownPostion);
		PlaySpliceLoader.insertLondInfo(false);
		assertEquals(25, PlaySpliceLoader.endDownPostion);
		assertTrue(PlaySpliceLoader.isDownEnd);
		PlaySpliceLoader.insertLondInfo(false);
		assertEquals(20, PlaySpliceLoader.startDownPostion);

		String[] urls = new String[25];
		urls[11] = "/late";
		PlaySpliceLoader.load(splices(urls));
		// After close, handing out splice 0 still widens the window by one, to 11, which brings
		// splice 10 within it.
		PlaySpliceLoader.close();
		PlaySpliceLoader.getPlaySpliceLocation("99_0");
		assertEquals(11, PlaySpliceLoader.endDownPostion);
		assertEquals(dir.resolve("s10").toString(), PlaySpliceLoader.getPlaySpliceLocation("99_10"));
	}

	@Test
	public void aFailedSpliceIsSkippedAndTheNextIsDownloaded() throws Exception {
		// A 404 with an empty body fails splice 0.
		loopback.answer("/gone", "", 404);
		loopback.answer("/b", "second", 200);

		PlaySpliceLoader.load(splices("/gone", "/b"));

		assertEquals("second", whenReady(1));
		// One hit only: a failed status is not tried again.
		assertEquals(1, loopback.hits.get("/gone").get());
		assertNull(PlaySpliceLoader.getPlaySpliceLocation("99_0"));
	}

	@Test
	public void closeStopsTheDownloadsAndTheNextLoadStartsAfresh() throws Exception {
		loopback.answer("/slow", "slow", 200);
		loopback.answer("/next", "next", 200);
		loopback.answer("/other", "other", 200);
		// Holds every reply until released, so /slow stays in flight.
		loopback.gate = new CountDownLatch(1);
		PlaySpliceLoader.load(splices("/slow", "/next"));
		// Waits until the /slow request has reached the server before closing.
		Loopback.idleUntil(() -> loopback.hits.get("/slow").get() == 1);

		PlaySpliceLoader.close();
		// Released only after close, so the download can finish on a handler already stopped.
		loopback.gate.countDown();
		// The sleep lets the download thread end and post, and the idle runs whatever it posted,
		// so the null below shows that no callback handed the path out.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PlaySpliceLoader.getPlaySpliceLocation("99_0"));
		// /next was never requested: close ended the run before splice 1.
		assertEquals(0, loopback.hits.get("/next").get());

		PlaySpliceLoader.load(splices("/other"));
		assertEquals("other", whenReady(0));
		// Still one hit: the new load did not request /slow again.
		assertEquals(1, loopback.hits.get("/slow").get());
	}

	@Test
	public void aNewLoadCancelsTheRunningDownload() throws Exception {
		loopback.answer("/slow", "slow", 200);
		loopback.answer("/next", "next", 200);
		loopback.gate = new CountDownLatch(1);
		SpliceInfo old = splices("/slow");
		// A different endfiletime gives the old splice the key "7_0", apart from the new "99_0".
		old.endfiletime = 7;
		PlaySpliceLoader.load(old);
		Loopback.idleUntil(() -> loopback.hits.get("/slow").get() == 1);

		PlaySpliceLoader.load(splices("/next"));
		loopback.gate.countDown();
		assertEquals("next", whenReady(0));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PlaySpliceLoader.getPlaySpliceLocation("7_0"));
		// The old download, released after being cancelled, left s0 holding "next".
		assertEquals("next", new String(Files.readAllBytes(dir.resolve("s0"))));
	}
}
