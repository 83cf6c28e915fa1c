/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast. onHandleIntent dispatches on the action:
 * LOAD reads a stored playlist through loadPlaylist, EXPAND appends tracks from string-array
 * resources to the static currentPlaylist, and SAVE writes currentPlaylist through savePlaylist.
 * Each step records its PlaylistStatus in the volatile status field and in SharedPreferences, so
 * the static readStatus helpers can see progress from other components. A CANCEL intent is acted
 * on in onStartCommand, on the main thread, by raising the cancelled flag and cancelling the
 * current store or expander while a job runs.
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

public class Radio89524_PlaylistManager extends IntentService {

    /**
     * Prefix for every action and extra key. Actions add the class-specific
     * "Radio89524.PlaylistManager" part, while extras use the shared "PlaylistManager.extra."
     * part.
     */
    private static final String BASE_PACKAGE = "com.mivorio.dev260045.app448077.";

    /**
     * Name of the SharedPreferences file that holds the persisted status, so setStatus and
     * readStatus must both use this value.
     */
    private static final String TAG = BASE_PACKAGE + "Radio89524.PlaylistManager";
    
    /**
     * Last status this instance set. sendErrorBroadcast and the PLAYLIST_NOT_LOADED broadcast copy
     * it, and onDestroy checks it. It is volatile because the main thread reads it while the
     * worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by onStartCommand on the main thread and polled by the worker thread in onHandleIntent;
     * nothing in this class clears it.
     */
    private volatile boolean cancelled;
    
    /**
     * Task for the load or save in progress. Each call replaces it, so onStartCommand and
     * onDestroy can cancel the current one by setting its state.
     */
    private volatile PlaylistStore store;

    private volatile PlaylistExpander expander;

    /**
     * Static, so the loaded or expanded playlist stays available to getCurrentPlaylist and to
     * later EXPAND and SAVE intents after this service instance is destroyed.
     */
    private static Playlist currentPlaylist;
    
    public Radio89524_PlaylistManager() {
        super("Radio89524_PlaylistManager");
    }

    @SuppressWarnings("unused")
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only when loading succeeds and the data is fresh enough.
     * Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with the
     * caller's LOADING left in place when the store reports cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs) {

        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {

                // Taken before the load, so the age is measured from when loading started, not
                // from when it finished.
                long currentTime = System.currentTimeMillis();

                store.load(this, playlistFilename);

                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with the default max age of 86400000 and a timestamp 90000000 ms
                    // before currentTime, the age is 90000000, which is over the limit, so the
                    // result is STALE and null. A timestamp later than currentTime gives a
                    // negative age, which is also STALE unless the max age is non-positive.
                    long age = currentTime - store.timestamp;
                    // A non-positive max age means the stored playlist never goes stale.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this catch must stay ahead of the
                // general one to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status last written by setStatus from any context, returning UNKNOWN when nothing
     * has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                TAG,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf turns the stored text back into a status, so the text must be the name of a
            // PlaylistStatus constant, which is how setStatus writes it.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. On success it sets SAVED, broadcasts
     * PLAYLIST_SAVED with the filename and returns early. Bad arguments or an IOException fall
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so onStartCommand can reach it; onDestroy does not cancel it while
            // status is SAVING.
            store = new PlaylistStore(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BASE_PACKAGE + "Radio89524.PlaylistManager" + ".broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the in-memory field and persists the name under "STATUS". commit writes
     * synchronously, so a readStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                TAG,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers must set the failing status first. The filename and
     * playlist id extras are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BASE_PACKAGE + "Radio89524.PlaylistManager" + ".broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status, not this instance's field, so they work from any
     * component that holds a ContextWrapper.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store that is saving is left running so a write in progress is not cut off. Otherwise
        // a running or pending store is marked CANCELLED, and a running or pending expander is
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread. A null intent or an unknown action does nothing, and a CANCEL
        // intent that reaches here does nothing either.
        if (intent != null) {
            final String action = intent.getAction();

            if ((BASE_PACKAGE + "Radio89524.PlaylistManager" + ".action.LOAD").equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, one day, when the extra is absent.
                final long maxAgeMilliSecs = intent.getLongExtra(BASE_PACKAGE + "PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(playlistFilename, null);
                } else {
                    final Playlist temp = loadPlaylist(playlistFilename, maxAgeMilliSecs);
                    // Checked after loading, so a playlist that did load is dropped, and
                    // CANCELLED_LOADING is reported, if cancellation arrived in the meantime.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(playlistFilename, null);
                    } else {
                        if (temp != null) {
                            if (temp != null) {
                                Intent newintent = new Intent();
                                newintent.setAction(BASE_PACKAGE + "Radio89524.PlaylistManager" + ".broadcast.PLAYLIST_LOADED");
                                newintent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only when a load succeeds.
                                currentPlaylist = temp;
                                newintent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME", playlistFilename);
                                sendBroadcast(newintent);
                            }
                        } else {
                            // The status extra tells receivers why nothing loaded, for example
                            // STALE or NOT_FOUND.
                            Intent newIntent = new Intent();
                            newIntent.setAction(BASE_PACKAGE + "Radio89524.PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            newIntent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.STATUS", status.name());
                            newIntent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(newIntent);
                        }
                    }
                }

            } else if ((BASE_PACKAGE + "Radio89524.PlaylistManager" + ".action.EXPAND").equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                final Playlist temp;

                // Snapshot of the static playlist, so the expansion works on one consistent source
                // even if currentPlaylist is replaced in the meantime.
                final Playlist midPlaylist = currentPlaylist;
                if (midPlaylist != null) {

                    final String originalPlaylistId = midPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(BASE_PACKAGE + "PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(BASE_PACKAGE + "PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(BASE_PACKAGE + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(BASE_PACKAGE + "PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String saveFilename = intent.getStringExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME");
                    final boolean saveAfterExpanding;
                    // Saving follows only when the flag extra is true and the filename is not
                    // empty. A missing filename with the flag set still yields true, and
                    // savePlaylist then reports ERROR_SAVING.
                    if ("".equals(saveFilename) || !intent.getBooleanExtra(BASE_PACKAGE + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = true;
                    }

                    // A cancel seen before the expander is built ends the job here with
                    // CANCELLED_EXPANDING and the source id.
                    if (cancelled) {
                        temp = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, midPlaylist.getId());
                        return;
                    } else if (midPlaylist != null) {

                        final Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(midPlaylist.getId(), midPlaylist.getTitle());
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Keeps the source id, title, index and modes. The existing
                                // tracks come first, then those from the four arrays.
                                temp = expander.withTracks(midPlaylist.getTracks()).with(midPlaylist.getCurrentIndex()).with(midPlaylist.getPlaylistMode()).with(midPlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                temp = null;
                            }
                        } else {
                            temp = null;
                        }
                    } else {
                        temp = null;
                    }

                    // Cancellation is checked before the result, so a built playlist is discarded
                    // if the expander was cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, originalPlaylistId);
                    } else if (temp != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (temp != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BASE_PACKAGE + "Radio89524.PlaylistManager" + ".broadcast.PLAYLIST_EXPANDED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // goes out.
                            currentPlaylist = temp;
                            newIntent.putExtra(BASE_PACKAGE + "PlaylistManager.extra.PLAYLIST_ID", temp.getId());
                            sendBroadcast(newIntent);
                        }
                        // Runs after the EXPANDED broadcast, so receivers hear of the expansion
                        // before PLAYLIST_SAVED or the save error.
                        if (saveAfterExpanding) {
                            savePlaylist(temp, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, originalPlaylistId);
                    }
                } else {
                    // There is nothing to expand without a loaded playlist, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }

            } else if ((BASE_PACKAGE + "Radio89524.PlaylistManager" + ".action.SAVE").equals(action)) {
                // savePlaylist sets SAVING again itself, and it saves whatever currentPlaylist
                // holds at this moment.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(BASE_PACKAGE + "PlaylistManager.extra.FILENAME"));
            } else if ((BASE_PACKAGE + "Radio89524.PlaylistManager" + ".action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Handled here on the main thread, because onHandleIntent would not see the cancel
            // until the running job ends. The flag and the cancellations reach the worker through
            // the volatile fields, and stopSelf ends the service.
            if ((BASE_PACKAGE + "Radio89524.PlaylistManager" + ".action.CANCEL").equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The intent, CANCEL included, is still passed on and queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
