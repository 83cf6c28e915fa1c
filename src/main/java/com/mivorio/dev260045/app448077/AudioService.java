package com.mivorio.dev260045.app448077;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist the sections hand over (setPlaylist, then updatePlaylist) through an
 * AudioPlayer. It is started by its PLAY, PAUSE, STOP, PREVIOUS and NEXT actions and bound with the
 * START action; while a track plays it is a foreground service whose notification sends those
 * actions. Every change goes out as a broadcast (STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED, ERROR). Cached tracks play from the audio cache; while a
 * live stream plays, the station's status page is polled for the title.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev260045.app448077.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE";

	/** How often the status page is read again after it gave a title, in ms. */
	static final long statusPollIntervalWifi = 30 * 1000L;
	static final long statusPollIntervalMobile = 60 * 1000L;
	/** How soon the status page is read again after it gave no title, in ms. */
	static final long statusRetryIntervalWifi = 15 * 1000L;
	static final long statusRetryIntervalMobile = 30 * 1000L;
	/** How often the stream's metadata is read while it gives titles, in ms. */
	static final long metadataPollIntervalWifi = 15 * 1000L;
	static final long metadataPollIntervalMobile = 30 * 1000L;
	/** Status checks in a row without a title before the checks stop. */
	static final int maxStatusRetriesWifi = 10;
	static final int maxStatusRetriesMobile = 5;

	private static final String CHANNEL_ID = "playback";

	private final Handler handler = new Handler();

	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
	AudioFocusManager audioFocusHelper;

	Playlist playlist;
	/** The item playing, renamed by the titles the station or the file's tags give. */
	AudioItem currentItem;
	/** The same item as its playlist gives it, with the station's own title. */
	AudioItem playlistItem;

	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private AudioServiceConnection2 cacheConnection;

	/** The stream whose status page last failed; its metadata is not polled again. */
	String lastBad7Html = "";
	int statusFailureCount;

	private boolean autoResume = true;
	private boolean pausedByFocusLoss;
	private boolean streaming;
	/** Where the current track is read from: its URL, a cached file or an asset's path. */
	private String trackPath;
	private boolean foreground;
	private int playerType;
	private String notificationText = "";

	private Runnable pendingLoad;
	private String pendingMetadataUrl;
	private String pendingStatusUrl;
	private final Runnable metadataUpdate = new AudioServiceRunner(this);
	private final Runnable statusCheck = new Runnable() {
		@Override
		public void run() {
			statusTask = new MetadataTask2(new StatusCheckListener(AudioService.this, new AudioLoadCallback(AudioService.this)));
			statusTask.execute(pendingStatusUrl);
		}
	};
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (playbackState == PlaybackState.Playing) {
				Intent intent = newBroadcast("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
				intent.putExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", getPosition());
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};
	private MetadataTask2 metadataTask;
	private MetadataTask2 statusTask;
	private CancelableTask tagTask;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusManager(this, this);
		cacheConnection = new AudioServiceConnection2(this);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		cancelPolling();
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
		}
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				play(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getPreviousAction().equals(action)) {
				rewind();
			} else if (getNextAction().equals(action)) {
				skip();
			}
		}
		// Without its playlist a restarted service would have nothing to play.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.mivorio.dev260045.app448077.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev260045.app448077.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev260045.app448077.audio.action.STOP";
	}

	public String getPreviousAction() {
		return "com.mivorio.dev260045.app448077.audio.action.PREVIOUS";
	}

	public String getNextAction() {
		return "com.mivorio.dev260045.app448077.audio.action.NEXT";
	}

	int getNotificationId() {
		return 3;
	}

	int getForegroundNotificationId() {
		return 4;
	}

	// The playlist, as the sections hand it over.

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes over the playlist just handed over. The next PLAY of the track already playing or
	 * paused resumes it, unless setAutoResume(false) follows.
	 */
	public void updatePlaylist() {
		autoResume = true;
		onTrackListChanged(playlist != null ? playlist.getId() : null);
	}

	/**
	 * False makes the next PLAY start its track over even when that track is the one paused.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	// State, for the sections.

	public PlaybackState getState() {
		return playbackState;
	}

	/** Preparing counts as playing: the track has been asked for and starts once it is ready. */
	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	/** Nothing is playing, paused or being prepared. */
	public boolean isIdle() {
		return playbackState == PlaybackState.Stopped;
	}

	/** The current track comes over the network rather than from the cache or the app. */
	public boolean isStreaming() {
		return currentItem != null && streaming;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The current item's title, or the no-track text. */
	public String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	/** In ms; -1 while there is no position (stopped or preparing). */
	public int getPosition() {
		if (player == null || currentItem == null || playbackState == PlaybackState.Stopped
				|| playbackState == PlaybackState.Preparing) {
			return -1;
		}
		return player.getCurrentPosition();
	}

	// The actions.

	/**
	 * Plays the playlist's track at TRACK_INDEX (else its current track). The track already
	 * playing or paused goes on from where it is unless setAutoResume(false) came first.
	 */
	void play(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		boolean sameTrack = playbackState != PlaybackState.Stopped
				&& (item == null || AudioItem.isSame(item, playlistItem));
		if (sameTrack && (autoResume || item == null)) {
			resume();
		} else if (item != null) {
			playlist.setCurrentIndex(index);
			startTrack(item);
		}
		autoResume = true;
	}

	private void resume() {
		pausedByFocusLoss = false;
		if (player != null && player.isActionAllowed(PlayerCommand.START)) {
			setPlaybackState(PlaybackState.Playing);
			setNotificationText(getString(R.string.audio_notification_playing));
			startPlayback();
			startPolling();
		} else if (playbackState == PlaybackState.Paused) {
			// Paused while it was still being prepared: onPrepared starts it.
			setPlaybackState(PlaybackState.Preparing);
		}
	}

	void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused) {
			play(intent);
		}
	}

	/**
	 * Plays the URL the intent carries as its data, titled with its last path segment.
	 */
	void playUrl(Intent intent) {
		String url = intent.getDataString();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = url;
		builder.title = intent.getData().getLastPathSegment() != null ? intent.getData().getLastPathSegment() : url;
		startTrack(builder.build());
	}

	/**
	 * userRequested is false when the audio focus was lost: the track then goes on once the focus
	 * comes back.
	 */
	void pause(boolean userRequested) {
		if (playbackState != PlaybackState.Playing && playbackState != PlaybackState.Preparing) {
			return;
		}
		if (player != null && player.isActionAllowed(PlayerCommand.PAUSE)) {
			player.pause();
		}
		pausedByFocusLoss = !userRequested;
		setPlaybackState(PlaybackState.Paused);
		onPlaybackPaused();
		if (foreground) {
			stopForeground(true);
			foreground = false;
		}
		setNotificationText(getString(R.string.audio_notification_paused));
	}

	void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing) {
			pause(true);
		}
	}

	/** To the next track in the playlist's order. */
	void skip() {
		if (playlist != null) {
			playlist.next(AdvanceReason.MANUAL);
			if (playlist.getCurrentItem() != null) {
				startTrack(playlist.getCurrentItem());
			}
		}
	}

	/** To the previous track in the playlist's order. */
	void rewind() {
		if (playlist != null) {
			playlist.previous();
			if (playlist.getCurrentItem() != null) {
				startTrack(playlist.getCurrentItem());
			}
		}
	}

	/** Ends playback and the service. */
	void stop() {
		releasePlayer();
		if (audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
			audioFocusState = AudioFocusState.NoFocusNoDuck;
		}
		stopForeground(true);
		foreground = false;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
		onPlaybackStopped();
		stopSelf();
	}

	/**
	 * Lets go of the current track and its file (before the cache removes or replaces it); the
	 * track cannot be resumed afterwards.
	 */
	public void releasePlayer() {
		cancelPolling();
		if (pendingLoad != null) {
			handler.removeCallbacks(pendingLoad);
			pendingLoad = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		currentItem = null;
		playlistItem = null;
		streaming = false;
		pausedByFocusLoss = false;
		if (foreground) {
			stopForeground(true);
			foreground = false;
		}
		if (playbackState != PlaybackState.Stopped) {
			setPlaybackState(PlaybackState.Stopped);
		}
	}

	// Starting a track.

	private void startTrack(AudioItem item) {
		cancelPolling();
		if (pendingLoad != null) {
			handler.removeCallbacks(pendingLoad);
		}
		currentItem = item;
		playlistItem = item;
		pausedByFocusLoss = false;
		setPlaybackState(PlaybackState.Preparing);
		broadcastItemChanged();
		onTrackChanged(item.getUri(), playlist != null ? playlist.size() : 1);
		String localPath = cacheService != null ? cacheService.getLocalPath(item.getUri()) : "";
		if (item.isAsset()) {
			pendingLoad = new PlayTrackRunnable2(this, playlist.getFolder() + "/" + item.getUri());
		} else if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
			pendingLoad = new PlayTrackRunnable2(this, localPath);
		} else {
			pendingLoad = new LoadTrackRunnable2(this, item.getUri());
		}
		handler.post(pendingLoad);
	}

	/** Starts preparing a track that comes over the network. */
	void loadTrack(String url) {
		pendingLoad = null;
		streaming = true;
		trackPath = url;
		try {
			newPlayer().setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			onLoadFailed(e);
		}
	}

	/** Starts preparing a track from this device: a cached file, or a file in the app's assets. */
	void playTrack(String localPath) {
		pendingLoad = null;
		streaming = false;
		trackPath = localPath;
		try {
			if (currentItem != null && currentItem.isAsset()) {
				AssetFileDescriptor fd = getAssets().openFd(localPath);
				newPlayer().setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				newPlayer().setDataSource(localPath);
			}
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			onLoadFailed(e);
		}
	}

	private AudioPlayer newPlayer() {
		if (player == null) {
			player = new AudioPlayer();
		} else {
			player.recreatePlayer();
		}
		player.onPreparedListener = this;
		player.onCompletionListener = this;
		player.onErrorListener = this;
		return player;
	}

	private void onLoadFailed(Exception e) {
		broadcastError(getString(R.string.audio_error_playing, getNowPlayingText()));
		releasePlayer();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Paused or stopped while it was being prepared: it stays ready until asked to play.
		if (playbackState != PlaybackState.Preparing) {
			return;
		}
		setPlaybackState(PlaybackState.Playing);
		setNotificationText(getString(R.string.audio_notification_playing));
		startPlayback();
		if (currentItem.getTrackType().isLiveStream()) {
			startPolling();
		} else {
			loadTags(trackPath);
		}
	}

	/** Takes the audio focus, starts the player and makes the service a foreground one. */
	void startPlayback() {
		requestAudioFocus();
		float volume = audioFocusState == AudioFocusState.NoFocusCanDuck ? 0.1f : 1.0f;
		player.setVolume(volume, volume);
		player.start();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
		startForeground(getForegroundNotificationId(), buildNotification());
		foreground = true;
		handler.removeCallbacks(positionTicker);
		handler.post(positionTicker);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlaybackCompleted();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		broadcastError(getString(R.string.audio_error_playing, getNowPlayingText()));
		releasePlayer();
		return true;
	}

	void requestAudioFocus() {
		if (audioFocusState != AudioFocusState.Focused) {
			if (audioFocusHelper != null) {
				if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
					audioFocusState = AudioFocusState.Focused;
				}
			}
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		if (canDuck) {
			audioFocusState = AudioFocusState.NoFocusCanDuck;
			if (player != null && player.isActionAllowed(PlayerCommand.SET_VOLUME)) {
				player.setVolume(0.1f, 0.1f);
			}
		} else {
			audioFocusState = AudioFocusState.NoFocusNoDuck;
			pause(false);
		}
	}

	@Override
	public void onFocusGained() {
		audioFocusState = AudioFocusState.Focused;
		if (player != null && player.isActionAllowed(PlayerCommand.SET_VOLUME)) {
			player.setVolume(1.0f, 1.0f);
		}
		if (pausedByFocusLoss && playbackState == PlaybackState.Paused) {
			resume();
		}
	}

	// Hooks for what a soundboard does not do.

	/** The playlist handed over takes the service's state and current track. */
	protected void onTrackListChanged(String playlistId) {
		updateCurrentTrack();
	}

	protected void onTrackChanged(String trackUri, long trackCount) {
		sendBroadcast(newBroadcast("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED"));
	}

	/** Marks the playlist with the service's state and, when it holds it, the track playing. */
	protected void updateCurrentTrack() {
		if (playlist != null) {
			playlist.setPlaybackState(playbackState);
			if (playlistItem != null && playlist.indexOf(playlistItem) != -1) {
				playlist.setCurrentIndex(playlist.indexOf(playlistItem));
			}
		}
	}

	/** No status page is read while paused. */
	protected void onPlaybackPaused() {
		cancelPolling();
	}

	/** The next track in the playlist's order and repeat mode, or the end of playback. */
	protected void onPlaybackCompleted() {
		if (playlist != null) {
			playlist.next(AdvanceReason.AUTOMATIC);
		}
		if (playlist != null && playlist.getCurrentItem() != null) {
			startTrack(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	/** The sections show the no-track text again. */
	protected void onPlaybackStopped() {
		broadcastItemChanged();
	}

	// Notification and broadcasts.

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
		updateCurrentTrack();
		Intent intent = newBroadcast("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.STATE", state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	void setCurrentItem(AudioItem item) {
		currentItem = item;
		updateNotification(buildNotification());
		broadcastItemChanged();
	}

	/** The line under the title in the notification. */
	void setNotificationText(String text) {
		notificationText = text;
		updateNotification(buildNotification());
	}

	void broadcastItemChanged() {
		Intent intent = newBroadcast("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT", currentItem != null ? getNowPlayingText() : "");
		sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		Intent intent = newBroadcast("com.mivorio.dev260045.app448077.broadcast.ERROR");
		intent.putExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * The now-playing text and the notification line, with buttons that send the service's own
	 * actions; touching it opens the app.
	 */
	Notification buildNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getNowPlayingText())
				.setContentText(notificationText)
				.setOngoing(playbackState != PlaybackState.Paused)
				.addAction(android.R.drawable.ic_media_previous, getString(R.string.audio_notification_previous), actionIntent(getPreviousAction()));
		if (playbackState == PlaybackState.Paused) {
			builder.addAction(android.R.drawable.ic_media_play, getString(R.string.audio_notification_play), actionIntent(getPlayAction()));
		} else {
			builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_notification_pause), actionIntent(getPauseAction()));
		}
		builder.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_notification_next), actionIntent(getNextAction()))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_notification_stop), actionIntent(getStopAction()));
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	private PendingIntent actionIntent(String action) {
		return PendingIntent.getService(this, 0, new Intent(action, null, this, getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Shows the notification while the service is in the foreground or paused. */
	void updateNotification(Notification notification) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (foreground) {
			manager.notify(getForegroundNotificationId(), notification);
		} else if (playbackState == PlaybackState.Paused) {
			manager.notify(getNotificationId(), notification);
		}
	}

	// Titles: the station's status page for a live stream, the tags for a file.

	/**
	 * The metadata is read at once and then follows the titles; the slower status check goes on
	 * when the page stops giving them, until its retries run out.
	 */
	private void startPolling() {
		if (currentItem == null || !currentItem.getTrackType().isLiveStream()) {
			return;
		}
		statusFailureCount = 0;
		if (supportsMetadataPolling(currentItem.getUri())) {
			scheduleMetadataUpdate(currentItem.getUri(), 0);
		}
		scheduleStatusCheck(currentItem.getUri(), NetUtils.isOnWifi(this) ? statusPollIntervalWifi : statusPollIntervalMobile);
	}

	private void cancelPolling() {
		cancelStatusCheck();
		cancelMetadataUpdate();
		if (tagTask != null) {
			tagTask.cancel(true);
			tagTask = null;
		}
	}

	boolean supportsMetadataPolling(String url) {
		return !TextUtils.isEmpty(url) && !url.equals(lastBad7Html);
	}

	void scheduleMetadataUpdate(String url, long delayMs) {
		pendingMetadataUrl = url;
		handler.removeCallbacks(metadataUpdate);
		handler.postDelayed(metadataUpdate, delayMs);
	}

	/** Reads the stream's metadata now (AudioServiceRunner). */
	void runMetadataUpdate() {
		metadataTask = new MetadataTask2(new AudioServiceListener(this));
		metadataTask.execute(pendingMetadataUrl);
	}

	void cancelMetadataUpdate() {
		handler.removeCallbacks(metadataUpdate);
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
	}

	void onMetadataHandled() {
		metadataTask = null;
	}

	void scheduleStatusCheck(String url, long delayMs) {
		pendingStatusUrl = url;
		handler.removeCallbacks(statusCheck);
		handler.postDelayed(statusCheck, delayMs);
	}

	void cancelStatusCheck() {
		handler.removeCallbacks(statusCheck);
		if (statusTask != null) {
			statusTask.cancel(true);
			statusTask = null;
		}
	}

	void onStatusTitleFound() {
		statusFailureCount = 0;
	}

	void onStatusCheckFinished() {
		statusTask = null;
	}

	private void loadTags(String path) {
		if (currentItem.isAsset()) {
			try {
				MetadataLoadTask task = new MetadataLoadTask(new MetadataCallback(this));
				task.execute(getAssets().openFd(path));
				tagTask = task;
			} catch (IOException e) {
				// An asset without a descriptor keeps the playlist's title.
			}
		} else {
			MetadataTask3 task = new MetadataTask3(new MetadataCallback(this));
			task.execute(path);
			tagTask = task;
		}
	}

	void onFileMetadataLoaded() {
		tagTask = null;
	}
}
