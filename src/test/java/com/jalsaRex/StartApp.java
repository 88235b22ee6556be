/*
 * Launches the app from Entry, follows the activities it starts for 4 s, sends a location fix, and
 * follows again for another 4 s. It then draws the reached window's decor view into a bitmap and
 * saves it as a PNG.
 */
package com.jalsaRex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.jalsaRex.Activites.Entry;

/**
 * The start: launches Entry with the real manifest, resources and EvmeTraApplication, does the
 * host's part (SD card, a GPS fix with its address), runs the main looper until the app settles,
 * prints the activity reached and writes target/start.png. Not a test: run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.prepareDevice();
		Activity current = Robolectric.buildActivity(Entry.class).setup().get();
		// follow returns whichever activity the app has reached, so current moves on from Entry.
		current = Host.follow(current, 4000);
		Host.sendFix();
		// The fix lets the app continue past the location wait, so the app is followed a second
		// time.
		current = Host.follow(current, 4000);
		View decor = current.getWindow().getDecorView();
		// Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
		// height, as happens for a decor view that was never laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The relative path resolves against the working directory, and the target directory must
		// already exist for the stream to open.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Reached " + current.getClass().getName() + "; screenshot " + png.getAbsolutePath());
	}
}
