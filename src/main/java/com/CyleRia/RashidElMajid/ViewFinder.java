/*
 * A thin static wrapper over View.findViewById with no caching, so each call searches the view
 * tree again.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Finds a view by id under a root view.
 */
final class ViewFinder {
	private ViewFinder() {
	}

	/** The view with the id under root (root itself included), or null. */
	static View find(final View root, final int id) {
		return root.findViewById(id);
	}
}
