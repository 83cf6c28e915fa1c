package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The radio sections' share action (menu item R.id.share, android:actionProviderClass): an
 * ActivityChooserView over the ActivityHistoryModel of the history file, which lists the
 * activities that take the share intent and remembers the ones chosen.
 */
public class ShareActionProvider extends ActionProvider {

  private final Context context;
  private String historyFileName = "share_history.xml";

  public ShareActionProvider(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public View onCreateActionView() {
    ActivityChooserView view = new ActivityChooserView(context);
    view.setDataModel(ActivityHistoryModel.getInstance(context, historyFileName));
    view.provider = this;
    return view;
  }

  public void setShareHistoryFileName(String fileName) {
    historyFileName = fileName;
  }

  public void setShareIntent(Intent shareIntent) {
    ActivityHistoryModel.getInstance(context, historyFileName).setIntent(shareIntent);
  }
}
