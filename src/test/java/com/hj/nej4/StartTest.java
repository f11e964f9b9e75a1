/*
 * Checks the first start of Library against the stub server: one page in the flipper, six tiles
 * each with a preview bitmap, the level badge, and the lesson database it fills. The server is
 * started once for the whole class. A second start within the same test confirms that the database
 * still holds 24 lesson items.
 */
package com.hj.nej4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.utils.LessonDatabase;
import com.hj.nej4.view.ControlGrid;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		Robo.startServer();
	}

	/** Job 1: the first start fills the database and shows the six tiles of level 4 with its badge; a later start keeps 24 rows. */
	@Test
	public void firstStartShowsSixTilesOfTheLevel() {
		Library library = Robo.startLibrary();

		assertEquals(1, library.viewFlipper.getChildCount());
		ControlGrid grid = library.workPages[library.currentPage];
		assertEquals(6, grid.getChildCount());
		for (int n = 0; n < 6; n++) {
			ImageView preview = (ImageView) grid.findViewById(n).findViewById(R.id.preview);
			assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		}
		ImageView badge = (ImageView) library.findViewById(R.id.bitmap_selector);
		// Index 3 of largeDigitBitmaps is the badge for level 4; assertSame requires that exact
		// bitmap, not an equal copy.
		assertSame(BitmapDigits.largeDigitBitmaps[3], ((BitmapDrawable) badge.getDrawable()).getBitmap());

		LinkedList[] lessons = new LessonDatabase(library).loadLessons();
		assertEquals(24, units(lessons));
		// lessons[3] is level 4, and its sixth item's last lesson is 18.
		assertEquals(18, ((com.hj.nej4.lesson.LessonItem) lessons[3].get(5)).getLastLesson());

		Library again = Robo.startLibrary(); // a later start updates the rows, adds none
		assertEquals(24, units(new LessonDatabase(again).loadLessons()));
	}

	/**
	 * Sums the item counts of all levels; an empty array gives 0.
	 */
	private static int units(LinkedList[] lessons) {
		int units = 0;
		for (LinkedList level : lessons)
			units += level.size();
		return units;
	}
}
