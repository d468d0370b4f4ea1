/*
 * Passes change and invalidation notices from an observed data set on to the held chooser view's b
 * field, after the base class handling.
 */
package com.CyleRia.RashidElMajid;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{
	final ActivityChooserView view;
	
	ChooserDataObserver(ActivityChooserView view)
	{
		super();
		
		this.view = view;
	}
	
	@Override
	public final void onChanged()
	{
		super.onChanged();
		
		view.b.notifyDataSetChanged();
	}
	
	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		
		view.b.notifyDataSetInvalidated();
	}
}
