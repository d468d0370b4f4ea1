/*
 * Refreshes an ActivityChooserView's appearance each time its observed data set reports a change.
 */
package com.CyleRia.RashidElMajid;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataSetObserver(ActivityChooserView view) {
        chooserView = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // Runs after the superclass call, on the view given at construction.
        ActivityChooserView.updateAppearance(chooserView);
    }
}
