// Stand-in for an outside ad service: it loads and shows nothing.
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in ad network that shows no ads. */
public final class FallbackNetwork4 extends AdNetwork {
	@Override
	protected final int getViewId() { return 0; }
	@Override
	protected final boolean isLoaded() { return false; }
	@Override
	protected final boolean show(final Activity activity, final View adView) { return false; }

	@Override
	public final boolean attachTo(final Activity activity, final ViewGroup layout, final AdSettings adSettings) { return false; }
}
