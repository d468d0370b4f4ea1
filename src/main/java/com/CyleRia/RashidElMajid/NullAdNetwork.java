/*
 * Stub ad network: its view id is 0, isLoaded is false, and show and attachTo return false without
 * touching the activity, view or layout.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AdNetwork /* never shows ads */ {
	@Override
	protected final int getViewId() { return 0; }
	@Override
	protected final boolean isLoaded() { return false; }
	@Override
	protected final boolean show(final Activity activity, final View adView) { return false; }

	@Override
	public final boolean attachTo(final Activity activity, final ViewGroup layout, final AdSettings adSettings) { return false; }
}
