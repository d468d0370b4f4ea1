/*
 * Keeps one static slot per ad network and forwards the activity's create, start and resume events
 * to every slot that has been filled, always in the same field order. Because all fields are
 * static, every instance shares the slots and the fallback position. attach advances that
 * position, scans from it up to the maximum index for a network, and wires any network it picks to
 * this manager before showing it in a view found under the root view. dispose rewinds the position
 * to zero so the next attach starts again from the front.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ViewAttachable {
	/**
	 * Shared by all instances and 0 by default. attach raises it by one before scanning, so the
	 * first scan starts at 1, and dispose puts it back to 0.
	 */
	private static int currentFallbackIndex;
	/**
	 * Each slot stays null until assigned, and every forwarder checks for null first, so a network
	 * that was never created gets no lifecycle callbacks.
	 */
	private static FallbackNetwork1 fallbackNetwork1;
	private static FallbackNetwork2 fallbackNetwork2;
	private static FallbackNetwork3 fallbackNetwork3;
	private static FallbackNetwork4 fallbackNetwork4;
	private static FallbackNetwork5 fallbackNetwork5;
	private static FallbackNetwork6 fallbackNetwork6;
	private static FallbackNetwork8 fallbackNetwork8;
	private static FallbackNetwork10 fallbackNetwork10;
	/**
	 * This is the one slot attach fills on demand; once created, the same instance is reused on
	 * every later match.
	 */
	private static LeadBoltNetwork leadBoltNetwork;
	private static FallbackNetwork9 fallbackNetwork9;
	private static NullAdNetwork nullNetwork;
	private static FallbackNetwork11 fallbackNetwork11;
	private static FallbackNetwork12 fallbackNetwork12;
	private static FallbackNetwork13 fallbackNetwork13;
	private static FallbackNetwork14 fallbackNetwork14;
	/**
	 * This compile-time constant feeds both the lower bound of maxFallbackIndex and the selection
	 * test inside attach.
	 */
	private static final boolean fallbackDisabled = false;
	private static final boolean verbose = false;
	/**
	 * With fallbackDisabled false this is Math.max(0, 9) = 9; with true it would be Math.max(1, 9)
	 * = 9, so the upper scan bound is 9 either way.
	 */
	private static final int maxFallbackIndex = Math.max(fallbackDisabled ? 1 : 0, 9);

	/**
	 * Calls onCreate on each non-null slot in field order: networks 1 to 6, LeadBolt, 8, 9, 10,
	 * the null network, then 11 to 14. notifyStart and notifyResume use the same order.
	 */
	static void notifyCreate(final Activity activity) {
		if (fallbackNetwork1 != null) fallbackNetwork1.onCreate(activity);
		if (fallbackNetwork2 != null) fallbackNetwork2.onCreate(activity);
		if (fallbackNetwork3 != null) fallbackNetwork3.onCreate(activity);
		if (fallbackNetwork4 != null) fallbackNetwork4.onCreate(activity);
		if (fallbackNetwork5 != null) fallbackNetwork5.onCreate(activity);
		if (fallbackNetwork6 != null) fallbackNetwork6.onCreate(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onCreate(activity);
		if (fallbackNetwork8 != null) fallbackNetwork8.onCreate(activity);
		if (fallbackNetwork9 != null) fallbackNetwork9.onCreate(activity);
		if (fallbackNetwork10 != null) fallbackNetwork10.onCreate(activity);
		if (nullNetwork != null) nullNetwork.onCreate(activity);
		if (fallbackNetwork11 != null) fallbackNetwork11.onCreate(activity);
		if (fallbackNetwork12 != null) fallbackNetwork12.onCreate(activity);
		if (fallbackNetwork13 != null) fallbackNetwork13.onCreate(activity);
		if (fallbackNetwork14 != null) fallbackNetwork14.onCreate(activity);
	}

	static void checkFallbackNetworks() {
		// Nothing is forwarded to the networks here
		if (fallbackNetwork1 != null) { final FallbackNetwork1 network = fallbackNetwork1; }
		if (fallbackNetwork2 != null) { final FallbackNetwork2 network = fallbackNetwork2; }
		if (fallbackNetwork3 != null) { final FallbackNetwork3 network = fallbackNetwork3; }
		if (fallbackNetwork4 != null) { final FallbackNetwork4 network = fallbackNetwork4; }
		if (fallbackNetwork5 != null) { final FallbackNetwork5 network = fallbackNetwork5; }
		if (fallbackNetwork6 != null) { final FallbackNetwork6 network = fallbackNetwork6; }
		if (leadBoltNetwork != null) { final LeadBoltNetwork network = leadBoltNetwork; }
		if (fallbackNetwork8 != null) { final FallbackNetwork8 network = fallbackNetwork8; }
		if (fallbackNetwork9 != null) { final FallbackNetwork9 network = fallbackNetwork9; }
		if (fallbackNetwork10 != null) { final FallbackNetwork10 network = fallbackNetwork10; }
		if (nullNetwork != null) { final NullAdNetwork network = nullNetwork; }
		if (fallbackNetwork11 != null) { final FallbackNetwork11 network = fallbackNetwork11; }
		if (fallbackNetwork12 != null) { final FallbackNetwork12 network = fallbackNetwork12; }
		if (fallbackNetwork13 != null) { final FallbackNetwork13 network = fallbackNetwork13; }
		if (fallbackNetwork14 != null) { final FallbackNetwork14 network = fallbackNetwork14; }
	}

	/**
	 * Same slot order and null checks as notifyCreate, passing the activity to onStart.
	 */
	static void notifyStart(final Activity activity) {
		if (fallbackNetwork1 != null) fallbackNetwork1.onStart(activity);
		if (fallbackNetwork2 != null) fallbackNetwork2.onStart(activity);
		if (fallbackNetwork3 != null) fallbackNetwork3.onStart(activity);
		if (fallbackNetwork4 != null) fallbackNetwork4.onStart(activity);
		if (fallbackNetwork5 != null) fallbackNetwork5.onStart(activity);
		if (fallbackNetwork6 != null) fallbackNetwork6.onStart(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onStart(activity);
		if (fallbackNetwork8 != null) fallbackNetwork8.onStart(activity);
		if (fallbackNetwork9 != null) fallbackNetwork9.onStart(activity);
		if (fallbackNetwork10 != null) fallbackNetwork10.onStart(activity);
		if (nullNetwork != null) nullNetwork.onStart(activity);
		if (fallbackNetwork11 != null) fallbackNetwork11.onStart(activity);
		if (fallbackNetwork12 != null) fallbackNetwork12.onStart(activity);
		if (fallbackNetwork13 != null) fallbackNetwork13.onStart(activity);
		if (fallbackNetwork14 != null) fallbackNetwork14.onStart(activity);
	}

	static void checkFallbackNetworksAgain() {
		// Nothing is forwarded to the networks here
		if (fallbackNetwork1 != null) { final FallbackNetwork1 network = fallbackNetwork1; }
		if (fallbackNetwork2 != null) { final FallbackNetwork2 network = fallbackNetwork2; }
		if (fallbackNetwork3 != null) { final FallbackNetwork3 network = fallbackNetwork3; }
		if (fallbackNetwork4 != null) { final FallbackNetwork4 network = fallbackNetwork4; }
		if (fallbackNetwork5 != null) { final FallbackNetwork5 network = fallbackNetwork5; }
		if (fallbackNetwork6 != null) { final FallbackNetwork6 network = fallbackNetwork6; }
		if (leadBoltNetwork != null) { final LeadBoltNetwork network = leadBoltNetwork; }
		if (fallbackNetwork8 != null) { final FallbackNetwork8 network = fallbackNetwork8; }
		if (fallbackNetwork9 != null) { final FallbackNetwork9 network = fallbackNetwork9; }
		if (fallbackNetwork10 != null) { final FallbackNetwork10 network = fallbackNetwork10; }
		if (nullNetwork != null) { final NullAdNetwork network = nullNetwork; }
		if (fallbackNetwork11 != null) { final FallbackNetwork11 network = fallbackNetwork11; }
		if (fallbackNetwork12 != null) { final FallbackNetwork12 network = fallbackNetwork12; }
		if (fallbackNetwork13 != null) { final FallbackNetwork13 network = fallbackNetwork13; }
		if (fallbackNetwork14 != null) { final FallbackNetwork14 network = fallbackNetwork14; }
	}

	/**
	 * Same slot order and null checks as notifyCreate, passing the activity to onResume.
	 */
	static void notifyResume(final Activity activity) {
		if (fallbackNetwork1 != null) fallbackNetwork1.onResume(activity);
		if (fallbackNetwork2 != null) fallbackNetwork2.onResume(activity);
		if (fallbackNetwork3 != null) fallbackNetwork3.onResume(activity);
		if (fallbackNetwork4 != null) fallbackNetwork4.onResume(activity);
		if (fallbackNetwork5 != null) fallbackNetwork5.onResume(activity);
		if (fallbackNetwork6 != null) fallbackNetwork6.onResume(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onResume(activity);
		if (fallbackNetwork8 != null) fallbackNetwork8.onResume(activity);
		if (fallbackNetwork9 != null) fallbackNetwork9.onResume(activity);
		if (fallbackNetwork10 != null) fallbackNetwork10.onResume(activity);
		if (nullNetwork != null) nullNetwork.onResume(activity);
		if (fallbackNetwork11 != null) fallbackNetwork11.onResume(activity);
		if (fallbackNetwork12 != null) fallbackNetwork12.onResume(activity);
		if (fallbackNetwork13 != null) fallbackNetwork13.onResume(activity);
		if (fallbackNetwork14 != null) fallbackNetwork14.onResume(activity);
	}

	/**
	 * The body is empty, so the static slots and the fallback index keep their values after this
	 * call.
	 */
	static void notifyDestroy() {
	}

	@Override
	public final void dispose() {
		// Example: after three attaches the index is 3; dispose sets it to 0, so the next attach
		// scans from 1 again.
		AdFallbackManager.currentFallbackIndex = 0;
	}

	@Override
	public final void attach(final Activity activity, final View rootView) {
		// With a null root view nothing happens at all, and the fallback index is not advanced
		// either.
		if (rootView != null) {
			AdNetwork network = null;

			// Move past the current network before searching
			AdFallbackManager.currentFallbackIndex = AdFallbackManager.currentFallbackIndex + 1;
			// Scans from the advanced index up to 9 inclusive. Example: index 0 becomes 1 and i
			// runs 1 to 9; index 9 becomes 10 and the body is skipped, leaving network null.
			for (int i = AdFallbackManager.currentFallbackIndex; i <= AdFallbackManager.maxFallbackIndex; i++) {
				if (AdFallbackManager.fallbackDisabled && i == -1) {
					// Records where the match was found, so the next attach, after its own
					// increment, scans past it.
					AdFallbackManager.currentFallbackIndex = i;
					// Created here only on first selection; later matches reuse the stored
					// instance.
					if (AdFallbackManager.leadBoltNetwork == null) { AdFallbackManager.leadBoltNetwork = new LeadBoltNetwork(); }
					network = AdFallbackManager.leadBoltNetwork;
					break;
				}
			}

			// The network keeps a reference to this manager in owner and is flagged enabled before
			// any view lookup, so it is enabled even when no ad view is found.
			if (network != null) {
				network.owner = this;
				network.enabled = true;
			}

			if (network != null) {
				// The ad slot is looked up under rootView by the network's own view id; if nothing
				// matches, show is not called.
				final View adView = ViewFinder.find(rootView, network.getViewId());

				if (adView != null) network.show(activity, adView);
			}
		}
	}
}
