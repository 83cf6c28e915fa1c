/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast. LOAD reads a stored playlist through PlaylistStore and
 * publishes it in the static current playlist. EXPAND and SAVE both work on that shared playlist,
 * so they need a successful LOAD or a setCurrentPlaylist call first. Every step writes a
 * PlaylistStatus to SharedPreferences, which lets the static readers check progress from any
 * context. CANCEL is acted on in onStartCommand on the main thread, so it can reach a task that is
 * already running on the worker thread.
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

public class Radio89536_PlaylistManager extends IntentService
{
  /**
   * Set by a CANCEL intent and read by the worker thread; this class never clears it, so it stays
   * true for the rest of this service instance's life.
   */
  private volatile boolean _cancelled;
  /**
   * Volatile because onStartCommand and onDestroy on the main thread cancel the same expander or
   * store that onHandleIntent builds on the worker thread.
   */
  private volatile PlaylistExpander _playlistExpander;
  private volatile PlaylistStore _playlistStore;
  /**
   * Kept in memory as well as in SharedPreferences so that broadcastError and the not-loaded
   * broadcast can send the latest status without reading it back.
   */
  private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
  /**
   * Static and shared with every caller of getCurrentPlaylist and setCurrentPlaylist; LOAD and
   * EXPAND replace it only on success.
   */
  private static Playlist currentPlaylist;

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Returns the stored playlist only when its timestamp is recent enough, otherwise null, and sets
   * FRESH, STALE, NOT_FOUND or ERROR_LOADING along the way.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;

    _playlistStore = new PlaylistStore();

    if (_playlistStore != null)
    {
      try
      {
        // Sampled before the load starts, so the time spent reading the file is not counted in the
        // age.
        long currentTimeMillisecs = System.currentTimeMillis();
        _playlistStore.load(this, filename);

        // A cancelled or failed store returns null without a new status, so a failure leaves the
        // status at LOADING as set by the caller.
        if ((_playlistStore.isCancelled()) || (_playlistStore.isFailed())) {
          return playlist;
        }
        long age = currentTimeMillisecs - _playlistStore.timestamp;

        // A max age of zero or less turns the check off. For example, with the default 86400000 ms
        // (24 hours), a timestamp 3600000 ms old is FRESH, one 90000000 ms old is STALE, and a
        // timestamp in the future gives a negative age, which is also STALE.
        if ((maxAgeMillisecs <= 0L) || ((age >= 0L) && (age <= maxAgeMillisecs)))
        {
          playlist = _playlistStore.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else
        {
          setStatus(PlaylistStatus.STALE);
        }
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    }

    return playlist;
  }

  /**
   * Uses commit, which writes synchronously, so readStatus called from another context sees the
   * new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    _status = newStatus;

    SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev260045.app448077.Radio89536.PlaylistManager", Context.MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * A null playlist, a null or empty filename, or an IOException all reach ERROR_SAVING and an
   * error broadcast; only a completed save sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);

      _playlistStore = new PlaylistStore(playlist);
      if (_playlistStore == null)
      {
        return;
      }
      try {
        _playlistStore.save(this, filename);
        setStatus(PlaylistStatus.SAVED);

        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory("android.intent.category.DEFAULT");

        broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);

        sendBroadcast(broadcast);
        // The return after the broadcast keeps a successful save from falling through to the error
        // status below.
        return; } catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);

    broadcastError(filename, null);
  }

  public Radio89536_PlaylistManager()
  {
    super("Radio89536_PlaylistManager");
  }

  /**
   * Runs on the worker thread, one intent at a time, in the order the intents arrived.
   */
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
        // The default max age is 86400000 ms, which is 24 hours.
        long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((filename != null) && (!"".equals(filename))) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

          // Checks all three cancel sources, since the CANCEL intent sets the flag and also marks
          // the store and any expander left from an earlier EXPAND.
          if ((_cancelled) || ((_playlistStore != null) && (_playlistStore.isCancelled())) || ((_playlistExpander != null) && (_playlistExpander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else {
            // The NOT_LOADED broadcast carries the status loadPlaylist left behind, such as STALE
            // or NOT_FOUND, so receivers can tell why no playlist was loaded.
            if (playlist == null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory("android.intent.category.DEFAULT");
              broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", _status.name());
              broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);

              sendBroadcast(broadcast);
            } else {
              if (playlist != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory("android.intent.category.DEFAULT");

                // Published before the broadcast, so receivers that call getCurrentPlaylist get
                // the new playlist.
                currentPlaylist = playlist;

                broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(broadcast);
              }
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        String playlistId = null;

        if (playlist != null) {
          // Captured before expanding so that error broadcasts can still name the playlist after
          // the local variable is replaced or set to null.
          playlistId = playlist.getId();
          // All four resource IDs must be supplied; the default 0 names no resource, and
          // getStringArray throws for it.
          int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");

          // A missing filename still passes this test; savePlaylist then rejects it and reports
          // ERROR_SAVING.
          boolean saveExpandedPlaylist = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          // A cancel that arrived before expansion began ends the request here, with no expander
          // built.
          if (_cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
            return;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              _playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

              if (_playlistExpander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descResId);
                String[] trackTypes = resources.getStringArray(typesResId);

                // Copies the current playlist's tracks, index and modes into the expander, then
                // adds tracks from the four parallel arrays.
                playlist = _playlistExpander.withTracks(playlist.getTracks())
                                            .with(playlist.getCurrentIndex())
                                            .with(playlist.getPlaylistMode())
                                            .with(playlist.getRepeatMode())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
              } else {
                playlist = null;
              }
            } else {
              playlist = null;
            }
          } else {
            playlist = null;
          }

          // The expander's cancel state is checked after build, because a CANCEL can arrive while
          // the tracks are being added.
          if ((_playlistExpander != null) && (_playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory("android.intent.category.DEFAULT");

              // Replaced before the broadcast, just as on load, so receivers see the expanded
              // playlist.
              currentPlaylist = playlist;

              broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

              sendBroadcast(broadcast);
            }

            // The save runs only after EXPANDED has been broadcast, so a save failure does not
            // hide the successful expansion.
            if (saveExpandedPlaylist) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // Without a current playlist there is nothing to expand, so the error carries neither a
          // filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.SAVE".equals(action)) {
        // savePlaylist sets SAVING again and then decides between SAVED and ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Sends the single ERROR action with the status that was set just before; filename and playlist
   * id are added only when known.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();

    broadcast.setAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory("android.intent.category.DEFAULT");

    broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", _status.name());

    if (filename != null) {
      broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
    }

    if (playlistId != null) {
      broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    sendBroadcast(broadcast);
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * These checks read the persisted status, so they answer from the last value setStatus wrote,
   * even from another component.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  public void onCreate()
  {
    super.onCreate();
  }

  public void onDestroy()
  {
    // A store that is saving is left to finish; only a pending or running load is marked
    // cancelled.
    if (_status != PlaylistStatus.SAVING) {
      if ((_playlistStore != null) && (_playlistStore != null) && (
        (_playlistStore.isPending()) || (_playlistStore
        .isRunning())))
      {
        _playlistStore.state = TaskState.CANCELLED;
      }
    }

    if ((_playlistExpander != null) && 
      ((_playlistExpander.isPending()) || (_playlistExpander.isRunning())))
    {
      _playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Returns UNKNOWN until setStatus has written a value; setStatus always stores an enum name, so
   * valueOf maps it back.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.mivorio.dev260045.app448077.Radio89536.PlaylistManager", Context.MODE_PRIVATE);

    if ((prefs != null) && (prefs.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", 
        PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, which
   * is why CANCEL can stop work that is already running.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.CANCEL".equals(action)) {
        _cancelled = true;

        if (_playlistStore != null) {
          _playlistStore.state = TaskState.CANCELLED;
        }
        if (_playlistExpander != null) {
          _playlistExpander.cancel();
        }
        stopSelf();
      }
    }

    // The CANCEL intent is still queued here, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
