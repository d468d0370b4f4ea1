/*
 * After each global layout, while c() is true, shows or dismisses the chooser view's f() to match
 * whether the view is shown.
 */
package com.CyleRia.RashidElMajid;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
    ChooserLayoutListener(ActivityChooserView activitychooserview) {
        this.chooserView = activitychooserview;
    }

    public final void onGlobalLayout() {
        if (chooserView.c()) {
            if (!chooserView.isShown())
                chooserView.f().dismiss();
            else {
                chooserView.f().show();
                // Listener a is optional, so it is only notified when set.
                if (chooserView.a != null)
                    chooserView.a.subUiVisibilityChanged(true);
            }
        }
    }

    final ActivityChooserView chooserView;
}
