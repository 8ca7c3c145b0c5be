/*
 * Serves the tests' HTTP calls on a loopback port. The constructor starts an accept thread, and
 * each connection gets its own thread running serve, which parses the request line and headers,
 * records them, waits on gate where one is set, then writes the canned reply. A test must call
 * answer for a path before any request reaches it, since serve looks up hits, statuses and replies
 * by that path. idleUntil lets a test wait for callbacks posted to Robolectric's main Looper, and
 * close releases any held reply and then closes the listening socket, which ends the accept loop.
 */
package com.belroria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loopback HTTP server for the tests, on plain sockets since the JDK's HttpServer refuses the
 * "EPlayer SDK Version" header name. Each path answers with its statuses in turn (the last one
 * repeated), one body and the cookie sid=abc, and keeps the count, headers and body of its requests.
 */
public class Loopback implements AutoCloseable {

	/**
	 * Port 0 lets the system pick a free port; binding to the loopback address keeps the server
	 * off other interfaces.
	 */
	private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final Map<String, int[]> statuses = new ConcurrentHashMap<>();
	/**
	 * Requests counted per path; answer resets a path's count to 0.
	 */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/**
	 * Only the latest request's headers per path are kept, with case-insensitive names.
	 */
	public final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
	public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	/** While set, replies wait for it. */
	public volatile CountDownLatch gate;

	public Loopback() throws IOException {
		// Accepts until the socket is closed; the IOException that close causes in accept ends the
		// loop quietly.
		new Thread(() -> {
			try {
				while (true) {
					Socket client = socket.accept();
					// A thread per connection, so one reply held by gate doesn't hold up requests
					// to other paths.
					new Thread(() -> serve(client)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + socket.getLocalPort() + path;
	}

	public void answer(String path, String body, int... codes) {
		// Answering a path again resets its count, so hits then counts only the later requests.
		hits.put(path, new AtomicInteger());
		replies.put(path, body);
		statuses.put(path, codes);
	}

	private void serve(Socket client) {
		try (Socket s = client; OutputStream out = s.getOutputStream()) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			// The second token of the request line: "POST /ok HTTP/1.1" gives "/ok"; a query
			// string would stay part of the path.
			String path = line(in).split(" ")[1];
			Map<String, String> seen = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			// Headers end at the blank line, for which line returns "".
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				seen.put(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
			}
			// Counted before the gate, so a test can see that a request arrived while its reply is
			// still held back.
			int n = hits.get(path).getAndIncrement();
			headers.put(path, seen);
			// Reads exactly Content-Length bytes of body, or none where that header is missing.
			bodies.put(path, in.readNBytes(Integer.parseInt(seen.getOrDefault("Content-Length", "0"))));
			// Copied once so a gate set or cleared meanwhile can't change between the null check
			// and await.
			CountDownLatch wait = gate;
			if (wait != null) {
				wait.await();
			}
			int[] codes = statuses.get(path);
			byte[] body = replies.get(path).getBytes();
			// Reply n takes status n of the list, the last one repeated: for codes {503, 200}, hit
			// 0 gets 503 and hits 1, 2 and on get 200. Connection: close and Content-Length let
			// the client read the body to its end.
			out.write(("HTTP/1.1 " + codes[Math.min(n, codes.length - 1)] + " X\r\nConnection: close\r\n"
					+ "Set-Cookie: sid=abc; Path=/\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
			out.write(body);
		} catch (IOException | InterruptedException e) {
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads up to \n and drops \r, so CRLF and bare LF both end a line; end of stream ends it
		// too.
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/** Runs what is posted to the main Looper until done is true, for at most 10 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Each round first checks done, then drains the main Looper's queued tasks and sleeps 20
		// ms so background threads can post more.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Override
	public void close() throws IOException {
		// Releases any request waiting on the gate before the socket closes, so its thread can
		// finish.
		CountDownLatch wait = gate;
		if (wait != null) {
			wait.countDown();
		}
		socket.close();
	}
}
