/*
 * Abstract ad network whose subclasses supply the view id, the load state, attachTo and show,
 * while owner and enabled are package fields set from outside. The onCreate, onStart and onResume
 * hooks do nothing unless a subclass overrides them.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network that AdFallbackManager may choose: it names the view it shows in, and receives
 * the activity lifecycle.
 */
public abstract class AdNetwork {
	/** The manager that chose this network; set when it is attached. */
	ViewAttachable owner;
	/** Set when the manager chooses this network. */
	boolean enabled;

	/** The id of the view this network shows its ad in. */
	protected abstract int getViewId();

	protected abstract boolean isLoaded();

	/** Shows the ad in adView; false when nothing was shown. */
	protected abstract boolean show(Activity activity, View adView);

	/** Adds the network's ad view to layout; false when nothing was added. */
	public abstract boolean attachTo(Activity activity, ViewGroup layout, AdSettings adSettings);

	/**
	 * The hooks are empty by default, so subclasses override only the ones they need.
	 */
	void onCreate(final Activity activity) {
	}

	void onStart(final Activity activity) {
	}

	void onResume(final Activity activity) {
	}
}
