/*
 * Keeps one shared model per history file name. The model lists the activities that can handle a
 * launch intent, plus a weighted, time-stamped history of which ones were picked. getInstance
 * creates the model and queues a background read of its history, and setIntent fills the activity
 * list from the package manager. chooseActivity and setDefaultActivity may add history records;
 * each add trims the list, queues a background write and passes both lists to the model listener
 * before observers are notified. The lists and the read and dirty flags are guarded by
 * historyLock, and all file work runs on one single-thread executor in the order it was queued.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable
{
  static final String TAG = ActivityHistoryModel.class.getSimpleName();

  private static final Object sLock = new Object();
  /**
   * Keyed by the file name exactly as passed in, before any ".xml" is added, so "share" and
   * "share.xml" get separate models.
   */
  private static final Map sModels = new HashMap();
  private static final Executor sExecutor = Executors.newSingleThreadExecutor();

  final Object historyLock = new Object();
  private final List activities = new ArrayList();
  final List historyRecords = new ArrayList();

  private ListPairCallback modelListener;
  private int historySize = 50;
  private boolean pendingRead;
  private boolean historyRead;
  boolean historyDirty;
  final Context context;
  final String fileName;
  private Intent launchIntent;
  private ChooseActivityListener listener;
  /**
   * Handler() binds to the Looper of the thread that first builds the model through getInstance,
   * and fails on a thread that has none.
   */
  final Handler handler;

  private ActivityHistoryModel(Context context, String historyFileName)
  {
    this.modelListener = new PackageRanker(this);
    this.pendingRead = true;
    this.historyRead = false;
    this.historyDirty = true;
    this.handler = new Handler();
    this.context = context.getApplicationContext();

    // Adds ".xml" unless the name is empty or already ends with it, so "share_history" becomes
    // "share_history.xml"; an empty name is kept and turns off both reading and writing.
    if ((TextUtils.isEmpty(historyFileName)) || (historyFileName.endsWith(".xml")))
      this.fileName = historyFileName;
    else
      this.fileName = (historyFileName + ".xml");
  }

  public static ActivityHistoryModel getInstance(Context context, String historyFileName)
  {
    synchronized (sLock)
    {
      ActivityHistoryModel model = (ActivityHistoryModel)sModels.get(historyFileName);

      if (model == null)
      {
        model = new ActivityHistoryModel(context, historyFileName);
        sModels.put(historyFileName, model);
      }

      // Locks are always taken as sLock, then historyLock. A fresh model has pendingRead and
      // historyDirty both set, so its first call queues a read and clears pendingRead, and an
      // immediate second call queues nothing.
      synchronized (model.historyLock)
      {
        if ((model.pendingRead) && (model.historyDirty))
        {
          model.pendingRead = false;
          model.historyRead = true;
          if (!TextUtils.isEmpty(model.fileName))
            sExecutor.execute(new HistoryReader(model, (byte)0));
        }

        return model;
      }
    }
  }

  /**
   * After a successful add, the history is marked dirty and trimmed, then historyRead must be set,
   * as getInstance does, or IllegalStateException is thrown. A HistoryWriter is queued when a file
   * name exists, pendingRead is set again and listeners are notified; the list's own add result is
   * returned.
   */
  private boolean addHistoryRecord(ActivityTimeWeight record)
  {
    synchronized (this.historyLock)
    {
      boolean added = this.historyRecords.add(record);

      if (added)
      {
        this.historyDirty = true;
        trimHistory();
        synchronized (this.historyLock)
        {
          if (!this.historyRead)
            throw new IllegalStateException("No preceding call to #readHistoricalData");

          if (this.historyDirty)
          {
            this.historyDirty = false;
            this.pendingRead = true;
            if (!TextUtils.isEmpty(this.fileName))
              sExecutor.execute(new HistoryWriter(this, (byte)0));
          }
        }
        notifyModelChanged();
      }

      return added;
    }
  }

  final void notifyModelChanged()
  {
    synchronized (this.historyLock)
    {
      if ((this.modelListener != null) && (!this.activities.isEmpty()))
      {
        this.modelListener.onListsReady(this.activities, Collections.unmodifiableList(this.historyRecords));
        notifyChanged();
      }

      return;
    }
  }

  // Drops the oldest records once the history grows past its maximum size.
  final void trimHistory()
  {
    List records = this.historyRecords;
    // With historySize 50 and 53 records, excess is 3 and index 0 is removed three times, dropping
    // the three earliest-added entries.
    int excess = records.size() - this.historySize;

    if (excess > 0)
    {
      this.historyDirty = true;

      for (int i = 0; i < excess; i++)
        records.remove(0);
    }
  }

  static boolean markHistoryDirty(ActivityHistoryModel model)
  {
    model.historyDirty = true;
    return true;
  }

  public final int getActivityCount()
  {
    synchronized (this.historyLock)
    {
      return this.activities.size();
    }
  }

  /**
   * Matches by reference, so a ResolveInfo that is equal but not the same object gives -1, as does
   * an empty list.
   */
  public final int getActivityIndex(ResolveInfo resolveInfo)
  {
    int index = -1;

    List list = this.activities;
    int count = list.size();

    for (int i = 0; i < count; i++)
      if (((ResolveInfoWeight)list.get(i)).resolveInfo == resolveInfo)
      {
        index = i;
        break;
      }

    return index;
  }

  public final ResolveInfo getActivity(int index)
  {
    synchronized (this.historyLock)
    {
      return ((ResolveInfoWeight)this.activities.get(index)).resolveInfo;
    }
  }

  public final void setIntent(Intent intent)
  {
    synchronized (this.historyLock)
    {
      // The same intent object is a no-op. A different one, even an equal one, clears the list and
      // queries the package manager again. A null intent leaves the list empty and only calls
      // notifyChanged, so the model listener is not called.
      if (this.launchIntent != intent)
      {
        this.launchIntent = intent;
        this.activities.clear();

        if (this.launchIntent != null)
        {
          List resolveInfos = this.context.getPackageManager().queryIntentActivities(this.launchIntent, 0);
          int count = resolveInfos.size();
          for (int i = 0; i < count; i++)
          {
            ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
            this.activities.add(new ResolveInfoWeight(this, resolveInfo));
          }

          notifyModelChanged();
        }
        else
        {
          notifyChanged();
        }
      }

      return;
    }
  }

  public final void setOnChooseActivityListener(ChooseActivityListener listener)
  {
    this.listener = listener;
  }

  /**
   * Builds a copy of launchIntent aimed at the chosen activity's package and class. If a listener
   * is set and isReady returns true, null is returned and nothing is recorded; otherwise a record
   * of weight 1.0, stamped with the current time, is added and the intent is returned.
   */
  public final Intent chooseActivity(int index)
  {
    Intent result = null;

    ResolveInfoWeight activity = (ResolveInfoWeight)this.activities.get(index);
    ComponentName component = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
    Intent intent = new Intent(this.launchIntent);
    intent.setComponent(component);

    if (this.listener != null)
    {
      Intent listenerIntent = new Intent(intent);
      if (this.listener.isReady())
        return result;
    }
    addHistoryRecord(new ActivityTimeWeight(component, System.currentTimeMillis(), 1.0F));
    result = intent;
    return result;
  }

  public final ResolveInfo getDefaultActivity()
  {
    synchronized (this.historyLock)
    {
      ResolveInfo resolveInfo = null;
      if (!this.activities.isEmpty())
        resolveInfo = ((ResolveInfoWeight)this.activities.get(0)).resolveInfo;
      return resolveInfo;
    }
  }

  /**
   * The new weight is 5 plus the first activity's weight minus the chosen one's, so first 3.0 and
   * chosen 1.0 give 7.0, and choosing index 0 gives 5.0; a null first entry gives 1.0.
   */
  public final void setDefaultActivity(int index)
  {
    ResolveInfoWeight chosen = (ResolveInfoWeight)this.activities.get(index);
    ResolveInfoWeight first = (ResolveInfoWeight)this.activities.get(0);
    float weight;
    if (first != null)
      weight = 5.0F + (first.weight - chosen.weight);
    else
      weight = 1.0F;

    ComponentName component = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
    addHistoryRecord(new ActivityTimeWeight(component, System.currentTimeMillis(), weight));
  }


}
