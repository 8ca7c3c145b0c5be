/*
 * Checks HttpHelper against a Loopback server that answers /ok with 200 and /fail with 500: which
 * headers and body each send method writes, how retry counts map to requests, what a method
 * returns when every try fails, and that cookies from one reply are sent on later calls of the
 * same helper until cleared. JUnit builds a new instance for each test, so every test gets a fresh
 * helper and a fresh server with empty counts.
 */
package com.belroria.source.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belroria.EplayerSetting;
import com.belroria.Loopback;
import com.belroria.source.common.util.DeviceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private Loopback loopback;
	private final HttpHelper helper = new HttpHelper();

	@Before
	public void serve() throws Exception {
		loopback = new Loopback();
		loopback.answer("/ok", "reply", 200);
		loopback.answer("/fail", "no", 500);
	}

	@After
	public void stop() throws Exception {
		loopback.close();
	}

	private static String read(HttpResult result) throws Exception {
		return new String(result.inputStream.readAllBytes());
	}

	@Test
	public void sendPostSendsJsonWithTheSdkHeaders() throws Exception {
		HttpResult result = helper.sendPost(loopback.url("/ok"), "{\"a\":1}".getBytes());

		assertEquals(200, result.status);
		assertEquals("reply", read(result));
		Map<String, String> seen = loopback.headers.get("/ok");
		assertEquals(DeviceUtil.getUDID(), seen.get("device_id"));
		// The two-argument sendPost sends version "3", the same value sendGet(url, 3) sends below.
		assertEquals("3", seen.get("version"));
		assertEquals("android", seen.get("platform"));
		assertEquals(EplayerSetting.version, seen.get("EPlayer SDK Version"));
		assertEquals("application/json", seen.get("Content-Type"));
		assertEquals("{\"a\":1}", new String(loopback.bodies.get("/ok")));
	}

	@Test
	public void retriesStopAtTheFirst200() throws Exception {
		loopback.answer("/flaky", "late", 503, 200);

		// A count of 3 allows up to three requests; with 503 then 200, the second succeeds and no
		// third is made, hence two hits.
		HttpResult result = helper.sendPost(loopback.url("/flaky"), new byte[0], 3);

		assertEquals(200, result.status);
		assertEquals("late", read(result));
		assertEquals(2, loopback.hits.get("/flaky").get());
	}

	@Test
	public void retriesEndInMinusOneWithNoStream() throws Exception {
		HttpResult post = helper.sendPost(loopback.url("/fail"), new byte[0], 2);
		HttpResult get = helper.sendGet(loopback.url("/fail"), 2);
		// Port 1 on loopback is expected to refuse the connection, so no status is ever read.
		HttpResult refused = helper.sendGet("http://127.0.0.1:1/", 1);

		assertEquals(-1, post.status);
		assertNull(post.inputStream);
		assertEquals(-1, get.status);
		assertNull(get.inputStream);
		// Two tries each for post and get against /fail make four hits, so the count is the number
		// of requests in all, not of extra retries.
		assertEquals(4, loopback.hits.get("/fail").get());
		assertEquals(-1, refused.status);
	}

	@Test
	public void sendGetSendsTheSdkHeaders() throws Exception {
		// The one-argument sendGet also sends device_id.
		assertEquals("reply", read(helper.sendGet(loopback.url("/ok"))));
		assertEquals(DeviceUtil.getUDID(), loopback.headers.get("/ok").get("device_id"));
		assertEquals("reply", read(helper.sendGet(loopback.url("/ok"), 3)));
		assertEquals("3", loopback.headers.get("/ok").get("version"));
	}

	@Test
	public void doGetLeavesOutDeviceIdAndVersion() throws Exception {
		HttpResult result = helper.doGet(loopback.url("/ok"));

		assertEquals("reply", read(result));
		Map<String, String> seen = loopback.headers.get("/ok");
		// doGet sends neither header, though it still sends platform.
		assertFalse(seen.containsKey("device_id"));
		assertFalse(seen.containsKey("version"));
		assertEquals("android", seen.get("platform"));
	}

	@Test
	public void postFileSendsTheFileAndGivesTheStreamForAnyStatus() throws Exception {
		File file = File.createTempFile("upload", ".bin");
		Files.write(file.toPath(), new byte[] {1, 2, 3});

		// Unlike the retried sends, postFile hands back the 500 and its body rather than -1 and a
		// null stream.
		HttpResult result = helper.postFile(loopback.url("/fail"), file);

		assertEquals(500, result.status);
		assertEquals("no", read(result));
		Map<String, String> seen = loopback.headers.get("/fail");
		assertEquals(file.getName(), seen.get("fileName"));
		assertEquals("1", seen.get("hasStream"));
		// The body is the file's raw bytes, not a multipart form.
		assertEquals("[1, 2, 3]", Arrays.toString(loopback.bodies.get("/fail")));
	}

	@Test
	public void cookiesAreSentAgainUntilCleared() throws Exception {
		read(helper.sendGet(loopback.url("/ok")));
		// The first request carries no Cookie; its reply sets sid=abc, which the next request
		// sends whatever its method.
		assertFalse(loopback.headers.get("/ok").containsKey("Cookie"));
		read(helper.sendPost(loopback.url("/ok"), new byte[0]));
		assertTrue(loopback.headers.get("/ok").get("Cookie").contains("sid=abc"));

		// Clearing the helper's cookies means the next request carries none.
		helper.clearCookies();
		read(helper.sendGet(loopback.url("/ok")));
		assertFalse(loopback.headers.get("/ok").containsKey("Cookie"));
	}
}
