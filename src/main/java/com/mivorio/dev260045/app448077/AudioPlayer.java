/*
 * Wraps an Android MediaPlayer with its own PlayerState, so most public calls first record the
 * command, then check it against the current state and throw IllegalStateException where it is not
 * valid. Three forwarder listeners are attached to every new MediaPlayer; from its callbacks they
 * set PREPARED, PLAYBACK_COMPLETED or ERROR and then call the matching outside listener. For http,
 * https or rtsp sources it keeps seekBaseMillis and playStartMillis, so getCurrentPosition can
 * estimate the position while the stream still reports 0. Calls follow the order setDataSource,
 * prepareAsync, then start, pause or seekTo; release leaves player null, and recreatePlayer builds
 * a fresh one.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class AudioPlayer {

	/**
	 * Streamed position in milliseconds before the current run of playback: seekTo sets it, pause
	 * adds to it, and stop and reset set it to 0.
	 */
	long seekBaseMillis;

	/**
	 * Wall-clock time when streamed playback last started, or 0 while it is not running;
	 * getCurrentPosition adds the time elapsed since then to seekBaseMillis.
	 */
	long playStartMillis;

	/**
	 * Set by setDataSource for an http, https or rtsp path, and cleared once the player reports a
	 * nonzero position, after which the timing fields are no longer used.
	 */
	boolean isStreaming;

	DataSourceType dataSourceType = DataSourceType.NONE;

	/**
	 * Holds the path or URL only for PATH_OR_URL; descriptor sources store an empty string.
	 */
	String dataSource = "";

	private PlayerEventListener eventListener;

	private StateChangeListener stateListener;

	/**
	 * Outside listeners: the prepared, completion and error ones are called by the forwarders
	 * after the state change, and recreatePlayer sets the others directly on the new MediaPlayer.
	 */
	MediaPlayer.OnPreparedListener onPreparedListener;

	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

	MediaPlayer.OnCompletionListener onCompletionListener;

	MediaPlayer.OnErrorListener onErrorListener;

	MediaPlayer.OnInfoListener onInfoListener;

	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

	/**
	 * These forwarders are attached again to each new MediaPlayer, so state tracking carries on
	 * after recreatePlayer.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);

	private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);

	private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

	MediaPlayer player;
	/**
	 * volatile so that a state written on one thread, such as inside a MediaPlayer callback, is
	 * seen by other threads.
	 */
	volatile PlayerState state;
	volatile PlayerCommand lastAction;
	PlayerHolder holder;

	AudioPlayer() {
		super();
		player = new MediaPlayer();
		state = PlayerState.IDLE;
		lastAction = PlayerCommand.NONE;
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
	}

	private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}

	/**
	 * Starts over in IDLE with no source, attaching the forwarders and whichever buffering, info,
	 * seek-complete and size listeners are set; after release the null player is skipped, so this
	 * also works then.
	 */
	public final void recreatePlayer() {
		// A player that is still preparing is released on a separate thread.
		if (isPreparing()) {
			new Thread(new PlayerReleaser(player)).start();
		} else if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		setState(PlayerState.IDLE);
		lastAction = PlayerCommand.NONE;
		if (eventListener != null) {
			PlayerEventListener listener = eventListener;
			PlayerCommand command = PlayerCommand.NONE;
		}
		dataSourceType = DataSourceType.NONE;
		dataSource = "";
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
		if (onBufferingUpdateListener != null) {
			player.setOnBufferingUpdateListener(onBufferingUpdateListener);
		}
		if (onInfoListener != null) {
			player.setOnInfoListener(onInfoListener);
		}
		if (onSeekCompleteListener != null) {
			player.setOnSeekCompleteListener(onSeekCompleteListener);
		}
		if (onVideoSizeChangedListener != null) {
			player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		}
	}

	public final void setVolume(float leftVolume, float rightVolume) {
		applyAction(PlayerCommand.SET_VOLUME);
		if (!isActionAllowed(PlayerCommand.SET_VOLUME)) throw new IllegalStateException();
		player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * For streams the seek target becomes the new base, and the clock restarts only while STARTED,
	 * so a seek while paused leaves playStartMillis at 0 and the estimate stays at millis.
	 */
	public final void seekTo(int millis) {
		applyAction(PlayerCommand.SEEK_TO);
		if (!isActionAllowed(PlayerCommand.SEEK_TO)) throw new IllegalStateException();
		player.seekTo(millis);
		if (isStreaming) {
			seekBaseMillis = millis;
			playStartMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
		}
	}

	/**
	 * Stores the command as lastAction only if the command reports itself as tracked; callers run
	 * this before their state check, so lastAction is set even when that check then throws.
	 */
	final void applyAction(PlayerCommand action) {
		if (action.isTracked()) {
			lastAction = action;
		}
		if (eventListener != null) {
			PlayerEventListener listener = eventListener;
		}
	}

	/**
	 * Writes only on a real change, so setting the same state twice does nothing.
	 */
	final void setState(PlayerState stateTo) {
		if (stateTo != state) {
			if (stateListener != null) {
				StateChangeListener listener = stateListener;
			}
			state = stateTo;
		}
	}

	/**
	 * Valid only in IDLE; on success the state becomes INITIALIZED, and on any failure it becomes
	 * ERROR and the exception is rethrown, so reset or recreatePlayer is needed to get back to
	 * IDLE.
	 */
	public final void setDataSource(String dataSrc) throws IOException {
		applyAction(PlayerCommand.SET_DATA_SOURCE);
		if (state != PlayerState.IDLE) throw new IllegalStateException();
		try {
			player.setDataSource(dataSrc);
			dataSourceType = DataSourceType.PATH_OR_URL;
			dataSource = dataSrc;
			setState(PlayerState.INITIALIZED);
			// Must come after setState, because isRemoteSource returns false unless isReady, which
			// needs a state such as INITIALIZED.
			isStreaming = isRemoteSource();
		} catch (IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	/**
	 * For a file inside the app's package (an asset): the descriptor's bytes from offset on.
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		applyAction(PlayerCommand.SET_DATA_SOURCE);
		if (state != PlayerState.IDLE) throw new IllegalStateException();
		try {
			player.setDataSource(fd, offset, length);
			dataSourceType = DataSourceType.FILE_DESCRIPTOR;
			dataSource = "";
			setState(PlayerState.INITIALIZED);
			// Descriptor data is not treated as a stream, so its position is read straight from
			// the player.
			isStreaming = false;
		} catch (IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	/**
	 * PREPARING lasts until the prepared listener (PreparedForwarder) sets PREPARED.
	 */
	public final void prepareAsync() {
		applyAction(PlayerCommand.PREPARE_ASYNC);
		if (!isActionAllowed(PlayerCommand.PREPARE_ASYNC)) throw new IllegalStateException();
		// The state is set before the native call, so a release or recreatePlayer during
		// preparation passes the player to a background PlayerReleaser.
		setState(PlayerState.PREPARING);
		player.prepareAsync();
	}

	public final void start() {
		applyAction(PlayerCommand.START);
		if (!isActionAllowed(PlayerCommand.START)) throw new IllegalStateException();
		player.start();
		// Streamed time is counted from here until the next pause or seek.
		if (isStreaming) {
			playStartMillis = System.currentTimeMillis();
		}
		setState(PlayerState.STARTED);
	}

	public final void stop() {
		applyAction(PlayerCommand.STOP);
		if (!isActionAllowed(PlayerCommand.STOP)) throw new IllegalStateException();
		player.stop();
		// Stopping drops all streamed timing, so a later start counts from 0.
		if (isStreaming) {
			playStartMillis = seekBaseMillis = 0;
		}
		setState(PlayerState.STOPPED);
	}

	public final void setLooping(boolean looping) {
		applyAction(PlayerCommand.SET_LOOPING);
		if (!isActionAllowed(PlayerCommand.SET_LOOPING)) throw new IllegalStateException();
		player.setLooping(looping);
	}

	/**
	 * Also true while STARTED, but only as long as the MediaPlayer reports that it is playing;
	 * IDLE, ERROR, STOPPED and the release states give false.
	 */
	public final boolean isReady() {
		return (isPlaying() || isPaused()) || (state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED);
	}

	public final boolean isActionAllowed(PlayerCommand action) {
		return action.isValidIn(state);
	}

	public final boolean isRemoteSource() {
		boolean remote = false;
		if (isReady() == false) return false;
		if (dataSourceType != DataSourceType.PATH_OR_URL) return false;
		String source = dataSource;
		if (source != null && ((source.length() >= "http:".length() && "http:".equalsIgnoreCase(source.substring(0, "http:"
				.length()))) || (source.length() >= "https:".length() && "https:".equalsIgnoreCase(source
						.substring(0, "https:".length()))) || (source.length() >= "rtsp:".length() && "rtsp:"
						.equalsIgnoreCase(source.substring(0, "rtsp:".length()))))) remote = true;
		return remote;
	}

	/**
	 * Returns false instead of throwing when the current state does not allow the query.
	 */
	public final boolean isPlaying() {
		applyAction(PlayerCommand.IS_PLAYING);
		return isActionAllowed(PlayerCommand.IS_PLAYING) && player.isPlaying();
	}

	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}

	public final void pause() {
		applyAction(PlayerCommand.PAUSE);
		if (!isActionAllowed(PlayerCommand.PAUSE)) throw new IllegalStateException();
		player.pause();
		// Adds the time since start to the base: a base of 5000 with a start 3000 ms ago gives
		// 8000; the > 0 check skips this when pause follows a seek made while paused.
		if (isStreaming && playStartMillis > 0) {
			seekBaseMillis += System.currentTimeMillis() - playStartMillis;
			playStartMillis = 0;
		}
		setState(PlayerState.PAUSED);
	}

	/**
	 * No state check is made here, so this returns an ERROR player to IDLE.
	 */
	public final void reset() {
		applyAction(PlayerCommand.RESET);
		player.reset();
		if (isStreaming) {
			playStartMillis = seekBaseMillis = 0;
		}
		setState(PlayerState.IDLE);
	}

	public synchronized final void release() {
		// Read before the state becomes RELEASING, which would hide PREPARING; afterwards player
		// is null, so recreatePlayer must run before the instance is used again.
		boolean preparing = isPreparing();
		applyAction(PlayerCommand.RELEASE);
		setState(PlayerState.RELEASING);
		if (preparing) {
			new Thread(new PlayerReleaser(player)).start();
		} else {
			player.release();
		}
		setState(PlayerState.RELEASED);
		player = null;
	}

	public final int getCurrentPosition() {
		int ret = 0;
		applyAction(PlayerCommand.GET_CURRENT_POSITION);
		// Returns 0 instead of throwing in states that do not allow the query.
		if (isActionAllowed(PlayerCommand.GET_CURRENT_POSITION) == false) return 0;
		if (isStreaming) {
			ret = player.getCurrentPosition();
			// Streams may report 0 until playback starts; estimate from the tracked time instead.
			if (ret == 0) {
				if (seekBaseMillis > 0 || playStartMillis > 0) {
					long base = seekBaseMillis;
					// A base of 8000 with a start 2000 ms ago returns 10000.
					if (playStartMillis > 0) base += (System.currentTimeMillis() - playStartMillis);
					return (int) base;
				}
			} else {
				// A nonzero report means the stream now gives real positions, so tracking stops
				// and later calls read the player directly.
				seekBaseMillis = playStartMillis = 0;
				isStreaming = false;
			}
		} else {
			ret = player.getCurrentPosition();
		}
		return ret;
	}

}
