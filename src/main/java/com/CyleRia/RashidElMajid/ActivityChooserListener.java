/*
 * Routes the click, long-click, list-item-click and popup-dismiss callbacks of one
 * ActivityChooserView to that view and its adapter's data model. Every callback reads or writes
 * fields of the view passed to the constructor. The flag o is set here by a long click on h and
 * cleared by a click on f. It decides whether a later list click sets the default activity or
 * launches one.
 */
package com.CyleRia.RashidElMajid;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {
	@Override
	public final void onClick(View view) {
		// Clicking h asks the data model for the intent at the index of the adapter's default
		// activity. A null intent means nothing is started.
		if (view == chooserView.h) {
			chooserView.b();
			Intent intent = chooserView.b.getDataModel().chooseActivity(
					chooserView.b.getDataModel().getActivityIndex(chooserView.b.getDefaultActivity()));
			if (intent != null) {
				chooserView.s.startActivity(intent);
			}
		} else if (view == chooserView.f) {
			// Clearing o before calling a makes the next list click launch an activity rather than
			// change the default.
			chooserView.o = false;
			chooserView.a(chooserView.p);
		} else {
			// Only h and f are handled; any other view throws.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onDismiss() {
		if (chooserView.n != null) {
			chooserView.n.onDismiss();
		}
		if (chooserView.a != null) {
			chooserView.a.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		switch (((ChooserListAdapter) adapterview.getAdapter())
				.getItemViewType(i)) {
		case 0:
			chooserView.b();
			if (chooserView.o) {
				// Position 0 is skipped, so picking the first row while o is set changes nothing.
				if (i > 0) {
					chooserView.b.getDataModel().setDefaultActivity(i);
				}
			} else {
				boolean flag;
				Intent intent;
				if (!chooserView.b.showsDefaultActivity()) {
					flag = true;
				} else {
					flag = false;
				}
				// The default activity is not part of the list, so positions are shifted by one
				if (flag) {
					// Example: with the default activity hidden, tapping row 0 chooses data model
					// index 1.
					i++;
				}
				intent = chooserView.b.getDataModel().chooseActivity(i);
				if (intent != null) {
					chooserView.s.startActivity(intent);
				}
			}
			break;

		case 1:
			// Item type 1 calls a with Integer.MAX_VALUE, the largest int.
			chooserView.a(0x7fffffff);
			break;

		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		if (view == chooserView.h) {
			// On an empty adapter the long click does nothing, but it is still reported as
			// consumed.
			if (chooserView.b.getCount() > 0) {
				chooserView.o = true;
				chooserView.a(chooserView.p);
			}
		} else {
			throw new IllegalArgumentException();
		}
		return true;
	}

	private ActivityChooserListener(ActivityChooserView activitychooserview) {
		chooserView = activitychooserview;
	}

	/**
	 * The byte argument is ignored and only selects this constructor over the private one.
	 */
	ActivityChooserListener(ActivityChooserView activitychooserview, byte b) {
		this(activitychooserview);
	}

	// Fields
	final ActivityChooserView chooserView;
}
