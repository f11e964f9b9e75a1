package com.hj.nej4.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.hj.nej4.view.ExerciseView;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays one track for an ExerciseView and keeps its seek bar, time labels and synced list up to
 * date while it plays.
 */
public final class AudioPlayer {

	private static final int TICK_MS = 200;

	public MediaPlayer mediaPlayer;
	private final SeekBar seekBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExerciseView view;
	private boolean prepared;
	private final Runnable ticker = this::tick;

	public AudioPlayer(SeekBar seekBar) {
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(mp -> complete());
	}

	public void attach(ExerciseView view) {
		this.view = view;
	}

	/**
	 * Resets the player onto a new track; a null path is ignored.
	 */
	public void setDataSource(String path) {
		if (path == null)
			return;
		stopTicking();
		prepared = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Logger.error("AudioPlayer", "setDataSource " + path + ": " + e);
		}
	}

	/**
	 * Prepares the track and shows its total length as "mm:ss".
	 */
	public void prepare() {
		try {
			mediaPlayer.prepare();
			prepared = true;
			view.setInfoText(formatTime(mediaPlayer.getDuration()));
		} catch (IOException | IllegalStateException e) {
			Logger.error("AudioPlayer", "prepare: " + e);
		}
	}

	public void load(String path) {
		setDataSource(path);
		prepare();
	}

	public void start() {
		play();
	}

	/**
	 * Starts playback when a track is prepared and updates the view every 200 ms.
	 */
	public void play() {
		if (!prepared)
			return;
		mediaPlayer.start();
		stopTicking();
		handler.postDelayed(ticker, TICK_MS);
	}

	public void pause() {
		stopTicking();
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	/**
	 * Stops ticking and frees the player; later calls do nothing.
	 */
	public void release() {
		stopTicking();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	/** One tick: seek bar, elapsed time and the synced list follow the position. */
	private void tick() {
		if (mediaPlayer == null)
			return;
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (duration > 0)
			seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
		view.showTime(position);
		view.scrollToTime(position);
		handler.postDelayed(ticker, TICK_MS);
	}

	/** End of track: the bar goes full and the view's play mode decides what follows. */
	private void complete() {
		stopTicking();
		seekBar.setProgress(seekBar.getMax());
		view.handlePlayMode();
	}

	private void stopTicking() {
		handler.removeCallbacks(ticker);
	}

	/** 65000 ms gives "01:05". */
	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
