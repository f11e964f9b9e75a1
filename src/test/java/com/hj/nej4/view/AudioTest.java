/*
 * Tests the lesson player inside ExerciseView: the play toggle, seek bar and elapsed time, each
 * page's own track, what track end does under each play mode, moving between lessons, and pausing
 * or releasing on stop and back. Each test starts the server and a fresh Library, then uses
 * ReadingTest's helpers to open a lesson, advance the main looper and read button faces. openUnit
 * gives the non-text tracks a length of 5000 ms, and the times below follow from that.
 */
package com.hj.nej4.view;

import static com.hj.nej4.view.ReadingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.Robo;
import com.hj.nej4.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Jobs 8 and 9: the lesson's audio, play modes, previous / next lesson, leaving. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private Library library;

	@Before
	public void setUp() {
		Robo.startServer();
		library = Robo.startLibrary();
	}

	private static void assertTrack(ExerciseView ev, String name) {
		// Builds the expected data source the same way openUnit registers media info, so the two
		// compare equal.
		assertEquals(DataSource.toDataSource(new File(UNIT, name).getPath()), shadowOf(ev.player.mediaPlayer).getDataSource());
	}

	private static void playMode(ExerciseView ev, int choice) {
		// Clicks the radio button at this index in the settings dialog, then confirms with the
		// positive button; index 15 is repeat and 14 is next lesson.
		settings(ev).get(choice).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void toggleSeekBarAndTimesFollowPlayback() {
		ExerciseView ev = openLesson(library, 0);
		assertTrack(ev, "1_word.hjmp3");
		// infoText shows the 5000 ms length as 00:05.
		assertEquals("00:05", ev.infoText.getText().toString());
		assertEquals("00:00", ev.elapsedTimeView.getText().toString());
		assertEquals(R.drawable.btn_media_play_on_07, face(ev.toggleButton));
		ev.toggleButton.performClick();
		assertEquals(R.drawable.btn_pause_bg, face(ev.toggleButton));
		assertTrue(ev.player.mediaPlayer.isPlaying());
		idle(2500);
		assertEquals("00:02", ev.elapsedTimeView.getText().toString());
		// One progress unit is 50 ms of the 5000 ms track (see the seek check below), so after 2.5
		// s the bar is near half, within 3 units of 46.
		assertEquals(46, ev.progressBar.getProgress(), 3);
		ev.toggleButton.performClick();
		assertEquals(R.drawable.btn_play_bg, face(ev.toggleButton));
		assertFalse(ev.player.mediaPlayer.isPlaying());

		SeekBar bar = ev.progressBar;
		// x lies at 80 % of the track between the paddings; a down and an up there seek to
		// progress 80, which is 80 × 50 = 4000 ms.
		float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
		idle(100);
		assertEquals(80, bar.getProgress(), 1);
		assertEquals(bar.getProgress() * 50, ev.player.mediaPlayer.getCurrentPosition());

		// With no player, the toggle shows the not-ready toast.
		ev.player = null;
		ev.toggleButton.performClick();
		assertEquals(library.getString(R.string.player_not_ready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachPageKeepsItsOwnTrackAndPosition() {
		ExerciseView ev = openLesson(library, 0);
		ev.toggleButton.performClick();
		idle(2500);
		int progress = ev.progressBar.getProgress();
		tab(ev, 1);
		// Page 1 has its own track, stopped at 00:00 with an empty bar; grammar on page 3 has
		// none, and back on page 0 the word track is paused where it was left.
		assertTrack(ev, "1_preamble.hjmp3");
		assertFalse(ev.isPlaying || ev.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play_bg, face(ev.toggleButton));
		assertEquals("00:00", ev.elapsedTimeView.getText().toString());
		assertEquals(0, ev.progressBar.getProgress());
		tab(ev, 3); // grammar has no track: the preamble's stays
		assertTrack(ev, "1_preamble.hjmp3");
		tab(ev, 0);
		assertTrack(ev, "1_word.hjmp3");
		assertFalse(ev.player.mediaPlayer.isPlaying());
		assertEquals("00:02", ev.elapsedTimeView.getText().toString());
		assertEquals(progress, ev.progressBar.getProgress());
		assertEquals(progress * 50, ev.player.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void endOfTrackFollowsThePlayMode() {
		ExerciseView ev = openLesson(library, 0);
		ev.toggleButton.performClick();
		// 5500 ms runs past the end of the 5000 ms track. In the default mode the control bar
		// hides and play, previous and next appear; play then restarts the track and hides next.
		idle(5500);
		assertEquals(View.GONE, ev.controlBar.getVisibility());
		for (View b : new View[] { ev.playButton, ev.prevButton, ev.nextButton })
			assertEquals(View.VISIBLE, b.getVisibility());
		ev.playButton.performClick();
		idle(1000);
		assertEquals(View.VISIBLE, ev.controlBar.getVisibility());
		assertEquals(View.GONE, ev.nextButton.getVisibility());
		assertEquals(1000, ev.player.mediaPlayer.getCurrentPosition(), 100);

		// Playback was near 1000 ms; 4500 ms more passes the 5000 ms end by about 500, so in
		// repeat mode the track has started again and sits near 500 ms.
		playMode(ev, 15); // repeat
		idle(4500);
		assertTrue(ev.player.mediaPlayer.isPlaying());
		assertEquals(500, ev.player.mediaPlayer.getCurrentPosition(), 100);
		assertEquals(View.VISIBLE, ev.controlBar.getVisibility());

		// In next-lesson mode the track end moves to index 1 and playback goes on in the new
		// lesson.
		playMode(ev, 14); // next lesson
		idle(5000);
		Robo.waitFor(() -> title(ev).startsWith("第2课"));
		assertEquals(1, AppConfig.currentIndex);
		assertTrue(ev.player.mediaPlayer.isPlaying());
	}

	@Test
	public void previousAndNextLessonWrapAroundAndReloadThePages() {
		// Row 2 is the last of the unit's three lessons, so next wraps to index 0 and prev from
		// index 0 wraps back to 2. Each change fades the workspace out, creates a new MediaPlayer
		// and reloads the preamble page with the new title.
		ExerciseView ev = openLesson(library, 2);
		ev.toggleButton.performClick();
		idle(5500);
		MediaPlayer old = ev.player.mediaPlayer;
		ev.nextButton.performClick();
		assertSame(ev.fadeOut, ev.workspace.getAnimation());
		Robo.waitFor(() -> title(ev).equals("第1课 はじめまして"));
		assertEquals(0, AppConfig.currentIndex);
		assertNotSame(old, ev.player.mediaPlayer);
		assertTrack(ev, "1_word.hjmp3");
		assertTrue(text(ev.workspace, 1, 0, 0).startsWith("第1课 はじめまして"));
		assertEquals(View.VISIBLE, ev.controlBar.getVisibility());

		idle(5500);
		ev.prevButton.performClick();
		Robo.waitFor(() -> title(ev).equals("第3课 デパート"));
		assertEquals(2, AppConfig.currentIndex);
		assertTrack(ev, "3_word.hjmp3");
		assertTrue(text(ev.workspace, 1, 0, 0).startsWith("第3课 デパート"));
	}

	@Test
	public void leavingTheAppPausesAndLeavingTheLessonReleases() {
		ExerciseView ev = openLesson(library, 0);
		ev.toggleButton.performClick();
		idle(1000);
		// Stopping the activity pauses playback and resets the toggle face. Back from the lesson
		// removes the exercise view, leaving two flipper children, and leaves mediaPlayer null.
		new Instrumentation().callActivityOnStop(library);
		assertFalse(ev.isPlaying || ev.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_media_play_on_07, face(ev.toggleButton));
		ev.toggleButton.performClick();
		assertTrue(ev.player.mediaPlayer.isPlaying());
		back(library);
		assertEquals(2, library.viewFlipper.getChildCount());
		assertNull(ev.player.mediaPlayer);
	}
}
