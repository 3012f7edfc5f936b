/*
 * Robolectric tests of the three ad placements of the sample event. Each test edits one package's
 * installed config.json through EventStart.configure to switch its ads on, then opens the event.
 * Each test then finds the ad view, checks that it shows a decoded bitmap, taps it and expects a
 * WebviewFragment that loaded the ad's link. The title-bar test first copies the bottom banner's
 * image into its own package under the file name that its configuration names. The table-banner
 * test inserts extra products so the list is long enough to hold a banner row.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event's ads, each switched on in its package: the title-bar ads, the banner at the bottom of
 * a list and the banner between a long list's rows. A tap on an ad opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * The link is read from the WebView's shadow, which records the last URL loaded into it.
	 */
	private static void assertOpened(MainActivity main, String link) {
		assertTrue(screen(main) instanceof WebviewFragment);
		assertEquals(link, shadowOf((WebView) screen(main).getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static void assertShowsAnImage(View view) {
		assertEquals(View.VISIBLE, view.getVisibility());
		// The cast assumes a BitmapDrawable, and the bitmap check fails if the image was not
		// decoded.
		assertNotNull(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
	}

	@Test
	public void titleBarAdIsShownAndOpensItsLink() throws Exception {
		EventStart event = new EventStart();
		File packageDirectory = PackageManager.getInstance().getSubpackageDirectory("expo2036", "android_titlebar_ads");
		// The title-bar package gets an image file under the name that its ads entry below refers
		// to.
		FileUtils.copyFile(new File(PackageManager.getInstance().getSubpackageDirectory("expo2036", "android_bottom_banner_ads"), "bottom_banner_ad.png"),
				new File(packageDirectory, "title_ad.png"));
		event.configure("android_titlebar_ads", "\"enabled\": false", "\"enabled\": true");
		// configure throws an AssertionError when the text to replace is missing, so a changed
		// default configuration fails here instead of silently leaving the ads off.
		event.configure("android_titlebar_ads", "\"display_order\": \"\"", "\"display_order\": \"sponsor\", \"ads\": {\"sponsor\":"
				+ " {\"filename\": \"title_ad.png\", \"link\": \"http://127.0.0.1:18080/ads/title\", \"duration\": \"5\"}}");

		MainActivity main = event.open();
		ViewGroup flipper = (ViewGroup) main.findViewById(R.id.flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertShowsAnImage(flipper.getChildAt(0));
		event.tap(flipper);

		assertOpened(main, "http://127.0.0.1:18080/ads/title");
	}

	@Test
	public void bottomBannerShowsItsImageAtOnceAndOpensItsLink() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_bottom_banner_ads", "\"enabled\": false", "\"enabled\": true");
		MainActivity main = event.open();

		// The bottom banner sits inside the list screen's view, so a list is opened before looking
		// for it.
		FragmentLauncher.handleMeglink(main, "", "meglink://booths/collection", 0, null);
		event.host.idle();
		View banner = screen(main).getView().findViewById(R.id.adViewBottom);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertShowsAnImage(banner.findViewById(R.id.adViewBottomImage));
		event.tap(banner);

		assertOpened(main, "http://127.0.0.1:18080/ads/bottom");
	}

	@Test
	public void tableBannerIsShownBetweenTheRowsOfALongList() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_table_banner_ads", "\"enabled\": false", "\"enabled\": true");
		MainActivity main = event.open();
		// a list longer than the screen
		Cursor product = main.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.PRODUCT), null, null, null, null);
		product.moveToFirst();
		ContentValues values = new ContentValues();
		android.database.DatabaseUtils.cursorRowToContentValues(product, values);
		product.close();
		// Removing _id lets each insert get a new row id; only uuid differs between the copies.
		values.remove("_id");
		// Thirty copies with uuids p0000010 to p0000039 are added to the existing products.
		for (int i = 10; i < 40; i++) {
			values.put("uuid", "p00000" + i);
			main.getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityAliases.PRODUCT), values);
		}

		FragmentLauncher.handleMeglink(main, "", "meglink://products/collection", 0, null);
		event.host.idle();
		ListView list = (ListView) ((ListViewFragment) screen(main)).getView().findViewById(android.R.id.list);
		// the list's loader reads on a thread of its own
		for (int i = 0; i < 40 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			event.host.idle();
		}
		// An explicit 480×800 measure and layout gives the list a size before any rows are built.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Adapter position 6 is the seventh row, where this configuration places the table banner.
		View seventh = list.getAdapter().getView(6, null, list);
		assertShowsAnImage(seventh.findViewById(R.id.adView));
		event.tap(seventh.findViewById(R.id.adView));

		assertOpened(main, "http://127.0.0.1:18080/ads/table");
	}
}
