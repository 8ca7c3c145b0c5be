/*
 * Checks FileDownLoadUtil.downLoad from both kinds of thread. Called on the main thread, it
 * returns a handler at once, and the callback runs only once the test drains the main Looper.
 * Called on a worker thread, it returns only after the download has ended, so when join returns
 * the file holds the body and the callback has already been told, with no Looper idling.
 */
package com.belroria.source.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belroria.Loopback;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownLoadUtilTest {

	private Loopback loopback;
	private File target;
	private final AtomicReference<File> told = new AtomicReference<>();

	@Before
	public void serve() throws Exception {
		loopback = new Loopback();
		loopback.answer("/file", "content", 200);
		// Created empty beforehand, so the asserts read what the download wrote into it.
		target = File.createTempFile("download", ".bin");
	}

	@After
	public void stop() throws Exception {
		loopback.close();
	}

	private AjaxCallBack<File> callBack() {
		return new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File file) {
				told.set(file);
			}
		};
	}

	@Test
	public void mainThreadReturnsAtOnceAndTellsTheCallback() throws Exception {
		HttpHandler handler = FileDownLoadUtil.getInstance().downLoad(loopback.url("/file"), target.getPath(), callBack());

		assertNotNull(handler);
		// The callback is posted to the main Looper, so the test drains it until the file arrives.
		Loopback.idleUntil(() -> told.get() != null);
		assertEquals(target, told.get());
		assertEquals("content", new String(Files.readAllBytes(target.toPath())));
	}

	@Test
	public void workerThreadReturnsOnceTheDownloadEnds() throws Exception {
		AtomicReference<HttpHandler> handler = new AtomicReference<>();
		Thread worker = new Thread(() -> handler.set(
				FileDownLoadUtil.getInstance().downLoad(loopback.url("/file"), target.getPath(), callBack())));
		worker.start();
		// Waits up to 10 s; the asserts below idle no Looper, so by then downLoad itself has seen
		// the callback run.
		worker.join(10000);

		assertNotNull(handler.get());
		assertEquals(target, told.get());
		assertEquals("content", new String(Files.readAllBytes(target.toPath())));
	}
}
