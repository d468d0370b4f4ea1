package com.CyleRia.RashidElMajid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Creates the about dialog with the app information.
     */
    static AlertDialog createDialog(Context context) {
        // The app name is formatted into the title template, and both strings are read from the
        // caller's context rather than the themed one.
        final String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));

        // Both the inflated view and the builder use this wrapper, so the AboutDialog style
        // reaches the dialog's contents and its frame alike.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(themedContext, R.layout.about_dialog, null);

        // App Version
        TextView appVersion = (TextView) dialogView.findViewById(R.id.app_version);
        if (appVersion != null) {
            String appVer = getAppVersion(context);
            // The version template is parsed as HTML so that markup in the resource renders; the
            // developer line below is parsed the same way and carries bold tags.
            appVersion.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_app_version, appVer)));
        }

        // Developer
        TextView appDeveloper = (TextView) dialogView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            // The developer line is made visible whatever its default in the layout.
            appDeveloper.setVisibility(View.VISIBLE);
        }

        // Build Version
        TextView buildVersion = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version,
                    "4.6.2/336"));
        }

        // Copyright
        TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // Separator
        View separator = dialogView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        // Andromo link
        View andromo = dialogView.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }
        // Andromo logo
        View andromoLogo = dialogView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        // Andromo banner
        View bannerAd = dialogView.findViewById(R.id.andromo_banner);
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
        }

        // Developer custom text
        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        // Analytics Notice
        Analytics.logAboutDialogView();

        // The analytics call runs each time the dialog is built, and the notice view is hidden
        // afterwards in every case.
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Returns the package's versionName, or an empty string when the package can't be found; in
     * that case the version template shows with an empty value.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return version;
    }
}
