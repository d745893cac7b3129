/*
 * Asks the user to name the current map view and stores it as a favorite. newFavoriteView shows a
 * text dialog and hands the bitmap, bounds, scale and id range to the OK listener.
 * saveFavoriteView writes the bitmap as a PNG thumbnail and appends a JSON record to the
 * "favorite_views" array in the app preferences.
 */
package com.velnovel.aislive;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The map screen's fragment; saves the shown map view as a named favorite with its thumbnail.
 */
public class MapFragment extends Fragment {

	public void newFavoriteView(Bitmap bitmap, BoundingBox box, double scale, long startId, long endId) {
		EditText text = new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
				.setTitle("Favorite view name")
				.setView(text)
				.setPositiveButton(android.R.string.ok, new FavoriteClickListener(this, text, bitmap, box, scale, startId, endId))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	static void saveFavoriteView(MapFragment fragment, EditText text, Bitmap bitmap, BoundingBox box, double scale, long startId, long endId, DialogInterface dialog, int which) {
		String name = text.getText().toString().trim();
		// Names that are empty after trimming are refused before any file or preference is
		// touched.
		if (name.isEmpty()) {
			Toast.makeText(fragment.getActivity(), "Empty name, view not saved", Toast.LENGTH_SHORT).show();
			return;
		}
		// The thumbnail file is named after the current time in milliseconds.
		String thumb = System.currentTimeMillis() + ".png";
		SharedPreferences prefs = ((VFApp) fragment.getActivity().getApplication()).getPref();
		try (FileOutputStream out = new FileOutputStream(new File(VFApp.VIEWS_THUMBS, thumb))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The whole array is read, defaulting to an empty one when the key is absent, then
			// extended and written back as one string.
			JSONArray views = new JSONArray(prefs.getString("favorite_views", "[]"));
			views.put(new JSONObject().put("name", name)
					.put("north", box.getLatNorth()).put("east", box.getLonEast())
					.put("south", box.getLatSouth()).put("west", box.getLonWest())
					.put("scale", scale).put("startId", startId).put("endId", endId)
					.put("thumb", thumb));
			prefs.edit().putString("favorite_views", views.toString()).apply();
		} catch (IOException | JSONException e) {
			// If the JSON step fails, the PNG may already exist while the stored list stays
			// unchanged.
			Log.e("VF", e.getMessage());
		}
	}
}
