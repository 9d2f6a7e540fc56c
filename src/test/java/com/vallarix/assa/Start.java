/*
 * Walks through one launch and asserts nothing itself; what happened is read from the printed
 * output.
 */
package com.vallarix.assa;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.WhatsNewAty;

import backend.BackendRunner;

/**
 * The app's start (README): the backend stand-in, then the launcher screen under Robolectric.
 * Prints each screen it reaches and the texts on it; on a first start it goes on from the
 * introduction pages to the home screen.
 */
@RunWith(BackendRunner.class)
public class Start {

	@Test
	public void start() {
		AppDriver app = new AppDriver();
		System.out.println("backend stand-in at " + app.backend.url());
		app.start();
		System.out.println("Screen: " + app.describe());
		if (app.top() instanceof WhatsNewAty) {
			((WhatsNewAty) app.top()).startMain(null);
			app.waitFor(MainAty.class);
			System.out.println("Screen: " + app.describe());
		}
	}
}
