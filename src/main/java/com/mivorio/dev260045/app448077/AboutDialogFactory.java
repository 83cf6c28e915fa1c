/*
 * Builds the About dialog by inflating the about layout under the AboutDialog theme, then filling
 * or hiding each optional view it finds, then wrapping the result in an AlertDialog with a title,
 * an icon and an OK button. Every view lookup is null-checked, so a layout that lacks any of these
 * ids still produces a dialog. The logo and banner share one click listener. The caller gets the
 * dialog unshown and must show it.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // Both the inflation and the dialog builder use this themed context, so the layout and the
        // dialog take the AboutDialog style rather than the caller's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(ctw, R.layout.about_dialog, null);
        TextView version = (TextView) aboutView.findViewById(R.id.app_version);
        if (null != version) {
            // The resource is passed through Html.fromHtml, so markup in it renders. If the
            // package lookup fails, the version slot gets an empty string.
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView developer = (TextView) aboutView.findViewById(R.id.app_developer);
        if (null != developer) {
            // LinkMovementMethod makes the anchor in the HTML below respond to taps; without it
            // the link would render as text only.
            developer.setMovementMethod(LinkMovementMethod.getInstance());
            String devHtml = context.getString(R.string.about_dialog_developed_by, "<b><a href=\"http://profiles.example/developer\">Sample Apps</a></b>");
            developer.setText(Html.fromHtml(devHtml));
            developer.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView) aboutView.findViewById(R.id.build_version);
        if (null != buildVersion) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView copyright = (TextView) aboutView.findViewById(R.id.copyright);
        if (null != copyright) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        // Built with the caller's context rather than the themed one, and attached to both the
        // logo and the banner below.
        AboutLogoClickListener adsVisibilityListener = new AboutLogoClickListener(context);
        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
        TextView blurb = (TextView) aboutView.findViewById(R.id.about_mivorio);
        if (null != blurb) {
            blurb.setMovementMethod(LinkMovementMethod.getInstance());
            String blurbHtml = context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=\"http://profiles.example/developer\">Mivorio</a></b>");
            blurb.setText(Html.fromHtml(blurbHtml));
        }
        View logo = aboutView.findViewById(R.id.mivorio_logo);
        if (logo != null) {
            logo.setOnClickListener(adsVisibilityListener);
        }
        View banner = aboutView.findViewById(R.id.mivorio_banner);
        if (banner != null) {
            banner.setOnClickListener(adsVisibilityListener);
        }
        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        // Its return value, if any, is not used, and the analytics notice below is hidden either
        // way.
        AnalyticsConfig.check();
        View analyticsNoticeView = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNoticeView != null) {
            analyticsNoticeView.setVisibility(View.GONE);
        }

        AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(ctw)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);
        return aboutBuilder.create();
    }

    /**
     * Reads versionName from the app's own PackageInfo. NameNotFoundException is swallowed and
     * becomes an empty string, so the dialog still builds when the lookup fails.
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return pi.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe){}
        return "";
    }
}
