package com.CyleRia.RashidElMajid;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListAdapter for ActivityChooserView
 */
final class ChooserListAdapter extends BaseAdapter {
   /**
    * The view is kept for its context and for the data-model observer that setDataModel registers
    * and unregisters.
    */
   ChooserListAdapter(ActivityChooserView chooserView) {
      this.chooserView = chooserView;
   }

   final ActivityChooserView chooserView;

   private ActivityChooserModel dataModel;

   /**
    * Cap on activity rows, not counting the footer row.
    */
   private int maxActivityCount = 4;

   private boolean showDefault;

   private boolean highlightDefault;

   private boolean showFooter;

   {
       // The default activity is listed until setShowDefaultActivity turns it off.
       showDefault = true;
   }

   @Override
   public int getItemViewType(int position) {
       // When the footer is shown it always takes the last position, and every other position is
       // an activity row.
       if (showFooter && position == getCount() - 1) {
           return 1;
       } else {
           return 0;
       }
   }

   @Override
   public int getViewTypeCount() {
       return 3;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getCount() {
       // Example: 6 activities, the default hidden and present, max 4, footer on gives 6 - 1 = 5,
       // capped to 4, plus the footer, so 5 rows.
       final int count = dataModel.getActivityCount();

       int n = count;
       if (!showDefault && dataModel.getDefaultActivity() != null) {
           n = count - 1;
       }
       n = Math.min(n, maxActivityCount);
       if (showFooter) {
           n = n + 1;
       }
       return n;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object getItem(int position) {
       switch(getItemViewType(position))
       {
           case 0:
               
                   int n = position;
                   // With the default hidden, the list skips model index 0, so list position p
                   // reads model index p + 1.
                   if (!showDefault && dataModel.getDefaultActivity() != null) {
                       n = position + 1;
                   }
                   return dataModel.getActivity(n);
           case 1:
               
                   // The footer row has no backing item.
                   return null;
           
           default:
               throw new IllegalArgumentException();
       }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public long getItemId(int position) {
       return position;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       switch(getItemViewType(position))
       {
           case 0:
               {
                   // A recycled view is reused only if it still has the activity row id; footer
                   // views carry id 1 and are inflated fresh here.
                   if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                       convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                   }

                   final PackageManager packageManager = chooserView.s.getPackageManager();

                   // Set the icon
                   final ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                   final ResolveInfo activity = (ResolveInfo) getItem(position);
                   iconView.setImageDrawable(activity.loadIcon(packageManager));

                   // Set the title.
                   final TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                   titleView.setText(activity.loadLabel(packageManager));

                   if (ActivityChooserView.t) {
                       // Only row 0 can be highlighted, and only when it is the shown default; the
                       // else branch clears activation left on a recycled view.
                       if (showDefault && position == 0 && highlightDefault) {
                           convertView.setActivated(true);
                       } else {
                           convertView.setActivated(false);
                       }
                   }
                   break;
               }
           
           case 1:
               {
                   // Footer views are tagged with id 1, so a recycled footer keeps its title and
                   // skips both inflation and setText.
                   if (convertView == null || convertView.getId() != 1) {
                       convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                       convertView.setId(1);
                       final TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                       titleView.setText(chooserView.s.getString(R.string.activity_chooser_view_see_all));
                   }
                   break;
               }
           
           default:
               throw new IllegalArgumentException();
       }
       return convertView;
   }

   /**
    * @return Measures the width needed to fit the widest item and returns that value.
    */
   public int measureContentWidth() {
       // The user may have specified some of the target not to be shown but we
       // want to measure all of them since after expanding the width would
       // be accommodate for them.
       final int oldMaxActivityCount = maxActivityCount;
       maxActivityCount = Integer.MAX_VALUE;

       int maxWidth = 0;
       View itemView = null;
       // UNSPECIFIED specs let each row report its natural width.
       final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
       final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
       final int itemCount = getCount();
       for (int i = 0; i < itemCount; i++) {
           // The same view is passed back so getView can recycle it between rows; the parent is
           // null because the view is only measured.
           itemView = getView(i, itemView, null);
           itemView.measure(widthMeasureSpec, heightMeasureSpec);
           maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
       }

       // Restore the old max count.
       maxActivityCount = oldMaxActivityCount;

       return maxWidth;
   }

   /**
    * Sets the maximum number of activities to display.
    * @param maxActivityCount The max number.
    */
   public void setMaxActivityCount(int maxActivityCount) {
       // Equal values skip notifyDataSetChanged and the relayout it causes.
       if (this.maxActivityCount != maxActivityCount) {
           this.maxActivityCount = maxActivityCount;
           notifyDataSetChanged();
       }
   }

   /**
    * Gets the default activity.
    *
    * @return The default activity or <code>null</code>.
    */
   public ResolveInfo getDefaultActivity() {
       return dataModel.getDefaultActivity();
   }

   /**
    * Shows or hides the default activity.
    */
   public void setShowDefaultActivity(boolean showDefaultActivity,
           boolean highlightDefaultActivity) {
       // Changing either flag alone is enough to refresh the list.
       if (this.showDefault != showDefaultActivity
               || this.highlightDefault != highlightDefaultActivity) {
           this.showDefault = showDefaultActivity;
           this.highlightDefault = highlightDefaultActivity;
           notifyDataSetChanged();
       }
   }

   /**
    * @return Whether the default activity is shown.
    */
   public boolean isShowingDefault() {
       return showDefault;
   }

   /**
    * Gets the number of activities in the list.
    *
    * @return The activity count.
    */
   public int getActivityCount() {
       return dataModel.getActivityCount();
   }

   /**
    * @return The maximal number of items that can be shown.
    */
   public int getMaxActivityCount() {
       return maxActivityCount;
   }

   /**
    * Sets the model to back the data for the adapter.
    * 
    * @param dataModel The model.
    *
    * @see #getDataModel()
    */
   public void setDataModel(ActivityChooserModel dataModel) {
       final ActivityChooserModel oldDataModel = chooserView.b.dataModel;
       // We have a model and an observer.
       if (oldDataModel != null && chooserView.isShown()) {
           try {
               oldDataModel.unregisterObserver(chooserView.k);
           } catch (IllegalStateException e) {
               // the observer was not registered
           }
       }
       this.dataModel = dataModel;
       // The observer is only registered while the chooser view is shown, matching the check used
       // when unregistering above.
       if (dataModel != null && chooserView.isShown()) {
           dataModel.registerObserver(chooserView.k);
       }
       notifyDataSetChanged();
   }

   /**
    * Gets the model that backs the data for the adapter.
    * 
    * @return The data model.
    *
    * @see #setDataModel(ActivityChooserModel)
    */
   public ActivityChooserModel getDataModel() {
       return dataModel;
   }

   /**
    * Toggling the footer changes getCount by one and which position is the footer.
    */
   public void setShowFooter(boolean showFooter) {
       if (this.showFooter != showFooter) {
           this.showFooter = showFooter;
           notifyDataSetChanged();
       }
   }
}
