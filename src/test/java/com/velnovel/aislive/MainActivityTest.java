/*
 * Drives the favorite-view flow under Robolectric. The activity is built, its fragment is found by
 * the "map" tag, and a helper opens the name dialog, types a name and taps OK. The stored
 * "favorite_views" array is then read back to check the box edges, the trimmed name, the written
 * thumbnail, the record order, and that a blank name adds only a toast.
 */
package com.velnovel.aislive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app as the launcher does and saves favorite map views through its MapFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void savesFavoriteViews() throws Exception {
		// setup() takes the activity through create, start and resume, so the fragment added in
		// onCreate is attached before the tag lookup.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentByTag("map");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The arguments run north, east, south, west, matching the four edge assertions below.
		BoundingBox box = new BoundingBox(60.5, 25.5, 59.5, 24.5);

		save(fragment, bitmap, box, " Harbour ");
		SharedPreferences prefs = ((VFApp) activity.getApplication()).getPref();
		// With a null default, the parse fails if nothing was stored.
		JSONArray views = new JSONArray(prefs.getString("favorite_views", null));
		JSONObject view = views.getJSONObject(0);
		assertEquals("Harbour", view.getString("name"));
		assertEquals(60.5, view.getDouble("north"), 0);
		assertEquals(25.5, view.getDouble("east"), 0);
		assertEquals(59.5, view.getDouble("south"), 0);
		assertEquals(24.5, view.getDouble("west"), 0);
		assertTrue(new File(VFApp.VIEWS_THUMBS, view.getString("thumb")).length() > 0);

		save(fragment, bitmap, box, "Bay");
		// A whitespace-only name adds no record, so after three saves the array holds two and
		// "Bay" is at index 1.
		save(fragment, bitmap, box, "  ");
		views = new JSONArray(prefs.getString("favorite_views", null));
		assertEquals(2, views.length());
		assertEquals("Bay", views.getJSONObject(1).getString("name"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	private static void save(MapFragment fragment, Bitmap bitmap, BoundingBox box, String name) {
		fragment.newFavoriteView(bitmap, box, 1.5, 1, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running queued main-looper work lets the click's effects finish before the assertions
		// read them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
