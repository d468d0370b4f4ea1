/*
 * Static hooks the screens call from their own lifecycle methods. The weak map keeps each
 * activity's ads without keeping a dead activity alive, and onDestroy removes the entry and
 * disposes of it.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The screens' lifecycle hooks for the ads: onCreate attaches an AdFallbackManager to the screen's
 * content layout, onDestroy disposes of it, and the other calls are forwarded to the networks.
 */
final class LifecycleHelper {
	/** The ads attached to each live activity. */
	private static final Map<Activity, ViewAttachable> attached = new WeakHashMap<Activity, ViewAttachable>();

	private LifecycleHelper() {
	}

	static void onCreate(final Activity activity, final View contentLayout) {
		// AdFallbackManager hears of the new screen before the new ads attach to it.
		AdFallbackManager.notifyCreate(activity);
		final ViewAttachable ads = new AdFallbackManager();
		ads.attach(activity, contentLayout);
		attached.put(activity, ads);
	}

	static void onStart(final Activity activity) {
		AdFallbackManager.notifyStart(activity);
	}

	static void onRestart() {
		AdFallbackManager.checkFallbackNetworksAgain();
	}

	static void onResume(final Activity activity) {
		AdFallbackManager.notifyResume(activity);
	}

	/** The networks take no pause hook. */
	static void onPause(final Activity activity) {
	}

	/** The networks take no stop hook. */
	static void onStop(final Activity activity) {
	}

	/** The networks take no back hook. */
	static void onBackPressed(final Activity activity) {
	}

	static void onDestroy(final Activity activity) {
		final ViewAttachable ads = attached.remove(activity);
		// A screen that never went through onCreate here has no entry, so only the destroy notice
		// is sent.
		if (ads != null) ads.dispose();
		AdFallbackManager.notifyDestroy();
	}

	/** Called before another activity is started. */
	static void prepare() {
		AdFallbackManager.checkFallbackNetworks();
	}

	/** Runs the runnable on the activity's UI thread. */
	static void post(final Activity activity, final Runnable runnable) {
		// Runs at once when already on the UI thread, otherwise queues it there.
		activity.runOnUiThread(runnable);
	}
}
