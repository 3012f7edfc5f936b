/*
 * Tests PackageManager's unpacking against a temporary folder. Archives are built in memory with
 * Commons Compress, written to disk and handed to the extract methods. Results are read back
 * through the manager's configuration lookup, the file system, and the broadcasts Robolectric
 * records for the application.
 */
package com.meldavo.packagemanager;

import static com.meldavo.packagemanager.PackageManagerConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application application;
	private PackageManager packageManager;
	private File root;

	@Before
	public void setUp() throws IOException {
		application = RuntimeEnvironment.getApplication();
		root = folder.newFolder("content");
		packageManager = PackageManager.getInstance();
		packageManager.setContext(application);
		packageManager.setPackagesRootDirectory(root);
	}

	/** A tar archive (gzipped when the name ends in .gz) holding the given folders and files. */
	private static byte[] archive(boolean gzip, Object... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = gzip ? new GzipCompressorOutputStream(bytes) : bytes;
		TarArchiveOutputStream tar = new TarArchiveOutputStream(out);
		// Arguments come in name and content pairs; an odd count fails at namesAndContents[i + 1].
		for (int i = 0; i < namesAndContents.length; i += 2) {
			String name = (String) namesAndContents[i];
			byte[] content = (byte[]) namesAndContents[i + 1];
			// A name ending in "/" makes Commons Compress create a directory entry, which is given
			// no content here.
			TarArchiveEntry entry = new TarArchiveEntry(name);
			if (content != null) {
				// The size must be in the header before putArchiveEntry, since the stream checks
				// written bytes against it; null content leaves the size at 0.
				entry.setSize(content.length);
			}
			tar.putArchiveEntry(entry);
			if (content != null) {
				tar.write(content);
			}
			tar.closeArchiveEntry();
		}
		// Closing the tar stream also closes the gzip stream beneath it, which writes the gzip
		// trailer before the bytes are taken.
		tar.close();
		return bytes.toByteArray();
	}

	private File write(File file, byte[] content) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		// Actions are listed in the order the broadcasts were sent.
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void eventPackageUnpacksWithItsSubpackagesAndReadsTheirConfiguration() throws Exception {
		// The subpackage is itself a gzipped archive nested inside the event package, so
		// extraction has to unpack two levels.
		byte[] general = archive(true,
				"android_general/", null,
				"android_general/config.json", "{\"version\": 3, \"config\": {\"display_name\": \"Expo\"}}".getBytes("UTF-8"));
		File eventPackage = write(new File(root, "expo.tar.gz"), archive(true,
				"expo/", null,
				"expo/android_general.tar.gz", general));

		packageManager.extractPackageToDirectory(eventPackage, root, true);

		JSONObject configuration = packageManager.getSubpackageConfiguration("expo", "android_general");
		assertEquals(3, configuration.getInt("version"));
		assertEquals("Expo", configuration.getJSONObject("config").getString("display_name"));
		// Both the nested archive and the package file are gone after extraction, and a subpackage
		// that was never packed gives null.
		assertFalse(new File(root, "expo/android_general.tar.gz").exists());
		assertFalse(eventPackage.exists());
		assertNull(packageManager.getSubpackageConfiguration("expo", "android_menu"));

		List<String> actions = broadcastActions();
		assertEquals(BROADCAST_EXTRACT_PACKAGE_STARTED, actions.get(0));
		assertEquals(BROADCAST_EXTRACT_PACKAGE_FINISHED, actions.get(actions.size() - 1));
		// The second-to-last broadcast is taken as the final progress report and must carry 1.0,
		// within 0.0001.
		Intent last = shadowOf(application).getBroadcastIntents().get(actions.size() - 2);
		assertEquals(1.0f, last.getFloatExtra(BROADCAST_PARAM_PROGRESS, 0), 0.0001f);
	}

	@Test
	public void unreadableBundleIsReportedByBroadcastOnly() throws Exception {
		// Plain text bytes under a .tar.gz name, placed outside the content root; the test expects
		// the call to return normally.
		File bundle = write(new File(folder.getRoot(), "bundle.tar.gz"), "not an archive".getBytes("UTF-8"));

		packageManager.extractPackagesBundleToDirectory(bundle, root);

		List<String> actions = broadcastActions();
		assertEquals(BROADCAST_EXTRACT_BUNDLE_STARTED, actions.get(0));
		assertEquals(BROADCAST_EXTRACT_BUNDLE_FAILED, actions.get(actions.size() - 1));
		// The failed broadcast comes last, and no finished broadcast is sent at all.
		assertFalse(actions.contains(BROADCAST_EXTRACT_BUNDLE_FINISHED));
	}
}
