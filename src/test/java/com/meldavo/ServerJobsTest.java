package com.meldavo;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.meldavo.listview.EventsListFragment;
import com.meldavo.main.EventsListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The jobs that talk to the server, each run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private AppHost host;
	private File addedFolder;

	@Before
	public void setUp() {
		StubServer.start();
		host = new AppHost();
	}

	@After
	public void removeAddedPackages() throws Exception {
		if (addedFolder != null) {
			FileUtils.deleteDirectory(addedFolder);
		}
	}

	/** Idles the main looper until the app's background work has made the condition true. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** Puts a package <name>.tar.gz (entries <name>/, <name>/<file>) into a folder of the server's. */
	private void addPackage(String folder, String name, String... pathsAndTexts) throws Exception {
		addedFolder = new File(StubServer.start().root, folder);
		addedFolder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(addedFolder, name + ".tar.gz"));
				TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
			tar.putArchiveEntry(new TarArchiveEntry(name + "/"));
			tar.closeArchiveEntry();
			for (int i = 0; i < pathsAndTexts.length; i += 2) {
				byte[] bytes = pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
				TarArchiveEntry entry = new TarArchiveEntry(name + "/" + pathsAndTexts[i]);
				entry.setSize(bytes.length);
				tar.putArchiveEntry(entry);
				tar.write(bytes);
				tar.closeArchiveEntry();
			}
		}
	}

	private static String installed(String path) throws Exception {
		return new String(Files.readAllBytes(new File(MultiEventsApplication.getInstance().getExternalStoragePath(), path).toPath()), StandardCharsets.UTF_8);
	}

	private static void pullToRefresh(EventsListActivity list) {
		((EventsListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefresh();
	}

	@Test
	public void pullToRefreshWithoutANewerConfigurationFindsNoUpdates() throws Exception {
		final EventsListActivity list = host.launch().get();

		pullToRefresh(list);

		waitFor(() -> "No updates found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sample Expo 2036", text(host.rows(list)[0], R.id.txtVwTitle));
	}

	@Test
	public void pullToRefreshInstallsANewerConfigurationAndRedrawsTheList() throws Exception {
		final EventsListActivity list = host.launch().get();
		String configuration = installed("config/android_app_config/config.json");
		addPackage("packages/apps/orgatec2014km/v2", "android_app_config", "config.json",
				configuration.replace("\"version\": 1", "\"version\": 2").replace("Sample Expo 2036", "Sample Expo 2036 (moved)"));

		pullToRefresh(list);

		waitFor(() -> "Successfully updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sample Expo 2036 (moved)", text(host.rows(list)[0], R.id.txtVwTitle));
		assertTrue(installed("config/android_app_config/config.json").contains("\"version\": 2"));
	}
}
