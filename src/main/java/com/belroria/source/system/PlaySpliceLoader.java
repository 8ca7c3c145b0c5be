/*
 * Downloads the splices of one SpliceInfo on a background thread, one at a time, and records each
 * finished splice's local path in playSpliceMap under the key "endfiletime_i". load() resets all
 * state and queues the first window of splices. Each path a consumer takes through
 * getPlaySpliceLocation pulls one more splice into the window, so downloading stays only a window
 * ahead of playback. The Loader thread hands the queue head to action(), and action's callbacks
 * remove that head and set downFinish back to true, which lets the next download begin.
 */
package com.belroria.source.system;

import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belroria.playback.entity.PlaySplice;
import com.belroria.playback.entity.SpliceInfo;
import com.belroria.source.common.util.LogUtil;
import com.belroria.source.common.util.MyHttpUtils;
import com.belroria.source.common.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaySpliceLoader {
	private final static String TAG = PlaySpliceLoader.class.getSimpleName();

	/**
	 * Shared by insertLondInfo, which adds, and the Loader thread and callbacks, which take; it is
	 * also the lock for the window fields and downFinish.
	 */
	private final static List<Loader.Holder> queue = new ArrayList<Loader.Holder>();

	private static Loader loader = new Loader(true);

	private static SpliceInfo spliceInfo;

	/**
	 * Splices added per window step at the start; getPlaySpliceLocation steps by 1 instead.
	 */
	private static int MAX_DOWN_NUM = 10;

	/**
	 * Window indexes into spliceInfo; the end is exclusive and the next window starts at it.
	 */
	public static int startDownPostion = 0;
	public static int endDownPostion = 0;
	public static volatile boolean isDownEnd = false;

	/**
	 * True when no download is in flight; the Loader thread waits while it is false.
	 */
	public static volatile boolean downFinish = true;

	public static Map<String, String> playSpliceMap = new HashMap<String, String>();

	/**
	 * Handle of the in-flight download, kept so close() and load() can cancel it.
	 */
	public static HttpHandler hhhandler = null;

	/**
	 * A path is handed out once, since the entry is removed on read, and each hit advances the
	 * window by one splice. A missing or invalid entry returns null and advances nothing. The
	 * locks are taken in the same order as in onSuccess: playSpliceMap, then queue.
	 */
	public static String getPlaySpliceLocation(String key) {

		synchronized (playSpliceMap) {
			String location = null;
			if (StringUtils.isValid(playSpliceMap.get(key))) {
				location = playSpliceMap.get(key);
				playSpliceMap.remove(key);
				insertLondInfo(false, 1);
			}
			return location;
		}
	}

	static {
		// Only the Loader made here gets this priority; load() makes new threads without setting
		// it.
		loader.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * Signals the thread to stop at its next loop check; with loader null, a later load() builds a
	 * fresh thread.
	 */
	public static void close() {
		if (hhhandler != null) {
			hhhandler.cancel();
		}

		if (loader != null) {
			loader.load = false;
			loader = null;
		}
	}

	/**
	 * Replaces the worker thread; the old one stops at its next check of load. Cancels the running
	 * download, drops what the last load left queued, resets the window and queues the first batch.
	 */
	public static void load(SpliceInfo _spliceInfo) {
		synchronized (queue) {
			if (loader != null) {
				loader.load = false;
				loader = null;
			}
			
			queue.clear();
			downFinish = true;
			if (hhhandler != null) {
				hhhandler.cancel();
			}
			hhhandler = null;
			loader = new Loader(true);
			playSpliceMap = new HashMap<String, String>();

			spliceInfo = _spliceInfo;
			isDownEnd = false;
			startDownPostion = 0;
			endDownPostion = 0;
			insertLondInfo(true);
			queue.notifyAll();

		}

		// Thread.start throws if called twice, so the thread is started only while it is new.
		if (loader.getState() == Thread.State.NEW) {
			loader.start();
		}
	}


	public static void insertLondInfo(boolean isStart) {
		insertLondInfo(isStart,MAX_DOWN_NUM);
	}

	/**
	 * Moves the window [startDownPostion, endDownPostion) forward by maxDownNum splices, clamped
	 * to indexSize. Reaching the end sets isDownEnd, and after that later calls add nothing. With
	 * indexSize 25 and 10 per step, the windows are 0–10, then 10–20, then 20–25 and done. Splices
	 * that need no download go straight into playSpliceMap under the key "endfiletime_i". The rest
	 * are queued, also after close().
	 */
	public static void insertLondInfo(boolean isStart,int maxDownNum) {

		synchronized (queue) {

			if (!isDownEnd) {
				int indexSize = spliceInfo.indexSize;
				if (indexSize > 0) {

					if (isStart) {
						startDownPostion = 0;
					} else {
						startDownPostion = endDownPostion;
					}

					if (startDownPostion + maxDownNum > indexSize) {
						isDownEnd = true;
						endDownPostion = indexSize;
					} else {
						endDownPostion = startDownPostion + maxDownNum;
					}

					for (int i = startDownPostion; i < endDownPostion; i++) {

						PlaySplice ps = spliceInfo.getPlaySplice(i);
						if (!ps.needdownload) {
							playSpliceMap
									.put(spliceInfo.endfiletime + "_" + i, ps.path);
						} else {
							Loader.Holder holder = new Loader.Holder();
							holder.id = spliceInfo.endfiletime + "_" + i;
							holder.url = ps.url;
							holder.localPath = ps.path;
							LogUtil.d("playsplice_",
									" add playSpliceMap: key:"
											+ holder.id
											+ ";startDownPostion:"
											+ startDownPostion
											+ ";endDownPostion:"
											+ endDownPostion);
							queue.add(holder);
						}
					}
					
					System.gc();
				}
			}


		}
	}

	public interface CallBack {
		void process(String url, final ImageView iv);
	}

	private static class Loader extends Thread {

		public volatile boolean load = true;

		public Loader(boolean load) {
			this.load = load;
		}

		@Override
		public void run() {
			try {
				// While a download runs, the thread polls every 50 ms. With an empty queue it ends
				// once the window has reached the end, and otherwise polls every 100 ms for more
				// splices.
				while (load) {
					if (!downFinish) {
						Thread.sleep(50);
						continue;
					} else {
						if (isDownEnd && queue.size() == 0) {
							load = false;
							continue;
						} else if (!isDownEnd && queue.size() == 0) {
							Thread.sleep(100);
							continue;
						}
					}

					final Holder holder;
					// 队首条目在下载结束后才移除
					synchronized (queue) {
						// The head stays queued until its download ends: onSuccess and onFailure both
						// remove it, so a splice that fails is skipped.
						holder = queue.get(0);
					}

					// action only starts the download and returns; its setting of downFinish to
					// false is what holds the next pass until a callback fires.
					action(holder);

					System.gc();

				}
			} catch (Exception e) {
				// Any exception, an interrupted sleep included, ends the thread for good.
				Log.e("TAG", "Something wrong with ImageLoader thread. " + e.getMessage());
			}
		}

		private static class Holder {

			public String url;

			public String id;
			
			public String localPath;
			
		}
	}
	
	

	@SuppressWarnings("deprecation")
	private static void action(final Loader.Holder holder) {
		// Set before the download starts so the loop waits; each callback sets it back to true
		// under the queue lock.
		downFinish = false;

		final File targetFile = new File(holder.localPath);
		// The old file is removed so the download writes it anew.
		if (targetFile.exists()) {
			targetFile.delete();
		}
		
		hhhandler = MyHttpUtils.getNewHttpUtils().download(holder.url,
				holder.localPath, true, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// 接口成功，
						synchronized (playSpliceMap) {
							synchronized (queue) {
								if (queue.size() > 0) {
									// The path goes into playSpliceMap only after removal, so a
									// reader sees it once the splice is out of the queue.
									queue.remove(holder);
								}
								downFinish = true;
							}
							playSpliceMap.put(holder.id, holder.localPath);

							LogUtil.d("getAvioPath",
									" action download end finish playSpliceMap: key:"
											+ holder.id + "holder.url:" + holder.url
											+ " ; locationUrl:" + holder.localPath);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d("getAvioPath",
									"onFailure action download end finish playSpliceMap: key:"
											+ holder.id + "holder.url:" + holder.url
											+ " ; locationUrl:" + holder.localPath+"error:"+error+";msg:"+msg);
						// No path is recorded, so lookups of this key keep returning null and
						// never advance the window.
						synchronized (queue) {
							queue.remove(holder);
							downFinish = true;
						}

					}
				});
		
	}
}
