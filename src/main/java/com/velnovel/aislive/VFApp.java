/*
 * Application subclass that prepares process-wide state once in onCreate: ad and networking
 * initialization with a user agent built from the package version, the cache and thumbnail
 * directory paths, one-time cleanup and migration steps guarded by preference flags, and the map
 * filter and UTC settings. It also exposes lazily created shared objects (a thread pool, a
 * main-thread handler, a single preferences instance) and static helpers for coordinate text, for
 * extracting a three-digit code from a nine-digit id, and for the pro-features dialog, whose
 * single instance is kept in a static field.
 */
package com.velnovel.aislive;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.velnovel.aislive.constants.VFConstants;
import com.velnovel.aislive.downloaders.VesselsDownloader;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VFApp extends Application {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	public static String CACHE_DIR;
	public static String VIEWS_THUMBS;

	public static int VERSION_NUM = 0;

	static {
		// Enables vector drawables from resources on pre-Lollipop devices; in a static block it
		// runs before any activity inflates layouts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		}
	}

	private static ExecutorService threadPool = null;
	private static Handler appHandler = null;
	private static AlertDialog dialogPro = null;
	private SharedPreferences mPrefs = null;

	public static ExecutorService getThreadPool() {
		if (threadPool == null) {
			// Four core threads, up to eight, idle extras ending after 600 s, and room for 20
			// queued tasks; once eight threads are busy and the queue is full, the default
			// rejection policy throws on submit.
			threadPool = new ThreadPoolExecutor(4, 8, 600, TimeUnit.SECONDS,
					new ArrayBlockingQueue<>(20));
		}
		return threadPool;
	}

	public static Handler getAppHandler() {
		if (appHandler == null) {
			// The no-argument Handler binds to the looper of the calling thread, so the first call
			// must come from a thread that has one, normally the main thread.
			appHandler = new Handler();
		}
		return appHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
		AndroidNetworking.initialize(getApplicationContext());
		String agent = System.getProperty("http.agent");
		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			VERSION_NUM = pinfo.versionCode;
			String userAgent = "VesselFinderFree/" + pinfo.versionName;
			// The system agent is appended after a space only when present, giving the form
			// name/version followed by the platform agent.
			if (agent != null) {
				userAgent += " ";
				userAgent += agent;
			}
			AndroidNetworking.setUserAgent(userAgent);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		File ext_dir = getExternalCacheDir();
		// Falls back to internal cache storage when external storage is absent or read-only; if
		// that also fails the user is warned but the path is still recorded.
		if (ext_dir == null || !ext_dir.canWrite()) {
			ext_dir = getCacheDir();
		}
		if (!ext_dir.canWrite()) {
			Toast.makeText(getApplicationContext(), "Can't find writable cache dir.\nCheck permission in app settings", Toast.LENGTH_LONG).show();
		}
		CACHE_DIR = ext_dir.toString();

		if (getPref().getBoolean("DELETE_OLD_COOKIES", true)) {
			File cookies_file = new File(getFilesDir(), "cookies.json");
			boolean success = false;
			if (cookies_file.exists()) {
				success = !cookies_file.delete();
			}
			getPref().edit().putBoolean("DELETE_OLD_COOKIES", success).apply();
		}

		// Thumbnails live under internal files storage, not the cache, so the system does not
		// clear them.
		File thumb_dir = new File(getFilesDir(), "thumbs");
		if (!thumb_dir.exists()) {
			if (!thumb_dir.mkdirs())
				Toast.makeText(this, "Can't create thumb dir", Toast.LENGTH_LONG).show();
		}

		// The flag defaults to true, so the migration runs on the first launch only and is then
		// switched off.
		if (getPref().getBoolean("MOVE_OLD_THUMBS", true)) {
			moveOldThumbs(thumb_dir);
			getPref().edit().putBoolean("MOVE_OLD_THUMBS", false).apply();
		}
		VIEWS_THUMBS = thumb_dir.toString();

		// 511 is the filter used when no value has been stored.
		VesselsDownloader.FILTER = getPref().getInt("map_filter", 511);
		VFConstants.setUTC(getPref().getBoolean("UTC", false));
	}

	public SharedPreferences getPref() {
		if (mPrefs == null) {
			// Lazily loads the preferences once; freePref clears the reference so the next call
			// loads them again.
			synchronized (SharedPreferences.class) {
				mPrefs = getSharedPreferences("com.velnovel.aislive.prefs",
						MODE_PRIVATE);
			}
		}
		return mPrefs;
	}

	public void freePref() {
		mPrefs = null;
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds, e.g. 12.5 gives 12, then 0.5 × 60
	 * = 30 minutes and 0 seconds, formatted as "12° 30′ 00.000″ N"; magnitudes of 90 or more
	 * return an empty string.
	 */
	public static String Lat2Text(double lat) {
		char nsz = lat > 0 ? 'N' : 'S';
		lat = Math.abs(lat);
		if (lat >= 90) return "";

		int degr;
		int min;
		double sec;
		double tmp;

		degr = (int) lat;
		tmp = (lat - degr) * 60;
		min = (int) tmp;
		sec = (tmp - min) * 60;

		return String.format(Locale.US, "%d° %02d′ %06.03f″ %c", degr, min, sec, nsz);
	}

	/**
	 * Same breakdown as Lat2Text for longitude, with an E/W suffix and an empty result at 180 or
	 * more.
	 */
	public static String Lon2Text(double lon) {
		char ewz = lon > 0 ? 'E' : 'W';
		lon = Math.abs(lon);
		if (lon >= 180) return "";

		int degr;
		int min;
		double sec;
		double tmp;

		degr = (int) lon;
		tmp = (lon - degr) * 60;
		min = (int) tmp;
		sec = (tmp - min) * 60;

		return String.format(Locale.US, "%d° %02d′ %06.03f″ %c", degr, min, sec, ewz);
	}

	public static short getMid(long m) {
		// Only seven- to nine-digit ids are considered; anything else returns 0.
		if (m < 1000000 || m > 999999999) return 0;
		char dig1 = (char) (m / 100000000);
		char dig2 = (char) ((m / 10000000) % 10);
		char dig3 = (char) ((m / 1000000) % 10);
		short id;
		// For example 244123456 has first digit 2 and yields 244, while 111257000 starts with 1,
		// 1, 1 and yields 257000 / 1000 = 257; any other leading 1 gives 0.
		if (dig1 == 1) {
			if (dig2 == 1 && dig3 == 1) {
				// 111MIDxxx: MID in digits 4-6
				id = (short) ((m % 1000000) / 1000);
			} else {
				id = 0;
			}
		} else if (dig1 >= 2 && dig1 <= 7) {
			// MIDxxxxxx: MID in the first three digits
			id = (short) (m / 1000000);
		} else {
			id = 0;
		}

		// A result outside 200–799 is reported as 0, so callers can treat 0 as no code.
		if (id != 0)
			if (id < 200 || id > 799)
				id = 0;

		return id;
	}

	private void moveOldThumbs(File dest) {
		ArrayList<File> old = new ArrayList<>();
		// Scans both the external and internal cache locations for an older thumbs folder and
		// copies each file into the new directory before deleting the source.
		old.add(new File(getExternalCacheDir() + "/files/thumbs"));
		old.add(new File(getCacheDir() + "/files/thumbs"));
		for (File path : old) {
			Log.d("VF", "check " + path.toString() + " for files");
			if (path.exists() && path.isDirectory()) {
				for (String fname : path.list()) {
					File old_file = new File(path, fname);
					File new_file = new File(dest, fname);
					Log.d("VF", "move thumb " + old_file.toString() + " -> " + new_file.toString());
					try (FileChannel outchan = new FileOutputStream(new_file).getChannel();
					     FileChannel inchan = new FileInputStream(old_file).getChannel()) {
						// Copies the whole file through channels; the source is deleted only if no
						// exception occurred, so a failed copy leaves the original in place.
						inchan.transferTo(0, inchan.size(), outchan);
						inchan.close();
						old_file.delete();
					} catch (IOException e) {
						Log.e("VF", e.getMessage());
					}
				}
				path.delete();
			}
		}
		getPref().edit().putBoolean("MOVE_OLD_THUMBS", false).apply();
	}

	/**
	 * Dismisses the shared dialog if any and clears the static reference so it does not hold the
	 * context.
	 */
	public static void hideProDialog() {
		if (dialogPro != null) {
			dialogPro.dismiss();
			dialogPro = null;
		}
	}

	public static void showProDialog(final Context ctx) {
		if (ctx == null) return;
		// Only one pro-features dialog is kept; an open one is dismissed before a new one is
		// built.
		if (dialogPro != null) dialogPro.dismiss();
		LinearLayout ll = (LinearLayout) LinearLayout.inflate(ctx, R.layout.pro_features, null);
		ll.findViewById(R.id.btn_market_pro).setOnClickListener((v) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.astrapaging.vf"));
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("VF", e.getMessage());
			}
		});
		dialogPro = new AlertDialog.Builder(ctx)
				.setTitle(null)
				.setView(ll)
				.setOnDismissListener(dialog -> {
					// Clears the static field only if it still points to this dialog, so a late
					// dismiss of a replaced dialog does not drop the newer one.
					if (dialogPro == dialog) dialogPro = null;
				})
				.create();
		dialogPro.show();
	}
}
