/*
 * Keeps the app's audio download cache in a bound and started service, and exposes it through the
 * CacheStore interface by delegating to an inner cache object. Loading, saving and downloading
 * each run in separate services: AudioCacheLoader, AudioCacheSaver and FileDownloader. Their
 * results come back as broadcasts to three receivers registered in onCreate, and those receivers
 * update this service's package-private fields. The fields loadingFileName, savingFileName and
 * pendingFileName record which file operation is in flight, so late or duplicate results can be
 * told apart. A file switch goes through setItem, which saves first and loads afterwards.
 * onDestroy unregisters everything, triggers a last save and sets the cache to null, after which
 * the CacheStore methods return neutral defaults.
 */
package com.mivorio.dev260045.app448077;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Also implements CacheStore itself, so bound clients can query and change cache entries through
 * the service without holding the inner cache object.
 */
public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Replaced wholesale by the loader receiver when a cache file loads, and set to null in
     * onDestroy. Every method therefore checks it for null before use.
     */
    CacheStore cache = new AudioCacheMap();
    /**
     * The single listener handed in through this class's addListener. It is kept here and is not
     * forwarded to the inner cache.
     */
    CacheListener listener;
    /**
     * loadedFileName is the file the current cache came from, and is empty until a load succeeds.
     * loadingFileName and savingFileName name the operation in flight, or are empty when idle.
     * pendingFileName is a file waiting to be loaded once the current save ends.
     */
    String loadedFileName = "", loadingFileName, pendingFileName = "", savingFileName;
    boolean saving, loading;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this service, so clients reach it directly
        // within the same process.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Create the receivers with the static string IDs
        if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
        // The cached files go to the app's own folder on external storage, or else internal storage.
        final File dir = getExternalFilesDir(null);
        // The path is stored in a static field of AudioCacheMap, so every map instance, including
        // those unparcelled by the loader receiver, resolves files under the same directory.
        AudioCacheMap.cachePath = new File(dir != null ? dir : getFilesDir(), "audio_cache").getAbsolutePath();
        cache.addListener(new AudioCacheServiceListener(this));
        // Each registration is guarded by a null check, so receivers already created are not
        // registered twice.
        if (downloaderReceiver == null) {
            final IntentFilter dfilter = new IntentFilter("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADED");
            dfilter.addAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADING");
            dfilter.addAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.CANCELLED");
            dfilter.addAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.ERROR");
            // The category is added because every broadcast in this flow is sent with
            // CATEGORY_DEFAULT.
            dfilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerPrivateReceiver(downloaderReceiver, dfilter);
        }
        if (saverReceiver == null) {
            final IntentFilter sfilter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.SAVED");
            sfilter.addAction("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.CANCELLED");
            sfilter.addAction("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.ERROR");
            sfilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerPrivateReceiver(saverReceiver, sfilter);
                // The saving and loading state is reset only when its receiver is first created,
                // so nothing waits on a result that no receiver would deliver.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            final IntentFilter lfilter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.LOADED");
            lfilter.addAction("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.CANCELLED");
            lfilter.addAction("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.ERROR");
            lfilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerPrivateReceiver(loaderReceiver, lfilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. With it, the receiver takes
        // broadcasts only from this app. Older versions use the two-argument overload without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister the receivers and save the cache
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        // savingFileName is cleared before the final saveCache below, so the check in saveCache
        // against an in-progress save of the same name cannot block the last save.
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // This does nothing when no cache file was ever loaded, because saveCache rejects an empty
        // name.
        saveCache(loadedFileName);
        // Passing null detaches the listener from the cache before the service drops its
        // reference.
        if (cache != null) cache.addListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatch on the action of the intent
        // If none matches, do nothing
        String action = intent.getAction();
        final String START_INT = "com.mivorio.dev260045.app448077.AudioCache.action.START";
        // The action names are compared in a fixed chain, and an action matching none of them
        // falls through with no effect.
        if (action.equals(START_INT)) {
            // Not implemented
        } else {
            final String SAVE_CACHE_INT = "com.mivorio.dev260045.app448077.AudioCache.action.SAVE_CACHE";
            if (action.equals(SAVE_CACHE_INT)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
                // Saves to the intent's file name, or to the app's default cache file when the
                // extra is missing or empty.
                saveCache(((fileName != null) && (fileName.length() > 0)) ? fileName : "com.mivorio.dev260045.app448077_cache.dat");
            } else {
                final String LOAD_CACHE_INT = "com.mivorio.dev260045.app448077.AudioCache.action.LOAD_CACHE";
                if (action.equals(LOAD_CACHE_INT)) {
                    final String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
                    loadCache(((fileName != null) && (fileName.length() > 0)) ? fileName : "com.mivorio.dev260045.app448077_cache.dat");
                } else {
                    final String SET_ITEM_INT = "com.mivorio.dev260045.app448077.AudioCache.action.SET_ITEM";
                    if (action.equals(SET_ITEM_INT)) {
                        // Not implemented
                    } else {
                        final String DOWNLOAD_INT = "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD";
                        if (action.equals(DOWNLOAD_INT)) {
                            final String fileUri = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
                            final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev260045.app448077.extra.OVERWRITE", false);
                            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                            download(fileUri, overwrite, autoplay);
                        } else {
                            final String DELETE_INT = "com.mivorio.dev260045.app448077.AudioCache.action.DELETE";
                            if (action.equals(DELETE_INT)) {
                                final String fileUri = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
                                deleteItem(fileUri);
                            }
                        }
                    }
                }
            }
        }
        // The system will not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind again, when clients
        // bind after all have unbound.
        return true;
    }

    private void saveCache(final String fileName) {
        // Save the cache unless it is already being saved under that name
        if ((fileName != null) && (fileName.length() > 0) && (cache != null) && (!fileName.equals(savingFileName))) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cache travels to AudioCacheSaver as a Parcelable extra, so the save works on a
            // parcelled copy of its contents at this moment.
            intent.putExtra("com.mivorio.dev260045.app448077.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
            saving = true;
            // The name is recorded before the service starts, so the saver receiver can match the
            // SAVED, CANCELLED or ERROR result against it.
            savingFileName = fileName;
            startService(intent);
        }
    }

    public final void setItem(final String fileName) {
        // Switch to the specified cache file, saving the current one first
        if ((fileName != null) && (fileName.length() > 0)) {
            // With nothing loaded yet, there is nothing to save first, so the new file loads at
            // once.
            if ((loadedFileName == null) || (loadedFileName.length() == 0)) {
                loadCache(fileName);
            } else if (!fileName.equals(loadedFileName)) {
                pendingFileName = fileName;
                saveCache(loadedFileName);
                // Will load the new cache in the saver receiver onReceive when the save is complete
            } else {
                // Asking for the file that is already loaded cancels any switch still waiting on a
                // save.
                pendingFileName = "";
            }
        }
    }

    final void loadCache(final String fileName) {
        // Load the cache into the variable
        if ((fileName != null) && (fileName.length() > 0) && (cache != null) && (!fileName.equals(loadingFileName))) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            // Clearing the pending name here keeps the saver receiver from starting this same load
            // again after a save finishes.
            if (fileName.equals(pendingFileName)) pendingFileName = "";
        }
    }

    public final boolean download(final String fileUri, final boolean overwrite, final boolean autoplay) {
        // Start downloading the specified file
        // True if started or already in the cache
        if ((cache != null) && (fileUri != null) && (fileUri.length() > 0)) {
            // Go no further if the file is not to be overwritten and already in the cache
            if ((!overwrite) && cache.isCached(fileUri)) {
                final String path = cache.getFilePath(fileUri);
                // The cache entry alone is not trusted: if its file has gone from disk, control
                // falls through and the file is downloaded again.
                if ((new File(path)).exists()) {
                    // Nothing to do, unless we want to play automatically. Send a broadcast instead!
                    cache.setState(fileUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fileUri);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Only start downloading when the settings allow it
            if (Prefs.isEnabled()) {
                // The entry is marked QUEUED before the downloader starts. Because of this, the
                // downloader receiver's isPending check can accept its progress broadcasts.
                cache.setState(fileUri, CacheState.QUEUED);
                // But first, make sure that the cache directory exists
                File cacheDir = new File(cache.getCachePath());
                // The result of mkdirs is not checked, so a directory that cannot be created only
                // shows up later as a downloader error.
                cacheDir.mkdirs();
                String name = cache.getFileName(fileUri);
                // The generated name is stored on the entry before the target path is read for the
                // downloader intent.
                cache.setFileName(fileUri, name);

                // Start the downloader service
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fileUri);
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", cache.getFilePath(fileUri));
                intent.putExtra("com.mivorio.dev260045.app448077.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev260045.app448077.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // Error files
                unacceptableMimeTypes.add("text/html");
                // The downloader is given MIME types to reject, so an HTML page served instead of
                // audio is not saved as a cache file.
                intent.putStringArrayListExtra("com.mivorio.dev260045.app448077.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * The service broadcasts below are sent to any receiver with matching filters and all carry
     * CATEGORY_DEFAULT. Listeners tell them apart only by action and extras.
     */
    final void broadcastDownloaded(final String url, final String path, final boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String url, final String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The generic error carries an empty FILE extra, while the two variants below fill it with
        // the affected file. broadcastErrorMessage also adds a message, so one ERROR action covers
        // all three forms.
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String file, final String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastFileError(final String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(final String file, final CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent by enum name, so a receiver can turn it back with CacheState.valueOf.
        intent.putExtra("com.mivorio.dev260045.app448077.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(final String url, final String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    // Implementing CacheStore
    @Override
    public final String getFilePath(final String fileUri) {
        // Each CacheStore method delegates to the inner cache. After onDestroy sets it to null,
        // each returns a neutral value such as an empty string, false, NONE or an empty item,
        // rather than failing.
        return (cache != null) ? cache.getFilePath(fileUri) : "";
    }

    @Override
    public final String getLocalPath(final String fileUri) {
        return (cache != null) ? cache.getLocalPath(fileUri) : "";
    }

    @Override
    public final String getCachePath() {
        return (cache != null) ? cache.getCachePath() : "";
    }

    @Override
    public final String getFileName(final String fileUri) {
        return (cache != null) ? cache.getFileName(fileUri) : "";
    }

    @Override
    public final void addListener(CacheListener l) {
        // This replaces any earlier listener, so only the most recent caller is kept.
        listener = l;
    }

    @Override
    public final void putItem(final String fileUri, int priority, CacheState state) {
        if (cache != null) cache.putItem(fileUri, priority, state);
    }

    @Override
    public final void setPriority(final String fileUri, int priority) {
        if (cache != null) cache.setPriority(fileUri, priority);
    }

    @Override
    public final void setFlag(final String fileUri, boolean flag) {
        if (cache != null) cache.setFlag(fileUri, flag);
    }

    @Override
    public final void setFileName(final String fileUri, final String fileName) {
        if (cache != null) cache.setFileName(fileUri, fileName);
    }

    @Override
    public final void setState(final String fileUri, final CacheState state) {
        if (cache != null) cache.setState(fileUri, state);
    }

    @Override
    public final boolean isPending(final String fileUri) {
        return (cache != null) ? cache.isPending(fileUri) : false;
    }

    @Override
    public final boolean isCached(final String fileUri) {
        return (cache != null) ? cache.isCached(fileUri) : false;
    }

    @Override
    public final CacheState getState(final String fileUri) {
        return (cache != null) ? cache.getState(fileUri) : CacheState.NONE;
    }

    @Override
    public final CacheItem getCacheItem(final String fileUri) {
        return (cache != null) ? cache.getCacheItem(fileUri) : CacheItem.empty();
    }

    public final void cancelDownload(final String fileUri) {
        if ((cache != null) && (fileUri != null) && (fileUri.length() > 0)) {
            final CacheState state = cache.getState(fileUri);
            // A queued entry is left as it is. Only an entry in DOWNLOADING sends a CANCEL request
            // to FileDownloader, and every other state is ignored.
            if (state == CacheState.QUEUED) {
                // Do nothing
            } else if (state == CacheState.DOWNLOADING) {
                final String C_INT = "com.mivorio.dev260045.app448077.FileDownloader.action.CANCEL";
                // The cancel intent is addressed explicitly to the FileDownloader class, with the
                // URI in the same extra the downloader uses in its broadcasts.
                Intent cancel = new Intent(C_INT, null, getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fileUri);
                startService(cancel);
            }
        }
    }

    public final boolean deleteItem(final String fileUri) {
        final boolean handled;
        // Deletion needs a cache, a non-empty URI, downloads enabled in Prefs, and an entry the
        // cache reports as cached. If any of these is missing, the method returns false and
        // changes nothing.
        if ((cache != null) && (fileUri != null) && (fileUri.length() > 0) && Prefs.isEnabled() && (cache.isCached(fileUri))) {
            final String path = cache.getFilePath(fileUri);
            if ((path != null) && (path.length() > 0)) {
                if ((new File(path)).exists()) {
                    // File exists, so delete it in the background
                    FileDeleteCallback callback = new FileDeleteCallback(this, fileUri, path);
                    FileDeleteTask deleter = new FileDeleteTask(callback);
                    // Execution continues at once, so true is returned before the file has
                    // actually been removed.
                    deleter.execute(path);
                } else {
                    // It does not exist. Mark the file as not downloaded.
                    cache.setFlag(fileUri, false);
                    // READY is the same state download gives a file already on disk, so the entry
                    // remains in the cache with its flag cleared.
                    cache.setState(fileUri, CacheState.READY);
                }
            }
            // This is true even when the stored path was empty and nothing was deleted or changed.
            handled = true;
        } else handled = false;
        return handled;
    }

}
