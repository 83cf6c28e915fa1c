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

/**
 * Observable list of the activities that can handle the launch intent, plus a bounded list of
 * choice records. There is one shared instance per name given to getInstance.
 */
class ActivityHistoryModel extends DataSetObservable
{
  static final String TAG = ActivityHistoryModel.class.getSimpleName();

  private static final Object sLock = new Object();
  /**
   * Maps the name passed to getInstance to its model. Guarded by sLock.
   */
  private static final Map sModels = new HashMap();
  /**
   * One thread, so queued history reads and writes run one at a time in the order submitted.
   */
  private static final Executor sExecutor = Executors.newSingleThreadExecutor();

  final Object historyLock = new Object();
  private final List activities = new ArrayList();
  final List historyRecords = new ArrayList();

  private ListPairCallback modelListener;
  /**
   * Most records kept. trimHistory removes the oldest ones past this count.
   */
  private int historySize = 50;
  private boolean pendingRead;
  private boolean historyRead;
  boolean historyDirty;
  final Context context;
  final String fileName;
  private Intent launchIntent;
  private ChooseActivityListener listener;
  final Handler handler;

  private ActivityHistoryModel(Context paramContext, String paramString)
  {
    this.modelListener = new PackageRanker(this);
    this.pendingRead = true;
    this.historyRead = false;
    this.historyDirty = true;
    this.handler = new Handler();
    this.context = paramContext.getApplicationContext();

    // Adds ".xml" unless the name already ends with it, so "share" becomes "share.xml". An empty
    // or null name is kept as is, and no read or write is then queued.
    if ((TextUtils.isEmpty(paramString)) || (paramString.endsWith(".xml")))
      this.fileName = paramString;
    else
      this.fileName = (paramString + ".xml");
  }

  /**
   * Returns the model for this name, creating it on first use. The key is the name as passed, so
   * "a" and "a.xml" get separate models that use the same file.
   */
  public static ActivityHistoryModel getInstance(Context paramContext, String paramString)
  {
    synchronized (sLock)
    {
      ActivityHistoryModel localActivityHistoryModel = (ActivityHistoryModel)sModels.get(paramString);

      if (localActivityHistoryModel == null)
      {
        localActivityHistoryModel = new ActivityHistoryModel(paramContext, paramString);
        sModels.put(paramString, localActivityHistoryModel);
      }

      synchronized (localActivityHistoryModel.historyLock)
      {
        // Queues the read at most once while both flags are set. historyRead records that the read
        // was requested, which addHistoryRecord requires.
        if ((localActivityHistoryModel.pendingRead) && (localActivityHistoryModel.historyDirty))
        {
          localActivityHistoryModel.pendingRead = false;
          localActivityHistoryModel.historyRead = true;
          if (!TextUtils.isEmpty(localActivityHistoryModel.fileName))
            sExecutor.execute(new HistoryReader(localActivityHistoryModel, (byte)0));
        }

        return localActivityHistoryModel;
      }
    }
  }

  /**
   * Appends the record, trims to historySize, queues a write while dirty, then notifies listeners.
   * Throws IllegalStateException if getInstance never requested a read for this model.
   */
  private boolean addHistoryRecord(ActivityTimeWeight paramActivityTimeWeight)
  {
    synchronized (this.historyLock)
    {
      boolean bool = this.historyRecords.add(paramActivityTimeWeight);

      if (bool)
      {
        this.historyDirty = true;
        trimHistory();
        // Java monitors are reentrant, so taking historyLock again here does not block.
        synchronized (this.historyLock)
        {
          if (!this.historyRead)
            throw new IllegalStateException("No preceding call to #readHistoricalData");

          if (this.historyDirty)
          {
            this.historyDirty = false;
            // Re-arms pendingRead, so a later getInstance queues another read once historyDirty is
            // set again.
            this.pendingRead = true;
            if (!TextUtils.isEmpty(this.fileName))
              sExecutor.execute(new HistoryWriter(this, (byte)0));
          }
        }
        notifyModelChanged();
      }

      return bool;
    }
  }

  final void notifyModelChanged()
  {
    synchronized (this.historyLock)
    {
      // Nothing is sent while the activity list is empty, not even to DataSetObservable observers.
      if ((this.modelListener != null) && (!this.activities.isEmpty()))
      {
        ListPairCallback localListPairCallback = this.modelListener;
        Intent localIntent = this.launchIntent;
        localListPairCallback.onListsReady(this.activities, Collections.unmodifiableList(this.historyRecords));
        notifyChanged();
      }

      return;
    }
  }

  // Drops the oldest records once the history grows past its maximum size.
  final void trimHistory()
  {
    List localList = this.historyRecords;
    // Surplus count: 53 records with a limit of 50 gives 3, and those are removed from the front.
    // A count of zero or less leaves the list alone. Its only caller, addHistoryRecord, holds
    // historyLock.
    int i = localList.size() - this.historySize;

    if (i > 0)
    {
      this.historyDirty = true;

      for (int j = 0; j < i; j++)
        localList.remove(0);
    }
  }

  /**
   * Sets historyDirty without taking historyLock. Always returns true.
   */
  static boolean access$2900(ActivityHistoryModel paramActivityHistoryModel)
  {
    paramActivityHistoryModel.historyDirty = true;
    return true;
  }

  public final int getActivityCount()
  {
    synchronized (this.historyLock)
    {
      int i = this.activities.size();
      return i;
    }
  }

  /**
   * Compares by reference, so only the same ResolveInfo object held in the list is found. Returns
   * -1 otherwise. Reads without historyLock.
   */
  public final int getActivityIndex(ResolveInfo paramResolveInfo)
  {
    int i = -1;

    List localList = this.activities;
    int j = localList.size();

    for (int k = 0; k < j; k++)
      if (((ResolveInfoWeight)localList.get(k)).resolveInfo == paramResolveInfo)
      {
        i = k;
        break;
      }

    return i;
  }

  public final ResolveInfo getActivity(int paramInt)
  {
    synchronized (this.historyLock)
    {
      ResolveInfo localResolveInfo = ((ResolveInfoWeight)this.activities.get(paramInt)).resolveInfo;
      return localResolveInfo;
    }
  }

  /**
   * Queries the package manager again only when a different Intent object is passed. Passing the
   * same instance does nothing. Null clears the list and notifies observers directly.
   */
  public final void setIntent(Intent paramIntent)
  {
    synchronized (this.historyLock)
    {
      if (this.launchIntent != paramIntent)
      {
        this.launchIntent = paramIntent;
        this.activities.clear();

        if (this.launchIntent != null)
        {
          List localList = this.context.getPackageManager().queryIntentActivities(this.launchIntent, 0);
          int i = localList.size();
          for (int j = 0; j < i; j++)
          {
            ResolveInfo localResolveInfo = (ResolveInfo)localList.get(j);
            this.activities.add(new ResolveInfoWeight(this, localResolveInfo));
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

  public final void setOnChooseActivityListener(ChooseActivityListener paramListener)
  {
    this.listener = paramListener;
  }

  /**
   * Builds an explicit intent from a copy of launchIntent. If a listener is set and isReady
   * returns true, this returns null and records nothing. Otherwise it records the choice with
   * weight 1 and returns the intent.
   */
  public final Intent chooseActivity(int paramInt)
  {
    Intent localIntent1 = null;

    ResolveInfoWeight localResolveInfoWeight = (ResolveInfoWeight)this.activities.get(paramInt);
    ComponentName localComponentName = new ComponentName(localResolveInfoWeight.resolveInfo.activityInfo.packageName, localResolveInfoWeight.resolveInfo.activityInfo.name);
    Intent localIntent2 = new Intent(this.launchIntent);
    localIntent2.setComponent(localComponentName);

    if (this.listener != null)
    {
      Intent localIntent3 = new Intent(localIntent2);
      if (this.listener.isReady())
        return localIntent1;
    }
    addHistoryRecord(new ActivityTimeWeight(localComponentName, System.currentTimeMillis(), 1.0F));
    localIntent1 = localIntent2;
    return localIntent1;
  }

  public final ResolveInfo getDefaultActivity()
  {
    synchronized (this.historyLock)
    {
      ResolveInfo localResolveInfo = null;
      if (!this.activities.isEmpty())
        localResolveInfo = ((ResolveInfoWeight)this.activities.get(0)).resolveInfo;
      return localResolveInfo;
    }
  }

  /**
   * The recorded weight lifts the chosen activity above the first one: 5 plus their difference. A
   * first weight of 3 and a chosen weight of 1 gives 7. An empty list throws at get(0).
   */
  public final void setDefaultActivity(int paramInt)
  {
    ResolveInfoWeight localResolveInfoWeight1 = (ResolveInfoWeight)this.activities.get(paramInt);
    ResolveInfoWeight localResolveInfoWeight2 = (ResolveInfoWeight)this.activities.get(0);
    float f;
    if (localResolveInfoWeight2 != null)
      f = 5.0F + (localResolveInfoWeight2.weight - localResolveInfoWeight1.weight);
    else
      f = 1.0F;

    ComponentName localComponentName = new ComponentName(localResolveInfoWeight1.resolveInfo.activityInfo.packageName, localResolveInfoWeight1.resolveInfo.activityInfo.name);
    addHistoryRecord(new ActivityTimeWeight(localComponentName, System.currentTimeMillis(), f));
  }


}
