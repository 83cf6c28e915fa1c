package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The section list (R.array.section_classes and R.array.section_titles) as each section's action
 * bar shows it, and the default options menu every section passes on.
 */
public final class ActionBarHelper {

  private ActionBarHelper() {
  }

  /** The calling section's index in the section list, or -1. */
  public static int getThemeId(Context context) {
    String[] classes = context.getResources().getStringArray(R.array.section_classes);
    return Arrays.asList(classes).indexOf(context.getClass().getSimpleName());
  }

  /** The title of the section at the index, or the app name for none. */
  public static String getTitle(Context context, int index) {
    String[] titles = context.getResources().getStringArray(R.array.section_titles);
    return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
  }

  /** One-time bar setup: the classic style shows the app icon, the other styles its logo. */
  public static void configure(ActionBar actionBar, boolean homeAsUpEnabled, boolean classicStyle) {
    actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
    actionBar.setDisplayUseLogoEnabled(!classicStyle);
  }

  public static void applyTheme(Activity activity, ActionBar actionBar, int index) {
    actionBar.setTitle(getTitle(activity, index));
  }

  public static void updateActionBar(ActionBar actionBar, int index) {
    actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
  }

  /** Handles the default options menu's items; returns false for any other. */
  public static boolean handleOptionsItem(Activity activity, MenuItem item) {
    if (item.getItemId() == R.id.about) {
      activity.showDialog(0);
      return true;
    }
    return false;
  }
}
