/*
 * Lets a component be bound to an activity and parent view, then released through dispose.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.View;

public interface ViewAttachable {
    void attach(Activity activity, View parentView);
    void dispose();
}
