/*
 * Configures an ActionBarSherlock action bar and its Up and About items from the current
 * activity's manifest entry. getActivityInfo is the one lookup the other methods go through. When
 * the package manager does not know the component, it yields null and each caller falls back: to
 * the application theme, the app_name string, or no parent. Nothing is cached, so every call
 * queries the package manager again.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens: title and theme as the manifest gives them for the
 * activity, home-as-up, and the Up and About options items.
 */
final class ActionBarHelper {
	/** Meta-data under which the manifest names an activity's parent. */
	private static final String PARENT_ACTIVITY_META_DATA = "android.support.PARENT_ACTIVITY";
	/** The screens' DIALOG_ID_ABOUT. */
	private static final int DIALOG_ID_ABOUT = 0;

	private ActionBarHelper() {
	}

	/**
	 * GET_META_DATA is needed so that info.metaData is filled for getParentActivityName; the
	 * result is null when the component is not registered.
	 */
	private static ActivityInfo getActivityInfo(final Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The theme style the manifest gives the activity, else the application's; 0 when there is none.
	 */
	static int getThemeId(final Context context) {
		if (context instanceof Activity) {
			final ActivityInfo info = getActivityInfo((Activity) context);
			// getThemeResource gives the activity's own theme, or the application theme when the
			// activity sets none.
			if (info != null) return info.getThemeResource();
		}
		// Non-activity contexts and unregistered activities fall back to the application theme,
		// which is 0 when none is set.
		return context.getApplicationInfo().theme;
	}

	/**
	 * The activity's label from the manifest (the application's label when the activity has none).
	 */
	static String getTitle(final Activity activity, final int themeId) {
		final ActivityInfo info = getActivityInfo(activity);
		// Without manifest info, the app_name string is used as the title.
		if (info == null) return activity.getString(R.string.app_name);
		return info.loadLabel(activity.getPackageManager()).toString();
	}

	/**
	 * A drop-down in the action bar takes the place of the title; home-as-up shows the Up arrow.
	 */
	static void setupActionBar(final ActionBar actionBar, final boolean hasDropDown, final boolean homeAsUp) {
		actionBar.setDisplayShowTitleEnabled(!hasDropDown);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Shows the activity's title and the theme's action bar background. */
	static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
		actionBar.setTitle(getTitle(activity, themeId));
		updateTheme(actionBar, themeId);
	}

	/**
	 * Sets the background that the theme's action bar style gives; nothing changes when the theme
	 * or its style gives none.
	 */
	static void updateTheme(final ActionBar actionBar, final int themeId) {
		if (actionBar == null || themeId == 0) return;
		final Context context = actionBar.getThemedContext();

		// Resolves actionBarStyle inside themeId's style; index 0 matches the single attribute
		// requested.
		final TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { R.attr.actionBarStyle });
		final int styleId = theme.getResourceId(0, 0);
		// Recycled right after the read, so the typed array is released before the next
		// obtainStyledAttributes.
		theme.recycle();
		if (styleId == 0) return;

		// A second lookup reads the background attribute inside the action bar style.
		final TypedArray style = context.obtainStyledAttributes(styleId, new int[] { R.attr.background });
		final Drawable background = style.getDrawable(0);
		style.recycle();
		if (background != null) actionBar.setBackgroundDrawable(background);
	}

	/**
	 * Up goes to the parent the manifest declares; About shows the screen's about dialog. Returns
	 * false for any other item, and for Up when no parent is declared.
	 */
	static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			final String parent = getParentActivityName(activity);
			if (parent == null) return false;
			final Intent intent = new Intent();
			intent.setClassName(activity, parent);
			// CLEAR_TOP closes the activities above an existing parent in the task, and finish
			// then removes this one too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			return true;
		}
		if (itemId == R.id.about) {
			activity.showDialog(DIALOG_ID_ABOUT);
			return true;
		}
		return false;
	}

	/**
	 * The full class name of the activity's parent from the manifest's meta-data
	 * android.support.PARENT_ACTIVITY or parentActivityName; null when neither is given.
	 */
	static String getParentActivityName(final Activity activity) {
		final ActivityInfo info = getActivityInfo(activity);
		if (info == null) return null;
		String parent = info.metaData != null ? info.metaData.getString(PARENT_ACTIVITY_META_DATA) : null;
		// ActivityInfo has parentActivityName from API 16, so this check keeps older devices on
		// the meta-data path.
		if (parent == null && Build.VERSION.SDK_INT >= 16) parent = info.parentActivityName;
		// A relative name such as ".Main" in package com.x becomes com.x.Main, the full form
		// setClassName needs.
		if (parent != null && parent.startsWith(".")) parent = activity.getPackageName() + parent;
		return parent;
	}
}
