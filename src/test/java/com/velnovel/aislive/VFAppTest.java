/*
 * Checks what the app does at start. Robolectric first creates it from the manifest, and the test
 * calls onCreate() again after changing preferences. Start sets the cache and thumbnail
 * directories, the networking context and user agent, and the map filter and UTC flag from the
 * preferences. It also runs one-time cleanups guarded by preference flags, which are cleared only
 * on success. Further tests cover the pro dialog and the static helpers for degree-minute-second
 * coordinates and the MID from an MMSI.
 */
package com.velnovel.aislive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.androidnetworking.AndroidNetworking;
import com.velnovel.aislive.constants.VFConstants;
import com.velnovel.aislive.downloaders.VesselsDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Tests the app's start as Robolectric creates it from the manifest, the pro dialog and the
 * coordinate and MID helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class VFAppTest {

	@Test
	public void onCreateSetsDirsAgentFilterAndUtc() {
		// This is the manifest's application, already through its first onCreate.
		VFApp app = (VFApp) RuntimeEnvironment.getApplication();
		assertEquals(new File(VFApp.CACHE_DIR), app.getExternalCacheDir());
		assertTrue(new File(VFApp.VIEWS_THUMBS).isDirectory());
		assertEquals(new File(app.getFilesDir(), "thumbs").toString(), VFApp.VIEWS_THUMBS);
		assertSame(app.getApplicationContext(), AndroidNetworking.getContext());
		assertTrue(AndroidNetworking.getUserAgent().endsWith("/1.0"));
		// 511 is the value expected when no "map_filter" preference is stored.
		assertEquals(511, VesselsDownloader.FILTER);
		assertFalse(VFConstants.UTC);

		// The system agent is expected after "/1.0" and a space. The property is cleared straight
		// after the second start so later tests don't see it.
		System.setProperty("http.agent", "test-agent");
		// apply() updates the in-memory preferences at once, so the onCreate() call below reads 7
		// and true.
		app.getPref().edit().putInt("map_filter", 7).putBoolean("UTC", true).apply();
		app.onCreate();
		System.clearProperty("http.agent");
		assertTrue(AndroidNetworking.getUserAgent().endsWith("/1.0 test-agent"));
		assertEquals(7, VesselsDownloader.FILTER);
		assertTrue(VFConstants.UTC);
	}

	@Test
	public void onCreateDeletesOldCookiesAndMovesOldThumbs() throws Exception {
		VFApp app = (VFApp) RuntimeEnvironment.getApplication();
		File cookies = new File(app.getFilesDir(), "cookies.json");
		Files.write(cookies.toPath(), "[]".getBytes());
		// Old thumbnails sit under the cache dir in "files/thumbs"; start must move them into
		// VIEWS_THUMBS with their bytes intact and remove the old folder.
		File oldThumbs = new File(app.getCacheDir(), "files/thumbs");
		oldThumbs.mkdirs();
		Files.write(new File(oldThumbs, "1.png").toPath(), "png".getBytes());
		app.getPref().edit().putBoolean("DELETE_OLD_COOKIES", true).putBoolean("MOVE_OLD_THUMBS", true).apply();
		app.onCreate();
		assertFalse(cookies.exists());
		assertFalse(oldThumbs.exists());
		assertArrayEquals("png".getBytes(), Files.readAllBytes(new File(VFApp.VIEWS_THUMBS, "1.png").toPath()));
		SharedPreferences prefs = app.getPref();
		// The default of true means these pass only if the flags were stored as false, not merely
		// removed.
		assertFalse(prefs.getBoolean("DELETE_OLD_COOKIES", true));
		assertFalse(prefs.getBoolean("MOVE_OLD_THUMBS", true));

		// A cookies file that can't be deleted keeps the flag for the next start.
		cookies.mkdirs();
		// A non-empty directory at the cookies path; after start the flag must still be true.
		new File(cookies, "x").createNewFile();
		app.getPref().edit().putBoolean("DELETE_OLD_COOKIES", true).apply();
		app.onCreate();
		assertTrue(prefs.getBoolean("DELETE_OLD_COOKIES", false));
	}

	@Test
	public void proDialogOpensMarketAndHides() {
		// A null activity shows nothing.
		VFApp.showProDialog(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		VFApp.showProDialog(activity);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// A second call leaves only the newest dialog showing.
		VFApp.showProDialog(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(first.isShowing());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.btn_market_pro).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market button starts an ACTION_VIEW intent with a "market" URI.
		assertEquals("market", intent.getData().getScheme());

		// With no market app installed the tap must not crash the app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity throw when nothing can handle the intent, so
		// this click checks the failure is caught and nothing is started.
		dialog.findViewById(R.id.btn_market_pro).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// hideProDialog takes no activity, yet closes the dialog shown above.
		VFApp.hideProDialog();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void coordinatesToText() {
		// 12.5° gives 12°, 0.5 × 60 = 30′ and 0″; a negative value switches N to S.
		assertEquals("12° 30′ 00.000″ N", VFApp.Lat2Text(12.5));
		assertEquals("12° 30′ 00.000″ S", VFApp.Lat2Text(-12.5));
		// Zero is labelled S.
		assertEquals("0° 00′ 00.000″ S", VFApp.Lat2Text(0));
		// The exact bounds 90 and 180 give an empty string.
		assertEquals("", VFApp.Lat2Text(90));
		// 45.26 gives 45°, 0.26 × 60 = 15.6, so 15′, and 0.6 × 60 = 36″.
		assertEquals("45° 15′ 36.000″ E", VFApp.Lon2Text(45.26));
		assertEquals("45° 15′ 36.000″ W", VFApp.Lon2Text(-45.26));
		assertEquals("", VFApp.Lon2Text(180));
	}

	@Test
	public void midFromMmsi() {
		// A nine-digit MMSI yields its first three digits.
		assertEquals(244, VFApp.getMid(244123456));
		// After a 111 prefix, digits four to six are used: 111244123 gives 244.
		assertEquals(244, VFApp.getMid(111244123));
		// Any other 11x prefix, a leading 8, or 850 after 111 gives 0.
		assertEquals(0, VFApp.getMid(112244123));
		assertEquals(0, VFApp.getMid(812345678));
		assertEquals(0, VFApp.getMid(111850123));
		// Six-digit and ten-digit numbers give 0.
		assertEquals(0, VFApp.getMid(999999));
		assertEquals(0, VFApp.getMid(1000000000L));
	}
}
