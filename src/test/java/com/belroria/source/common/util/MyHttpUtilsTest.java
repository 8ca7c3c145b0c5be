/*
 * Checks which MyHttpUtils factories hand out one shared instance and which build a new one on
 * each call.
 */
package com.belroria.source.common.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsTest {

	@Test
	public void httpUtilsIsSharedOnceBuiltAndNewOnesAreNot() {
		// Clearing the static field makes the next call build the shared instance whatever earlier
		// tests left; the pool size given afterwards is then ignored, as the next asserts show.
		MyHttpUtils.http = null;
		HttpUtils shared = MyHttpUtils.getHttpUtilsByPoolSize(2);

		assertSame(shared, MyHttpUtils.getHttpUtils());
		assertSame(shared, MyHttpUtils.getHttpUtilsByPoolSize(5));
		assertNotSame(MyHttpUtils.getNewHttpUtils(), MyHttpUtils.getNewHttpUtils());
	}

	@Test
	public void finalHttpIsNewAndBitmapUtilsShared() {
		assertNotSame(MyHttpUtils.getFinalHttp(), MyHttpUtils.getFinalHttp());
		assertSame(MyHttpUtils.getBitmapUtils(RuntimeEnvironment.getApplication()),
				MyHttpUtils.getBitmapUtils(RuntimeEnvironment.getApplication()));
	}
}
