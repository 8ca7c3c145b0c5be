/*
 * Walks through the splice loader and HttpHelper against a Loopback server. It writes splice 0 to
 * disk beforehand and serves splices 1 and 2, loads all three, then for each key "endfiletime_i"
 * drains the main Looper until the loader hands out a path and prints it with the file's size. It
 * then closes the loader and posts a JSON body with HttpHelper, printing the status and reply.
 */
package com.belroria;

import com.belroria.playback.entity.PlaySplice;
import com.belroria.playback.entity.SpliceInfo;
import com.belroria.source.common.net.HttpHelper;
import com.belroria.source.common.net.HttpResult;
import com.belroria.source.system.PlaySpliceLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as an app uses it, with Robolectric as the host: run with mvn -q test -Dtest=SpliceExample.
 * The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SpliceExample {

	@Test
	public void run() throws Exception {
		try (Loopback server = new Loopback()) {
			Path dir = Files.createTempDirectory("splices");
			// 188 zero bytes; as needdownload is false for i = 0, this file is handed out without
			// a request.
			Files.write(dir.resolve("0.ts"), new byte[188]);
			SpliceInfo info = new SpliceInfo();
			info.endfiletime = 1700000000;
			for (int i = 0; i < 3; i++) {
				PlaySplice ps = new PlaySplice();
				ps.needdownload = i > 0;
				ps.url = server.url("/" + i + ".ts");
				ps.path = dir.resolve(i + ".ts").toString();
				// Bodies grow by 1000 spaces per splice, so the printed sizes differ: splice 2 is
				// "splice 2" plus 2000 spaces, 2008 bytes.
				server.answer("/" + i + ".ts", "splice " + i + " ".repeat(1000 * i), 200);
				info.playSplices.add(ps);
			}
			info.indexSize = info.playSplices.size();

			PlaySpliceLoader.load(info);
			for (int i = 0; i < info.indexSize; i++) {
				String key = info.endfiletime + "_" + i;
				String[] path = new String[1];
				// The one-element array lets the lambda pass the polled path out to the print
				// below.
				Loopback.idleUntil(() -> (path[0] = PlaySpliceLoader.getPlaySpliceLocation(key)) != null);
				System.out.println(key + " -> " + path[0] + " (" + new File(path[0]).length() + " bytes)");
			}
			PlaySpliceLoader.close();

			server.answer("/api", "{\"ok\":true}", 200);
			HttpResult result = new HttpHelper().sendPost(server.url("/api"), "{\"hello\":1}".getBytes());
			System.out.println("sendPost: status " + result.status + ", reply "
					+ new String(result.inputStream.readAllBytes()));
		}
	}
}
