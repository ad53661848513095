/*
 * Support shared by the activity tests. start() writes small PNG files into a temporary folder,
 * one subfolder per album, and serves that folder with FacebookServer. It puts the server's
 * address in the system property facebook.server, and later calls in the same JVM find the
 * property set and skip the work. until() drives Robolectric's main looper by hand while the tests
 * wait on background threads.
 */
package com.zenronex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenronex.stubs.FacebookServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowLooper;

/**
 * The albums the tests sign in to: the server stand-in, started once a run, over "Holidays"
 * (beach, sea, sun: 31, 32 and 33 pixels wide), "Party" (cake, my friends: 41 and 42 wide) and
 * "Week" (p01 to p25: 51 to 75 wide).
 */
public final class Served {

	public static synchronized void start() throws IOException {
		if (System.getProperty("facebook.server") == null) {
			File folder = Files.createTempDirectory("albums").toFile();
			String[][] albums = { { "Holidays", "beach", "sea", "sun" }, { "Party", "cake", "my friends" },
					new String[26] };
			albums[2][0] = "Week";
			for (int p = 1; p <= 25; p++) {
				albums[2][p] = String.format("p%02d", p);
			}
			for (int a = 0; a < albums.length; a++) {
				new File(folder, albums[a][0]).mkdir();
				for (int p = 1; p < albums[a].length; p++) {
					// Width is 30 plus ten per album index plus the photo's position, with a from
					// 0 and p from 1: "sea" in Holidays is 30 + 0 + 2 = 32 wide and p25 in Week is
					// 30 + 20 + 25 = 75; every picture is 30 high.
					ImageIO.write(new BufferedImage(30 + 10 * a + p, 30, BufferedImage.TYPE_INT_RGB), "png",
							new File(folder, albums[a][0] + "/" + albums[a][p] + ".png"));
				}
			}
			System.setProperty("facebook.server", new FacebookServer(folder, 0).getAddress());
		}
	}

	/** Runs the main looper, a task at a time, until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			} else if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				// Running one task at a time lets the condition be checked between tasks, so a
				// test can catch a passing state such as one particular photo on screen.
				looper.runOneTask();
			}
		}
	}
}
