/*
 * Starts a stored animation on a view held only by a weak reference, so a pending run does not
 * keep the view alive; it does nothing if the view is gone, GONE or the animation is null.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(final View view, final Animation animation) {
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}
	@Override
	public final void run() {
		final View mView = (View)this.viewRef.get();
		final Animation mAnimation = this.animation;
		if (mView != null && mAnimation != null && mView.getVisibility() != View.GONE) mView.startAnimation(mAnimation);
	}
}
