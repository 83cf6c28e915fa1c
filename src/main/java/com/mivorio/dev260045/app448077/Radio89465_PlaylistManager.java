/*
 * Accepts playlist load, expand, save and cancel requests as an Android IntentService and
 * announces each result with a broadcast. Queued intents reach onHandleIntent one by one on the
 * worker thread: LOAD pulls a stored playlist through PlaylistStore and keeps it only when it is
 * not too old, EXPAND builds a larger version of the current playlist from string-array resources
 * through PlaylistExpander, and SAVE writes the current playlist back through PlaylistStore. A
 * static field holds the working list, so EXPAND and SAVE need LOAD or setCurrentPlaylist to have
 * filled it first. Status changes all pass through setStatus, which persists them to a preference
 * file that static readers use. Its action strings and preference file differ from
 * Radio89462_PlaylistManager's, while its extras keys are the same strings.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The worker thread runs onHandleIntent while the main thread runs onStartCommand and onDestroy,
 * and both sides read the store, expander and cancel flag.
 */
public class Radio89465_PlaylistManager
    extends IntentService {
  
  ////////////////////////////////////////////////////////////////////////////
  // Actions
  ////////////////////////////////////////////////////////////////////////////
  
  public static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.CANCEL";
  /**
   * onHandleIntent matches the action against these exact strings; any other action, and CANCEL
   * itself, leads to no work there.
   */
  public static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.EXPAND";
  public static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.SAVE";

  
  ////////////////////////////////////////////////////////////////////////////
  // Broadcasts
  ////////////////////////////////////////////////////////////////////////////
  
  public static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.ERROR";
  /**
   * ERROR carries EXTRA_STATUS and any known filename or playlist id, NOT_LOADED carries
   * EXTRA_STATUS and EXTRA_FILENAME, LOADED and SAVED carry EXTRA_FILENAME, and EXPANDED carries
   * EXTRA_PLAYLIST_ID.
   */
  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_SAVED";
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Extras received
  ////////////////////////////////////////////////////////////////////////////
  
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * Only EXPAND reads this flag; when it is true and the filename is not the empty string, the
   * expanded list goes to savePlaylist.
   */
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Extras sent
  ////////////////////////////////////////////////////////////////////////////
  
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////////
  
  public static final long DEFAULT_MAX_AGE = 86400000L;  // milliseconds in a day
  
  /**
   * Preference file for the persisted status, read by readStatus and written by setStatus.
   */
  private static final String MY_PREFERENCES = "com.mivorio.dev260045.app448077.Radio89465.PlaylistManager";
  private static final String STATUS_KEY = "STATUS";
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////////////////
  
  private volatile PlaylistExpander expander;
  
  /**
   * A new store is assigned on every load and save, so the cancel paths always reach the latest
   * one.
   */
  private volatile PlaylistStore store;
  
  /**
   * Shared by all instances of this class through the static modifier: LOAD and EXPAND assign it,
   * EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;

  /**
   * Only a CANCEL intent sets it, and nothing here resets it, so it holds for the rest of this
   * instance.
   */
  private volatile boolean cancelled;

  /**
   * Mirrors the last value given to setStatus; its name is what the error and NOT_LOADED
   * broadcasts send as EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////
  
  public Radio89465_PlaylistManager() {
    // The string becomes the name of the IntentService worker thread.
    super("Radio89465_PlaylistManager");
  }
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Getters and setters
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @return the currentPlaylist
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  

  /**
   * @param fileName
   * @param maxAge
   */
  private Playlist loadPlaylist(String fileName, long maxAge) {
    // Gives back a list only when the stored copy loaded and passes the age test, else null with
    // STALE, NOT_FOUND or ERROR_LOADING set; a store that ends cancelled or failed without
    // throwing sets nothing, leaving LOADING.
    Playlist list = null;
    // we use a PlaylistStore to retrieve a saved list, and
    // a PlaylistExpander (in another method) to create the list.

    store = new PlaylistStore();
    if (store != null) {
      try {
        // Read before the file is loaded, so slow reading does not add to the measured age.
        long now = System.currentTimeMillis();
        store.load(this, fileName);
        if (!(store.isCancelled() || store.isFailed())) {
          long age = now - store.timestamp;
          // Zero or a negative maxAge skips the test. Example: with maxAge 1,000 ms, now 5,000 and
          // timestamp 3,500 give age 1,500, which is stale; timestamp 4,500 gives 500, fresh;
          // timestamp 6,000 gives −500, stale.
          if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            list = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        // A missing file is told apart from other I/O errors, so NOT_LOADED reports NOT_FOUND
        // instead of ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return list;
  }

  
  /**
   * Static reader for the current playlist status. May be used without
   * instantiating {@link Radio89465_PlaylistManager}.
   * @param context
   * @return the playlist status -- {@link PlaylistStatus#UNKNOWN} by default.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    // UNKNOWN is returned until the status key has been written.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains(STATUS_KEY))) {
      String statusValue = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
      // setStatus writes enum names, which valueOf turns back into constants; any other string
      // here would make valueOf throw IllegalArgumentException.
      status = PlaylistStatus.valueOf(statusValue);
    }
    return status;
  }

  /**
   * @param playlist the currentPlaylist to set
   */
  static void setCurrentPlaylist(Playlist playlist) {
    // Allows other code to provide the skeleton for EXPAND and the list written by SAVE.
    currentPlaylist = playlist;
  }

  
  ////////////////////////////////////////////////////////////////////////////
  // Private helper methods.
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @param playlist
   * @param fileName
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    // A null playlist, null filename or empty filename ends here with ERROR_SAVING, before any
    // store exists.
    if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // This store replaces the field so cancel paths see it; onDestroy spares it while the status
    // is SAVING.
    store = new PlaylistStore(playlist);
    if (store != null) {
      try {
        store.save(this, fileName);
        // Only a normal return from save leads to SAVED and its broadcast; the return skips the
        // failure path.
        setStatus(PlaylistStatus.SAVED);
        
        // notify
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_FILENAME, fileName);
        sendBroadcast(broadcast);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Reached when save throws an IOException.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  
  /**
   * @param status
   */
  private void setStatus(PlaylistStatus status) {
    // Assigned before persisting so that a broadcastError right after reports this value.
    this.status = status;
    SharedPreferences preferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(STATUS_KEY, status.name());
        // commit is synchronous, so readStatus sees the value as soon as this returns.
        editor.commit();
      }
    }
  }

  /**
   * Callers always set the failure status first, since that status is how receivers learn what
   * failed.
   */
  private void broadcastError(String filename, String playlistId) {
    // notify
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_STATUS, status.name());
    if (null != filename) {
      broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
      broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcast);
  }

  /**
   * @param context
   * @return
   * @see #readStatus(ContextWrapper)
   */
  static boolean isExpanding(ContextWrapper context) {
    // Working from the persisted status means these checks need a ContextWrapper but no service
    // instance.
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * @param context
   * @return
   * @see #readStatus(ContextWrapper)
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * @param context
   * @return
   * @see #readStatus(ContextWrapper)
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Android /service/ methods
  ////////////////////////////////////////////////////////////////////////////
  
  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  @Override
  public void onDestroy() {
    // While SAVING, a running write is allowed to complete; in other states a pending or running
    // store has its state set to CANCELLED.
    if (status != PlaylistStatus.SAVING) {    // not cancellable
      if ((null != store) && (store.isPending() || store.isRunning())) {
        store.state = TaskState.CANCELLED;
      }
    }
    if ((null != expander) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // Persisted before the filename check, so isLoadingOrExpanding reports true for the whole
        // request.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // DEFAULT_MAX_AGE applies when the caller sends no max age.
        long maxAge = intent.getLongExtra(Radio89465_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Radio89465_PlaylistManager.DEFAULT_MAX_AGE);
        
        if ((null == filename) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;  // this "return" replaces an "else" clause.
        }
        
        Playlist playlist = loadPlaylist(filename, maxAge);
        // A set flag, a cancelled store, or a cancelled expander left from an earlier EXPAND on
        // this instance makes the loaded result be thrown away with CANCELLED_LOADING.
        if (cancelled || (((null != store) && store.isCancelled()) || ((expander != null) && expander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;  // this "return" replaces an "else" clause.
        }
        
        // STALE, NOT_FOUND, ERROR_LOADING and a failed store all arrive here as null; with a
        // failed store the status extra still says LOADING.
        if (null == playlist) {
          // notify
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_STATUS, status.name());
          broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_FILENAME, filename);
          sendBroadcast(broadcast);
          return;  // this "return" replaces an "else" clause.
        }

        // The shared currentPlaylist is replaced only by a non-null list.
        if (null != playlist) {
          // update main variable
          currentPlaylist = playlist;
          
          // notify
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_FILENAME, filename);
          sendBroadcast(broadcast);
        }

      } else if (ACTION_EXPAND.equals(action)) {
        // Without a current playlist there is nothing to expand, so the request ends with
        // ERROR_EXPANDING and a bare error broadcast.
        setStatus(PlaylistStatus.EXPANDING);
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        {
          
          Playlist skeleton = currentPlaylist;
          if (null == skeleton) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;  // this "return" replaces an "else" clause.
          }
          String skeletonId = skeleton.getId();
          // Each id must point to a string-array resource; an absent extra yields 0, which
          // getStringArray cannot resolve.
          filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename gets through this test and savePlaylist then fails it with
          // ERROR_SAVING.
          boolean shouldSave = !"".equals(filename)
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist expanded = null;
          // A CANCEL received before this point ends the request before an expander is made.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, skeleton.getId());
            return;
          } else {
            Resources resources = getResources();
            if (null != resources) {
              expander = new PlaylistExpander(skeleton.getId(), skeleton.getTitle());
              if (null != expander) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The builder takes the skeleton's tracks, current index, playlist mode and repeat
                // mode, adds tracks from the four resource arrays, and build produces the result.
                expanded = expander.withTracks(skeleton.getTracks())
                    .with(skeleton.getCurrentIndex())
                    .with(skeleton.getPlaylistMode())
                    .with(skeleton.getRepeatMode())
                    .addTracks(files, titles,
                        descriptions, trackTypes)
                    .build();
              }
            }
          }
              
          // Checking cancellation first means a list from a cancelled expander is dropped rather
          // than published.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, skeletonId);
          } else if (null != expanded) {
            // EXPANDED precedes the optional save, which then sets SAVING and finally SAVED or
            // ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);

            if (null != expanded) {
              // update main variable
              currentPlaylist = expanded;
              
              // notify
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              broadcast.putExtra(Radio89465_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.getId());
              sendBroadcast(broadcast);
            }

            if (shouldSave) {
              savePlaylist(expanded, filename);
            }
          } else {
            // If the build gives null without being cancelled, ERROR_EXPANDING is sent with the
            // skeleton id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, skeletonId);
          }
        }

      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again unless its argument checks fail; it writes whatever
        // currentPlaylist holds at this point.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(Radio89465_PlaylistManager.EXTRA_FILENAME));
      
      } else if (ACTION_CANCEL.equals(action)) {
        // dummy. handled by onStartCommand(Intent, int, int).
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Handling CANCEL here on the main thread lets it act at once instead of waiting behind queued
    // intents in onHandleIntent.
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (null != store) {
        // The store is marked cancelled even while saving, which onDestroy would not do.
        store.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // Stopping the service leads to onDestroy, which repeats its own cancel checks.
      stopSelf();
    }
    // The CANCEL intent still goes on to the queue, where onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
