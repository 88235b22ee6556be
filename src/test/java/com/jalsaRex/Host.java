package com.jalsaRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ViewAnimator;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of a run under Robolectric: the SD card, a GPS fix near the seeded
 * communities with its address in the geocoder, the main looper, and starting the activities
 * the app asks for. It supplies nothing the app itself should hold.
 */
public final class Host {
	public static final double LAT = 36.0671, LON = 120.3826;

	/** The device's geocoder: answers every point with the address of the fix. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<Address>(addresses);
		}
	}

	/**
	 * The device's page switcher: the framework's own ViewAnimator, which plays the in and out
	 * animations (Robolectric's shadow shows the child without them, so MainActivity's ViewChanger
	 * would wait for an animation end that never comes and ignore every later page change).
	 */
	@Implements(ViewAnimator.class)
	public static class DeviceViewAnimator extends ShadowViewGroup {
	}

	/**
	 * The device's media scanner, which the framework asks to turn the camera's file:// output
	 * into a content uri for apps targeting below R; it keeps the file's own uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Host() {
	}

	/** SD card mounted, the media scanner, GPS enabled, the fix's address in the geocoder. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		LocationManager lm = locationManager();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("山东省");
		a.setLocality("青岛市");
		a.setSubLocality("市南区");
		a.setThoroughfare("香港中路");
		a.setSubThoroughfare("36号");
		a.setAddressLine(0, "山东省青岛市市南区香港中路36号");
		a.setLatitude(LAT);
		a.setLongitude(LON);
		HostGeocoder.addresses.clear();
		HostGeocoder.addresses.add(a);
	}

	/** The GPS receiver reports a fix at the test position. */
	public static void sendFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs the main looper, with background work and the network going on, until done() or ms pass. */
	public static boolean settleUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done != null && done.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done == null;
	}

	public static void settle(long ms) {
		settleUntil(null, ms);
	}

	/** The next activity the app started, created and resumed as the system would; null if none. */
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Settles, following every activity started meanwhile, and returns the last one reached. */
	public static Activity follow(Activity current, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			settle(300);
			Activity n = next();
			if (n != null)
				current = n;
		}
		return current;
	}
}
