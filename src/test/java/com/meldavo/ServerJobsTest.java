package com.meldavo;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.amiando.AmiandoDetailViewFragment;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.listview.ListHost;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The jobs that talk to the server, each run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Static so the static helpers (waitFor's callers, boothValue, openEvent, tapRow) can reach
	 * it; setUp assigns a new host before each test, so no test sees the previous test's host.
	 */
	private static AppHost host;
	/**
	 * The server folder the last addPackage call wrote into; it stays null when a test adds no
	 * package, and then the cleanup deletes nothing.
	 */
	private File addedFolder;

	@Before
	public void setUp() {
		// Started before the host is built; later calls such as StubServer.start().root use the
		// returned server to find its folder and URLs.
		StubServer.start();
		host = new AppHost();
	}

	@After
	public void removeAddedPackages() throws Exception {
		if (addedFolder != null) {
			// Removing the whole folder keeps a package written by one test out of the next test's
			// update checks.
			FileUtils.deleteDirectory(addedFolder);
		}
	}

	/**
	 * Runs the main looper, its clock a second further each time, until the app's background
	 * work has made the condition true.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds. Each round sleeps 100 ms of real time so background threads can
		// progress, then moves the main looper's clock one second so delayed callbacks run. That
		// is about 10 s of real time and 100 s of looper time before giving up.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Checked once more so a condition still false after the last round fails the test instead
		// of passing silently.
		assertTrue(condition.call());
	}

	/** Puts a package <name>.tar.gz (entries <name>/, <name>/<file>) into a folder of the server's. */
	private void addPackage(String folder, String name, Object... pathsAndContents) throws Exception {
		// The folder is relative to the server's root, e.g.
		// packages/events/expo2036-sample-key/updates, which is where the app's update check
		// looks.
		addedFolder = new File(StubServer.start().root, folder);
		addedFolder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(addedFolder, name + ".tar.gz"));
				TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
			// A directory entry name/ comes first, so the archive unpacks into a folder of that
			// name.
			tar.putArchiveEntry(new TarArchiveEntry(name + "/"));
			tar.closeArchiveEntry();
			// pathsAndContents alternates path and content, so the loop steps by two; paths are
			// relative to name/.
			for (int i = 0; i < pathsAndContents.length; i += 2) {
				Object content = pathsAndContents[i + 1];
				// A String is written as its UTF-8 bytes; any other content must be a byte[] or
				// the cast throws.
				byte[] bytes = content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content;
				TarArchiveEntry entry = new TarArchiveEntry(name + "/" + pathsAndContents[i]);
				// A tar entry's size must be set before its bytes are written.
				entry.setSize(bytes.length);
				tar.putArchiveEntry(entry);
				tar.write(bytes);
				tar.closeArchiveEntry();
			}
		}
	}

	/**
	 * Reads a file under the app's external storage path as UTF-8, e.g.
	 * config/android_app_config/config.json for the installed app configuration.
	 */
	private static String installed(String path) throws Exception {
		return new String(Files.readAllBytes(new File(MultiEventsApplication.getInstance().getExternalStoragePath(), path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Calls the list fragment's refresh handler directly, as a pull gesture on the list would.
	 */
	private static void pullToRefresh(EventsListActivity list) {
		((EventsListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefresh();
	}

	@Test
	public void pullToRefreshWithoutANewerConfigurationFindsNoUpdates() throws Exception {
		final EventsListActivity list = host.launch().get();

		pullToRefresh(list);

		// With no newer package on the server, the check ends in the no-updates toast and the
		// first row keeps its bundled title.
		waitFor(() -> LocalizationManager.getString("no_updates_found").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sample Expo 2036", text(host.rows(list)[0], R.id.txtVwTitle));
	}

	@Test
	public void pullToRefreshInstallsANewerConfigurationAndRedrawsTheList() throws Exception {
		final EventsListActivity list = host.launch().get();
		// The installed configuration is the base of the package, so only its version and the
		// first event's title differ.
		String configuration = installed("config/android_app_config/config.json");
		// Version 1 becomes 2, which the app must take as newer than what it has installed.
		addPackage("packages/apps/orgatec2014km/v2", "android_app_config", "config.json",
				configuration.replace("\"version\": 1", "\"version\": 2").replace("Sample Expo 2036", "Sample Expo 2036 (moved)"));

		pullToRefresh(list);

		waitFor(() -> LocalizationManager.getString("successfully_updated").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sample Expo 2036 (moved)", text(host.rows(list)[0], R.id.txtVwTitle));
		assertTrue(installed("config/android_app_config/config.json").contains("\"version\": 2"));
	}

	@Test
	public void thePastEventIsDownloadedWithItsProgressAndOpened() throws Exception {
		final EventsListActivity list = host.launch().get();

		// Row 1's button starts the download; the test then waits until the same button reads
		// Open.
		host.rows(list)[1].findViewById(R.id.btnOpenDownload).performClick();

		waitFor(() -> "Open".equals(text(host.rows(list)[1], R.id.btnOpenDownload)));
		float progress = 0;
		// Each progress broadcast must carry a larger value than the one before, and the last must
		// be exactly 1, so progress rises strictly to completion.
		for (Intent broadcast : shadowOf(host.application).getBroadcastIntents()) {
			if (broadcast.getAction().equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO")) {
				assertTrue(broadcast.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0) > progress);
				progress = broadcast.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0);
			}
		}
		assertEquals(1f, progress, 0f);
		// The download unpacked the event's database into its content folder.
		assertTrue(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath(), "expo2012/android_data/database.sqlite").isFile());

		MainActivity main = host.open(list, host.rows(list)[1]);

		assertEquals("Sample Expo 2012", main.getSupportActionBar().getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
		// its content is read: its exhibitors under their headers, a row opens its booth
		ListHost lists = new ListHost(host, main);
		host.openMenuEntry(main, "Exhibitors");
		lists.settle();
		// The exhibitors are listed with a bracketed initial before each name.
		assertEquals(Arrays.asList("[A] Acme Office Furniture", "[P] Paperless Archive"), lists.rows());
		lists.tap(1);
		// Tapping the second exhibitor shows a screen tagged with its booth's meglink.
		assertEquals("meglink://BOOTH/b0002002", lists.screen().getTag());
	}

	@Test
	public void aFailedDownloadGivesTheRowItsDownloadButtonBack() throws Exception {
		final EventsListActivity list = host.launch().get();
		// The event's package is moved aside so the server cannot serve it and the download fails;
		// the finally block puts it back even when waitFor throws.
		File bundle = new File(StubServer.start().root, "packages/events/expo2012-sample-key/expo2012.tar.gz");
		File aside = new File(bundle.getPath() + ".aside");
		assertTrue(bundle.renameTo(aside));
		try {
			host.rows(list)[1].findViewById(R.id.btnOpenDownload).performClick();

			// Both must hold before the check: the event's content status is back to
			// not-on-device, and a toast has shown.
			waitFor(() -> EventsManager.getInstance().getEventWithIdentifier("expo2012").getContentStatus() == Event.EventContentStatus.ContentNotOnDevice
					&& ShadowToast.getTextOfLatestToast() != null);
		} finally {
			aside.renameTo(bundle);
		}
		assertEquals(LocalizationManager.getString("event_content_download_error"), ShadowToast.getTextOfLatestToast());
		View row = host.rows(list)[1];
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnOpenDownload).getVisibility());
		assertEquals("Download", text(row, R.id.btnOpenDownload));
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
	}

	private static void tapPositiveButtonOfDialog(final String title) throws Exception {
		// The dialog comes from background work, so this polls until the latest alert dialog is
		// showing with this title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads one column of the booth with this uuid through the app's content provider; a row with
	 * that uuid must exist.
	 */
	private static String boothValue(String uuid, String column) {
		Cursor cursor = host.application.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH),
				new String[] { column }, "uuid=?", new String[] { uuid }, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	@Test
	public void anOpenedEventInstallsItsNewerDataPackageAndKeepsTheFavourites() throws Exception {
		EventsListActivity list = host.launch().get();
		// the server's newer event data: the installed database with a renamed exhibitor and no favourites
		File database = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath(), "expo2036/android_data/database.sqlite");
		// The copy goes into the event's content folder beside android_data, and it is deleted
		// once it has been packed.
		File newDatabase = new File(database.getParentFile().getParentFile(), "database.new");
		FileUtils.copyFile(database, newDatabase);
		SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(newDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sqlite.execSQL("UPDATE BOOTH SET title = 'Acme Office Furniture Ltd.', my_plan = 0");
		sqlite.close();
		// config.json gets version 2 so the update check takes the package as newer.
		addPackage("packages/events/expo2036-sample-key/updates", "android_data",
				"config.json", installed("content/expo2036/android_data/config.json").replace("\"version\": 1", "\"version\": 2"),
				"database.sqlite", Files.readAllBytes(newDatabase.toPath()));
		newDatabase.delete();

		host.open(list, host.rows(list)[0]);
		// a favourite marked while the event is open
		ContentValues favourite = new ContentValues();
		favourite.put("my_plan", 1);
		host.application.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH), favourite, "uuid=?", new String[] { "b0000002" });

		// the update check at start found the package: download it, then install it
		tapPositiveButtonOfDialog(LocalizationManager.getString("data_outdated_alert_title"));
		tapPositiveButtonOfDialog(LocalizationManager.getString("update_available"));

		waitFor(() -> installed("content/expo2036/android_data/config.json").contains("\"version\": 2"));
		// b0000001 takes the package's new title, while b0000002 keeps the favourite marked above.
		assertEquals("Acme Office Furniture Ltd.", boothValue("b0000001", "title"));
		assertEquals("1", boothValue("b0000002", "my_plan"));
	}

	/** Opens the bundled event, its first-run help closed. */
	private static MainActivity openEvent() throws Exception {
		EventsListActivity list = host.launch().get();
		MainActivity main = host.open(list, host.rows(list)[0]);
		// Takes every activity the open started off the queue, so later getNextStartedActivity
		// calls return only what the test itself starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The rows of the list the screen shows. */
	private static ListView shownList(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(android.R.id.list);
	}

	/**
	 * Depth-first search: a TextView matches on exactly this text, a ViewGroup matches if any
	 * descendant does, and any other view never matches.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void tapRow(ListView list, String title) {
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			// Each row is built fresh by the adapter, then clicked at its position with the
			// adapter's item id, as a real tap passes them to the click listener.
			View row = list.getAdapter().getView(position, null, list);
			if (shows(row, title)) {
				list.performItemClick(row, position, list.getAdapter().getItemId(position));
				host.idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void aDocumentIsDownloadedAndOpenedInAViewer() throws Exception {
		final MainActivity main = openEvent();

		host.openMenuEntry(main, "Documents");
		tapRow(shownList(main), "Exhibitor Guide");

		// Only peeks, so the viewer intent stays queued for the next line to take.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The viewer intent's data is the downloaded file's path; its content must be the PDF that
		// holds the guide.
		String document = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(document.startsWith("%PDF") && document.contains("Exhibitor guide"));
	}

	@Test
	public void aDocumentStillDownloadingWhenAndroidRebuildsTheActivityIsOpened() throws Exception {
		MainActivity main = openEvent();
		host.openMenuEntry(main, "Documents");
		// the download waits until the activity is rebuilt
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		tapRow(shownList(main), "Exhibitor Guide");

		// the dialog comes back with the rebuilt activity and opens the document
		final MainActivity rebuilt = host.rebuildEvent();
		// Runs the held download once the rebuilt activity exists; its result must reach that
		// activity.
		downloads.runAll();
		final List<String> started = new ArrayList<String>();
		// Each round takes at most one started activity and keeps its action, so the view intent
		// is found even if other activities were started before it.
		waitFor(() -> {
			Intent next = shadowOf(rebuilt).getNextStartedActivity();
			if (next != null) {
				started.add(next.getAction());
			}
			return started.contains(Intent.ACTION_VIEW);
		});
	}

	@Test
	public void aDocumentTheServerDoesNotHoldOpensNoViewer() throws Exception {
		final MainActivity main = openEvent();
		ContentValues moved = new ContentValues();
		// Points document d0000002 at a file the server does not hold, so its download fails, an
		// error toast shows and no viewer starts.
		moved.put("file_full_url", StubServer.start().url("/documents/withdrawn.pdf"));
		main.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.DOCUMENT), moved, "uuid=?", new String[] { "d0000002" });

		host.openMenuEntry(main, "Documents");
		tapRow(shownList(main), "Exhibitor Guide");

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LocalizationManager.getString("error_occured"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theNewsFeedIsFetchedIntoTheNewsList() throws Exception {
		final MainActivity main = openEvent();

		host.openMenuEntry(main, "News");

		waitFor(() -> {
			ListView news = shownList(main);
			boolean fetched = false;
			for (int position = 0; position < news.getAdapter().getCount(); position++) {
				fetched |= shows(news.getAdapter().getView(position, null, news), "Hall plans published");
			}
			// Both must hold: the fetched headline shows in some row, and the list has exactly 3
			// rows.
			return fetched && news.getAdapter().getCount() == 3;
		});
	}

	@Test
	public void aMissingMapFileIsFetchedFromTheServer() throws Exception {
		EventsListActivity list = host.launch().get();
		// a floor whose map the event data doesn't carry
		File database = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath(), "expo2036/android_data/database.sqlite");
		SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Clears this floor's stored map, so opening the event must fetch the map file from the
		// server.
		sqlite.execSQL("UPDATE LOCATION SET map_original_full_url_binary = NULL WHERE uuid = 'l0000002'");
		sqlite.close();

		host.open(list, host.rows(list)[0]);

		File map = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(), "http//127.0.0.118080/maps/hall_2.pdf.pdf");
		// Waits until the fetched file has content, then compares it byte for byte with the
		// server's file.
		waitFor(() -> map.length() > 0);
		assertArrayEquals(Files.readAllBytes(new File(StubServer.start().root, "files/maps/hall_2.pdf").toPath()), Files.readAllBytes(map.toPath()));
	}

	@Test
	public void aTicketIsLookedUpAndShownWithItsQrCode() throws Exception {
		final MainActivity main = openEvent();
		host.openMenuEntry(main, "Tickets");
		EditText number = (EditText) main.findViewById(R.id.ticket_box);
		View download = main.findViewById(R.id.ticket_download);

		// an empty field asks nothing
		host.runStartedServices();
		download.performClick();
		Intent started;
		// Takes the services started by the empty-field tap off the queue without running them;
		// none of them may be the ticket lookup service.
		while ((started = shadowOf(host.application).getNextStartedService()) != null) {
			assertFalse(started.getComponent().getClassName().endsWith("AmiandoManager"));
		}
		// an unknown number
		number.setText("RG-2036-9999");
		download.performClick();
		host.runStartedServices();
		assertEquals(LocalizationManager.getString("amiando_ticket_error_message"), ShadowToast.getTextOfLatestToast());

		number.setText("RG-2036-0042");
		download.performClick();
		host.runStartedServices();

		// A known number shows the ticket's detail screen, with the holder's name and a drawn QR
		// code.
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof AmiandoDetailViewFragment);
		assertEquals("Registration for: Jane Miller", text(shown.getView(), R.id.amiando_name));
		assertNotNull(((ImageView) shown.getView().findViewById(R.id.amiando_barcode)).getDrawable());
	}

	@Test
	public void onlyAPackageNewerThanTheInstalledOneIsInstalled() throws Exception {
		final MainActivity main = openEvent();
		String general = installed("content/expo2036/android_general/config.json");
		// the installed version: not an update
		addPackage("packages/events/expo2036-sample-key/updates", "android_general", "config.json", general.replace("Sample Expo 2036", "Expo 2036 Same"));

		host.openMenuEntry(main, "Update");

		waitFor(() -> LocalizationManager.getString("no_updates_found").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sample Expo 2036", main.getSupportActionBar().getTitle().toString());

		// one version higher
		addPackage("packages/events/expo2036-sample-key/updates", "android_general", "config.json",
				general.replace("\"version\": 1", "\"version\": 2").replace("Sample Expo 2036", "Expo 2036 Newer"));

		host.openMenuEntry(main, "Update");

		waitFor(() -> LocalizationManager.getString("successfully_updated").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Expo 2036 Newer", main.getSupportActionBar().getTitle().toString());
		assertTrue(installed("content/expo2036/android_general/config.json").contains("\"version\": 2"));
	}
}
