package com.velnovel.aislive;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen; it hosts the MapFragment under the tag "map".
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(new MapFragment(), "map").commit();
		}
	}
}
