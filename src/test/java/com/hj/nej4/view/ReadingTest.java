/*
 * Tests the lesson list and the lesson screen: section pages, paging by tab and by swipe,
 * exercises, the timed sentence list, the settings dialog and back navigation. It also holds
 * static helpers that AudioTest reuses. Before each test markers[2] is set to "*text#lrc", so
 * openUnit replaces the text block of every downloaded .dat file with TIMED_TEXT. tearDown
 * restores "*text" and the static ExerciseView.fontSize, since both outlive a test. Views are
 * reached by child index paths, and idle advances the main looper, with a frame drawn where a
 * scroll must settle.
 */
package com.hj.nej4.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.Robo;
import com.hj.nej4.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6, 7, 10, 11, 12, 13: unit list, lesson pages, settings, exercises, sentence list, back. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	/**
	 * Folder in AppConfig.resDir that openUnit reads after the first tile's download: the .dat
	 * files it rewrites, the tracks it registers and list.bat.
	 */
	static final File UNIT = new File(AppConfig.resDir, "nej4_1_1_3");
	/** The lessons' 本文 as this test's "*text#lrc" marker reads it: timed lines, each with its translation after "^". */
	static final String TIMED_TEXT = "*text#lrc\n[00:00.00]はじめまして。^初次见面。\n[00:03.50]わたしは李です。^我姓李。\n"
			+ "[00:07.20]第1課を勉強します。^学习第1课。\n[00:11.80]どうぞよろしくお願いします。^请多关照。\n*";
	private Library library;

	@Before
	public void setUp() {
		// Set before the start and before openUnit, which checks this marker's suffix to decide
		// whether to rewrite the .dat files.
		AppConfig.markers[2] = "*text#lrc";
		Robo.startServer();
		library = Robo.startLibrary();
	}

	@After
	public void tearDown() {
		AppConfig.markers[2] = "*text";
		// fontSize is static and the settings test changes it, so it is reset for the next test.
		ExerciseView.fontSize = 16;
	}

	/** Downloads tile 0 through its panel, gives its tracks a length, opens it: the lesson list. */
	static View openUnit(Library library) {
		View preview = library.viewFlipper.findViewById(R.id.preview);
		// The first preview click opens the tile's panel, the download button there starts the
		// download, and the done toast marks the end.
		preview.performClick();
		((View) preview.getParent()).findViewById(R.id.download_button).performClick();
		Robo.waitFor(() -> library.getString(R.string.download_done).equals(ShadowToast.getTextOfLatestToast()));
		for (String f : UNIT.list())
			if (f.endsWith(".dat") && AppConfig.markers[2].endsWith("#lrc"))
				try {
					Path dat = new File(UNIT, f).toPath();
					// (?s) lets .*? span lines, and the lazy match stops at the first newline
					// followed by "*", so only the first text block is replaced. TIMED_TEXT is
					// used as a replacement string, so it must stay free of "$" and backslashes.
					Files.writeString(dat, Files.readString(dat).replaceFirst("(?s)\\*text\n.*?\n\\*", TIMED_TEXT));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
		// Files whose names contain "text" get 14000 ms and every other track 5000 ms, so play
		// times in the tests have fixed lengths.
		for (String f : UNIT.list())
			if (f.endsWith(".hjmp3"))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(UNIT, f).getPath()),
						new ShadowMediaPlayer.MediaInfo(f.contains("text") ? 14000 : 5000, 0));
		// PageSlider moves the seek bar (its listener asks the length) before it loads the page's
		// track: a device's new player answers 0, Robolectric's has no media info yet and throws
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("none"), new ShadowMediaPlayer.MediaInfo(0, 0));
		// Every new MediaPlayer first points at the 0 ms "none" source, so the length query
		// described above finds media info.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
		// The second click on the now-downloaded tile opens its lesson list as the flipper's
		// second child.
		preview.performClick();
		Robo.waitFor(() -> library.viewFlipper.getChildCount() == 2);
		idle(100);
		return library.viewFlipper.getChildAt(1);
	}

	static ExerciseView openLesson(Library library, int row) {
		// Clicking a row opens that lesson as the third flipper child.
		shadowOf((ListView) openUnit(library).findViewById(R.id.book_list)).performItemClick(row);
		Robo.waitFor(() -> library.viewFlipper.getChildCount() == 3);
		return (ExerciseView) library.viewFlipper.getChildAt(2);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws the screen once, as the display would (Robolectric does not): scrolling views move on draw. */
	static void frame(Library l) {
		View d = l.getWindow().getDecorView();
		// Draws into an offscreen bitmap the size of the decor view, which needs a layout with
		// non-zero width and height.
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void tab(ExerciseView ev, int i) {
		((View) ev.tabViews.get(i)).performClick();
		idle(3000);
		frame(ev.library);
	}

	static void back(Library l) {
		// A full press of the back key, down then up, followed by 500 ms for the resulting work.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
	}

	static View child(View v, int... path) {
		// Follows child indices from v; an empty path returns v itself.
		for (int i : path)
			v = ((ViewGroup) v).getChildAt(i);
		return v;
	}

	static String text(View v, int... path) {
		return ((TextView) child(v, path)).getText().toString();
	}

	static String title(ExerciseView ev) {
		// Child 0 of the lesson is its top bar: index 1 holds the title and index 2 the settings
		// button.
		return text(ev, 0, 1);
	}

	static int face(View v) {
		Drawable d = v.getBackground();
		if (d instanceof StateListDrawable)
			d = shadowOf((StateListDrawable) d).getDrawableForState(new int[] { android.R.attr.state_enabled });
		return shadowOf(d).getCreatedFromResId();
	}

	/** Opens the settings dialog with the top bar button: its radio buttons in order. */
	static List<RadioButton> settings(ExerciseView ev) {
		child(ev, 0, 2).performClick();
		List<RadioButton> out = new ArrayList<>();
		// Depth-first in tree order: a view's children are put at the front of the list in their
		// own order, so radio buttons come out in the order the dialog lays them out.
		List<View> todo = new ArrayList<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		while (!todo.isEmpty()) {
			View v = todo.remove(0);
			if (v instanceof RadioButton)
				out.add((RadioButton) v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				todo.add(i, ((ViewGroup) v).getChildAt(i));
		}
		return out;
	}

	@Test
	public void readyTileListsItsLessonsAndHomeReturnsToGrid() throws Exception {
		View list = openUnit(library);
		ListView rows = list.findViewById(R.id.book_list);
		List<String> lines = Files.readAllLines(new File(UNIT, "list.bat").toPath());
		// list.bat has one line per lesson, three here, and each line becomes one row.
		assertEquals(3, lines.size());
		assertEquals(lines.size(), rows.getChildCount());
		for (int i = 0; i < lines.size(); i++)
			assertEquals(lines.get(i), text(rows, i, 0));
		Bitmap badge = ((BitmapDrawable) ((ImageView) list.findViewById(R.id.page_number)).getDrawable()).getBitmap();
		// The list's badge must match the num_4.png asset pixel for pixel.
		assertTrue(badge.sameAs(BitmapFactory.decodeStream(library.getAssets().open("num_4.png"))));
		list.findViewById(R.id.back_home).performClick();
		assertEquals(1, library.viewFlipper.getChildCount());
		assertEquals(0, library.viewFlipper.getDisplayedChild());
	}

	@Test
	public void lessonShowsItsSectionsAndTabsOrSwipesTurnPages() {
		ExerciseView ev = openLesson(library, 1);
		// Row 1 is the unit's second lesson.
		assertEquals("第2课 これは本です", title(ev));
		for (int i = 0; i < 5; i++)
			assertEquals(AppConfig.sectionTitles[i], text((View) ev.tabViews.get(i)));
		Spanned words = (Spanned) ((TextView) child(ev.workspace, 0, 0, 0)).getText();
		assertTrue(words.toString().startsWith("\n1. 先生（せんせい）\n\n老师\n\n2. 学生（がくせい）\n"));
		int at = words.toString().indexOf("せんせい"), meaning = words.toString().indexOf("老师");
		// The reading in parentheses carries exactly one size span and one colour span, and the
		// meaning carries no span at all.
		assertEquals(1, words.getSpans(at, at + 4, RelativeSizeSpan.class).length);
		assertEquals(1, words.getSpans(at, at + 4, ForegroundColorSpan.class).length);
		assertEquals(0, words.getSpans(meaning, meaning + 2, Object.class).length);
		Spanned preamble = (Spanned) ((TextView) child(ev.workspace, 1, 0, 0)).getText();
		assertTrue(preamble.toString().startsWith("第2课 これは本です\n本课学习"));
		// The bold span covers the title "第2课 これは本です", which is 10 characters long.
		assertEquals(10, preamble.getSpanEnd(preamble.getSpans(0, 1, StyleSpan.class)[0]));
		// Markup tags such as "[b]" are not shown as text on the grammar page.
		assertFalse(text(ev.workspace, 3, 0, 0).contains("[b]"));

		tab(ev, 3);
		int width = ev.workspace.getWidth();
		assertEquals(3, ev.currentPage);
		// Each page is one workspace width wide, so page 3 scrolls to 3 × width; the chosen tab
		// turns black and the others white.
		assertEquals(3 * width, ev.workspace.getScrollX());
		assertEquals(0xFF000000, ((TextView) ev.tabViews.get(3)).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((TextView) ev.tabViews.get(0)).getCurrentTextColor());
		Transformation t = new Transformation();
		ev.indicator.getAnimation().getTransformation(SystemClock.uptimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// The indicator moves by a fifth of widthScale per tab, so tab 3 sits at 3/5 of it.
		assertEquals(3 * AppConfig.widthScale / 5, m[Matrix.MTRANS_X], 0.5);

		long down = SystemClock.uptimeMillis();
		// A leftward drag from x 300 to x 10 over 40 ms turns one page forward, from 3 to 4.
		int[] xs = { 300, 180, 100, 20, 10 };
		for (int i = 0; i < xs.length; i++)
			ev.workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i,
					i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
		idle(3000);
		frame(library);
		assertEquals(4, ev.currentPage);
		assertEquals(4 * width, ev.workspace.getScrollX());
	}

	@Test
	public void exercisePagesJudgeTheChoiceAndStepQuestionByQuestion() {
		ExerciseView ev = openLesson(library, 0);
		tab(ev, 4);
		assertEquals(3, ev.exerciseFlipper.getChildCount());
		View page = child(ev.exerciseFlipper, 0, 0);
		assertEquals("1 / 3", text(page, 0));
		assertEquals("「先生」的读音是哪一个？", text(page, 1));
		ViewGroup options = (ViewGroup) child(page, 2);
		assertEquals(4, options.getChildCount());
		Button right = null, wrong = null;
		for (int i = 0; i < 4; i++) {
			Button b = (Button) options.getChildAt(i);
			// The right option is the one whose text ends with ". せんせい"; any other is kept as a
			// wrong one.
			if (b.getText().toString().endsWith(". せんせい"))
				right = b;
			else
				wrong = b;
		}
		Robo.touch(wrong);
		assertEquals("回答错误，正确答案是 " + right.getText(), text(page, 3));
		assertEquals(0xFFC62828, ((TextView) child(page, 3)).getCurrentTextColor());
		assertEquals("「先生」读作「せんせい」，意思是老师。", text(page, 4));
		// Parts 3, 4 and 5 of the page are the verdict, the explanation and the button row, and
		// each must have height and sit below the options.
		for (int part = 3; part <= 5; part++) // verdict, explanation and buttons laid out below the options
			assertTrue(child(page, part).getHeight() > 0 && child(page, part).getTop() >= options.getBottom());
		Robo.touch(right);
		assertEquals("回答正确", text(page, 3));
		assertTrue(child(page, 3).getHeight() > 0);

		// Button 0 of the row steps back and button 1 forward, kept within 0 to 2: from 0, back
		// stays 0, then forward to 1 and 2, forward at 2 stays 2, and back gives 1.
		int[] steps = { 0, 1, 1, 1, 0 }, expected = { 0, 1, 2, 2, 1 };
		for (int i = 0; i < steps.length; i++) {
			child(ev.exerciseFlipper, ev.position, 0, 5, steps[i]).performClick();
			idle(1500);
			frame(library);
			assertEquals(expected[i], ev.position);
			assertEquals(expected[i] * ev.exerciseFlipper.getWidth(), ev.exerciseFlipper.getScrollX());
		}
	}

	@Test
	public void sentenceListFollowsTheAudioAndATapSeeksWhilePlaying() {
		ExerciseView ev = openLesson(library, 0);
		tab(ev, 2);
		ListView list = (ListView) child(ev.workspace, 2, 0);
		// A blank row comes before and after the four timed lines.
		String[] lines = { "", "はじめまして。", "わたしは李です。", "第1課を勉強します。", "どうぞよろしくお願いします。", "" };
		assertEquals(lines.length, list.getChildCount());
		for (int i = 0; i < lines.length; i++)
			assertEquals(lines[i], text(list, i));
		int highlight = library.getColor(R.color.textHighlightColor);
		ev.toggleButton.performClick();
		// At 5000 ms the line that starts at 3.50 s, row 2, is the highlighted one.
		idle(5000);
		assertEquals(highlight, ((TextView) list.getChildAt(2)).getCurrentTextColor());
		assertNotEquals(highlight, ((TextView) list.getChildAt(1)).getCurrentTextColor());
		// A tap while playing seeks to the line's start: row 4 starts at 11.80 s, so 300 ms later
		// the player is near 12100 ms.
		list.getChildAt(4).performClick();
		idle(300);
		assertEquals(11800 + 300, ev.player.mediaPlayer.getCurrentPosition(), 50);
		assertEquals(highlight, ((TextView) list.getChildAt(4)).getCurrentTextColor());
		// After pausing, a tap on row 1 does not seek: the position stays near 12100 ms.
		ev.toggleButton.performClick();
		list.getChildAt(1).performClick();
		idle(300);
		assertEquals(11800 + 300, ev.player.mediaPlayer.getCurrentPosition(), 50);
	}

	@Test
	public void settingsChangeTheOpenPagesAtOnceAndHold() {
		ExerciseView ev = openLesson(library, 0);
		tab(ev, 2);
		List<RadioButton> choices = settings(ev);
		assertEquals(16, choices.size());
		// Of the 16 buttons, 1, 4 and 13 are checked by default.
		assertTrue(choices.get(1).isChecked() && choices.get(4).isChecked() && choices.get(13).isChecked());
		for (int i : new int[] { 3, 5, 8, 10, 15 }) // 特大, 居中, 行距 大, 衬线, 单课循环
			choices.get(i).performClick();
		idle(100);
		TextView words = (TextView) child(ev.workspace, 0, 0, 0), row = (TextView) child(ev.workspace, 2, 0, 1);
		float px = library.getResources().getDisplayMetrics().scaledDensity;
		for (TextView v : new TextView[] { words, row }) {
			// The extra-large choice gives 22 sp text, the large line spacing adds 8, and the
			// serif choice sets Typeface.SERIF, on both the word page and the sentence rows.
			assertEquals(22 * px, v.getTextSize(), 0.1);
			assertEquals(8, v.getLineSpacingExtra(), 0);
			assertSame(Typeface.SERIF, v.getTypeface());
		}
		assertEquals(Gravity.CENTER_HORIZONTAL, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Every choice is stored in FontSettings at once, before the dialog is confirmed.
		assertEquals(java.util.Map.of("textSize", 22, "alignment", 1, "lineSpacing", 8, "typeface", 1, "playMode", 2),
				library.getSharedPreferences("FontSettings", 0).getAll());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(dialog.isShowing());

		back(library);
		// Going back and opening row 1 builds a new lesson view that must take over the stored
		// text size, line spacing and play mode.
		shadowOf((ListView) library.viewFlipper.getChildAt(1).findViewById(R.id.book_list)).performItemClick(1);
		Robo.waitFor(() -> library.viewFlipper.getChildCount() == 3);
		ExerciseView next = (ExerciseView) library.viewFlipper.getChildAt(2);
		words = (TextView) child(next.workspace, 0, 0, 0);
		assertEquals(22 * px, words.getTextSize(), 0.1);
		assertEquals(8, words.getLineSpacingExtra(), 0);
		assertTrue(settings(next).get(15).isChecked());
	}

	@Test
	public void backWalksLessonListGridThenExitsOnASecondBack() {
		openLesson(library, 0);
		back(library);
		// The first back closes the lesson, the second closes the list, the third only shows the
		// exit hint and the fourth finishes the activity.
		assertEquals(2, library.viewFlipper.getChildCount());
		assertEquals(1, library.viewFlipper.getDisplayedChild());
		back(library);
		assertEquals(1, library.viewFlipper.getChildCount());
		back(library);
		assertEquals(library.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(library.isFinishing());
		back(library);
		assertTrue(library.isFinishing());
	}

	@Test
	public void aBackAfterTwoSecondsOnlyHintsAgain() throws Exception {
		back(library);
		// 2100 ms passes the two-second window from the test's name, so the next back only hints
		// again and the one after that finishes.
		Thread.sleep(2100);
		ShadowToast.reset();
		back(library);
		assertEquals(library.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(library.isFinishing());
		back(library);
		assertTrue(library.isFinishing());
	}
}
