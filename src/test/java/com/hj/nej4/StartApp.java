package com.hj.nej4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the stub server up, Library built, its main screen saved. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Robo.startServer();
		Library library = Robo.startLibrary();
		Robo.screenshot(library.getWindow().getDecorView(), "main");
	}
}
