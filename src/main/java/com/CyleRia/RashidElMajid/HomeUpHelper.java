/*
 * Decides once per instance whether an activity should use home-as-up navigation and caches the
 * answer. Later calls return the first result whatever arguments they pass.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;

public final class HomeUpHelper {
    private boolean homeUpEnabled;
    private boolean homeUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String javascriptInterfaceName) {
        boolean z = true;
        if (!this.homeUpChecked) {
            new StringBuilder("shouldUseHomeAsUp called from ").append(activity);
            // Any name other than "none", including null, enables home-as-up. With "none" it is
            // still enabled when ActionBarHelper finds a parent activity name.
            if ("none".equals(javascriptInterfaceName)) {
                z = false;
            }
            if (z || ActionBarHelper.getParentActivityName(activity) != null) {
                z = true;
            } else {
                z = false;
            }
            this.homeUpEnabled = z;
            this.homeUpChecked = true;
        }
        return this.homeUpEnabled;
    }
}
