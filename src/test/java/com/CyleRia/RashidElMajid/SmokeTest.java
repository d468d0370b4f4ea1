package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void cachesIconFromResources() {
		Context context = RuntimeEnvironment.getApplication();
		LruImageCache cache = new LruImageCache(context);
		Drawable icon = context.getResources().getDrawable(R.drawable.ic_launcher_icon);
		cache.put(3, icon);
		assertTrue(cache.contains(3));
		assertEquals(48, cache.get(3).getIntrinsicWidth());
		assertEquals("Rashid El Majid", context.getString(R.string.app_name));
	}
}
