/*
 * Dialog click handler that captures a favorite-view snapshot (name field, bitmap, map bounds,
 * scale and an id range) at construction and, on any button press, passes it unchanged with the
 * dialog and button to MapFragment.saveFavoriteView.
 */
package com.velnovel.aislive;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import org.osmdroid.util.BoundingBox;

public final class FavoriteClickListener implements DialogInterface.OnClickListener {
	private final MapFragment fragment;
	private final EditText text;
	private final Bitmap bitmap;
	private final BoundingBox box;
	private final double scale;
	private final long startId, endId;

	public FavoriteClickListener(MapFragment fragment, EditText text, Bitmap bitmap, BoundingBox box, double scale, long startId, long endId) {
		this.fragment = fragment;
		this.text = text;
		this.bitmap = bitmap;
		this.box = box;
		this.scale = scale;
		this.startId = startId;
		this.endId = endId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button code is forwarded too, so the static method decides per button what to save.
		MapFragment.saveFavoriteView(fragment, text, bitmap, box, scale, startId, endId, dialog, which);
	}
}
