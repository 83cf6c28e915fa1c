/*
 * Runs queued file download requests one at a time on the IntentService worker thread and reports
 * each stage to listeners through broadcasts: DOWNLOADING, DOWNLOADED, CANCELLED, ERROR and a
 * PROGRESS helper. onHandleIntent reads the request extras and calls downloadFile, which resolves
 * the target file, holds a Wi-Fi lock and streams the response through HttpUtils. Cancellation
 * crosses threads. onStartCommand and onDestroy run on the main thread and set the volatile
 * cancelled flag and the current DownloadTask's flag while the worker thread is still
 * transferring.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Written on the main thread and read on the worker thread after a download returns; volatile
	 * makes the write visible there.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the URI of the request being processed, so a CANCEL intent can be matched against it
	 * in onStartCommand.
	 */
	private volatile String currentUri;
    /**
     * Kept in a field so onStartCommand and onDestroy can reach the running task and flag it as
     * cancelled.
     */
    DownloadTask downloadTask;

	public FileDownloader() {
		super("FileDownloader");
	}


	/**
	 * The overwrite extra defaults to true and autoplay to false. A null file means downloadFile
	 * has already broadcast an error, so nothing more is sent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL is handled in onStartCommand and is not a download request.
		if ("com.mivorio.dev260045.app448077.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		currentUri = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev260045.app448077.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev260045.app448077.extra.OVERWRITE", true);

		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation is checked first, so a download that was stopped partway never reports
		// DOWNLOADED, even when a file was returned.
		if (cancelled) {
			broadcastCancelled(currentUri);
		} else if (file != null) {
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
			String fromUri = currentUri;
			String absolutePath = file.getAbsolutePath();
			Intent downloaded = new Intent();
			downloaded.setAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADED");
			downloaded.addCategory("android.intent.category.DEFAULT");
			downloaded.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fromUri);
			downloaded.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", absolutePath);
			downloaded.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoplay);
			sendBroadcast(downloaded);
		}
	}

	/**
	 * Returns the resolved target file, or null after an IOException has been broadcast as an
	 * error. When overwrite is false and the target exists, the existing file is returned without
	 * any network access.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {

		if (fromUri == null || toPath == null) {
			return null;
		}

		File toFile = new File(toPath);
		// Example: a toPath of a music folder and a URI ending in song.mp3 resolves to that folder
		// plus song.mp3.
		if (toFile.isDirectory()) {
			// the target is a folder, so name the file after the URL
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, filename);
		}

		if(!overwrite && toFile.exists()) {
			return toFile;
		}

		WifiManager.WifiLock wifiLock = null;
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

			if (wifiLock != null) {
				// Not reference counted, so the single release in finally frees the lock however
				// many times it was acquired.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}

			// DOWNLOADING is sent before the connection opens and carries the resolved absolute
			// path, not the raw toPath.
			String absolutePath = toFile.getAbsolutePath();
			Intent downloading = new Intent();
			downloading.setAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADING");
			downloading.addCategory("android.intent.category.DEFAULT");
			downloading.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fromUri);
			downloading.putExtra("com.mivorio.dev260045.app448077.extra.TO_PATH", absolutePath);
			sendBroadcast(downloading);
            downloadTask = new DownloadTask(this, fromUri);
            DownloadTask task = downloadTask;
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                // A null list skips the content-type check. A rejected type is thrown as
                // FileNotFoundException, an IOException, so it takes the same error path as a
                // network failure.
                if (unacceptableMimeTypes == null || !HttpUtils.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                    HttpUtils.download(connection, toFile, task);
                } else {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
            }
		} catch (IOException ex) {

			ex.printStackTrace();
			broadcastError(fromUri, ex.getMessage());
			return null;
		} finally {
			// isHeld guards the release because acquire may have failed or been skipped.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		return toFile;
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fromUri);
		intent.addCategory("android.intent.category.DEFAULT");
		sendBroadcast(intent);
	}

	/**
	 * Package-visible so other classes can report byte counts, passed as longs, for the same
	 * FROM_URI key the other broadcasts use.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes){
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.FileDownloader.broadcast.PROGRESS");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev260045.app448077.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.mivorio.dev260045.app448077.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is busy. A null URI cancels whatever is running, an empty one cancels nothing, and
	 * any other value must equal currentUri.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev260045.app448077.FileDownloader.action.CANCEL")) {
				String fromUri = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
				// no URI cancels whatever is running; otherwise only the matching download
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(currentUri);
					stopSelf();
				}
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent discards it when it comes up.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Flags the running task so its transfer can stop once the service is torn down.
	 */
	@Override
	public void onDestroy() {
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}
    
}
