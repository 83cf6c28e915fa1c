/*
 * Home shows the section_titles array as a plain list. A tap launches the class name at the same
 * position in section_classes. The two arrays must stay in the same order, and section_classes
 * must be at least as long as section_titles.
 */
package com.mivorio.dev260045.app448077;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the sections by title and opens the one tapped.
 */
public class Home extends SherlockListActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.section_titles)));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    String[] classes = getResources().getStringArray(R.array.section_classes);
    // position indexes the titles list, so a shorter classes array throws
    // ArrayIndexOutOfBoundsException here.
    ActivityLauncher.launchActivityByName(this, classes[position], "section");
  }
}
