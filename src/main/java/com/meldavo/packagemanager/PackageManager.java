/*
 * Extracts tar and gzip package archives into a directory tree and reports each stage through
 * Android broadcasts that carry a progress fraction. A bundle archive is unpacked first. Then each
 * package archive found at the root of the result is extracted in turn, and each of those may hold
 * sub-package archives that are unpacked into the package's own folder. The instance keeps one
 * context, one root directory and a running bundle progress value across calls. Any extraction
 * needs a context set first, and the lookup methods resolve paths as root/package/subpackage from
 * the root directory.
 */
package com.meldavo.packagemanager;

import static com.meldavo.packagemanager.PackageManagerConstants.*;

import android.content.Context;
import android.content.Intent;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.ArchiveException;
import org.json.JSONObject;

public class PackageManager {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static PackageManager instance = null;
	private Context context;
	private File packagesRootDirectory; 
	/**
	 * Running fraction of bundle work, reset to 0 when a bundle extraction starts and raised after
	 * the root archive and after each event package.
	 */
	private float packagesBundleExtractionProgress;
	/**
	 * Share of progress counted as done once a root archive is unpacked; the remaining 0.75 is
	 * split among the packages or sub-packages that follow.
	 */
	private static float ROOT_PACKAGE_EXTRACTION_PROGRESS = 0.25f;
	/**
	 * Holds the last intent built; each broadcast replaces it with a new one.
	 */
	private Intent broadcastIntent;
	
	public static PackageManager getInstance() {
		if (instance == null) {
			instance = new PackageManager();
		}
		return instance;
	}

	public void extractPackagesBundleToDirectory(File packagesBundleFile, File rootDirectory) {
		long start = System.currentTimeMillis();
		System.out.println("********** extractPackagesBundleToDirectory STARTED EXECUTION **********");

		// The second stage is skipped once the first fails, so listeners get exactly one FAILED or
		// FINISHED after STARTED.
		boolean isOk = true;
		packagesBundleExtractionProgress = 0;
		broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_STARTED);  
		context.sendBroadcast(broadcastIntent);  
				
		// extract root bundle packages archive
		try {
			extractPackagesBundleRootArchive(packagesBundleFile, rootDirectory);
		} catch (Exception e) {
			LoggingUtils.logMessage("Error extracting packages bundle root archive", e);
			broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_FAILED);  
			context.sendBroadcast(broadcastIntent);  
			isOk = false;
		}	

		// process bundled event packages
		if (isOk) {
			try {
				unZipAndExtractBundledEventPackages(rootDirectory);
			} catch (Exception e) {
				LoggingUtils.logMessage("Error unziping and extracting bundle event packages", e);
				broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_FAILED);  
				context.sendBroadcast(broadcastIntent);  
				isOk = false;
			}
		}		
	
		if (isOk) {
			broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_FINISHED);  
			context.sendBroadcast(broadcastIntent);  
		}
		
		long finish = System.currentTimeMillis();
		System.out.println(String.format("********** extractPackagesBundleToDirectory FINISHED EXECUTION (%f) **********", (float) (finish - start) / 1000.0f));
	}	

	public void extractPackageToDirectory(File packageFile, File rootDirectory, boolean isBundle) throws IOException, ArchiveException {
		long start = System.currentTimeMillis();
		System.out.println("********** extractPackageToDirectory STARTED EXECUTION **********");
		// The file name without its .tar.gz, .gz or .tar suffix, e.g. events.tar.gz gives events;
		// any other name gives null.
		String packageIdentifier = getPackageNameFromFile(packageFile);
		broadcastIntent = new Intent(BROADCAST_EXTRACT_PACKAGE_STARTED);  
		broadcastIntent.putExtra(BROADCAST_PARAM_PACKAGE_IDENTIFIER, packageIdentifier);
		context.sendBroadcast(broadcastIntent);  
		
		// extract root package archive
		long start2 = System.currentTimeMillis();
		unGzipAndUntarFileToDirectory(packageFile, rootDirectory);
		long finish2 = System.currentTimeMillis();
		
		System.out.println(String.format("PERFORMANCE_LOG: Event's '%s' root ZIP extraction time: %f sec **********", packageIdentifier, (float) (finish2 - start2) / 1000.0f));
		broadcastIntent = new Intent(BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO);  
		broadcastIntent.putExtra(BROADCAST_PARAM_PACKAGE_IDENTIFIER, packageIdentifier);
		// Reports the fixed 0.25 after the root archive, whether or not sub-packages follow.
		broadcastIntent.putExtra(BROADCAST_PARAM_PROGRESS, ROOT_PACKAGE_EXTRACTION_PROGRESS);
		context.sendBroadcast(broadcastIntent);  

		// process bundled sub-packages inside the extracted event package directory
		if (isBundle) {
			long start3 = System.currentTimeMillis();
			unZipBundledEventSubPackages(packageFile, rootDirectory, packageIdentifier);
			long finish3 = System.currentTimeMillis();
			System.out.println(String.format("PERFORMANCE_LOG: Event's '%s' all sub-ZIPs  total extraction time: %f sec **********", packageIdentifier, (float) (finish3 - start3) / 1000.0f));
		}
		
		broadcastIntent = new Intent(BROADCAST_EXTRACT_PACKAGE_FINISHED);  
		broadcastIntent.putExtra(BROADCAST_PARAM_PACKAGE_IDENTIFIER, packageIdentifier);
		context.sendBroadcast(broadcastIntent);  
	
		long finish = System.currentTimeMillis();
		System.out.println(String.format("********** extractPackageToDirectory FINISHED EXECUTION (%f) **********", (float) (finish - start) / 1000.0f));
	}	
	
	public JSONObject getSubpackageConfiguration(String packageId, String subpackageId) {
		JSONObject retVal = null;
		// Reads root/packageId/subpackageId/config.json; a missing file or invalid JSON is logged
		// and yields null instead of throwing.
		File jsonFilePath = new File(packagesRootDirectory + File.separator + packageId +
				File.separator + subpackageId + File.separator + "config.json");
	    try {
			FileInputStream fis = new FileInputStream(jsonFilePath);
    	    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
    		StringBuilder sb = new StringBuilder();
    	    String line = null;
    	    while ((line = reader.readLine()) != null) {
    	        // Newlines are put back because readLine strips them.
    	        sb.append(line).append("\n");
    	    }
    	    reader.close();
    	    fis.close();
	    	
    	    retVal =  new JSONObject(sb.toString());
	    }
		catch (Exception e) {
			LoggingUtils.logMessage("Error get subpackage configuration", e);
			return null;
		}
		
		return retVal;
	}
	
	public File getPackageDirectory(String packageId) {
		 return new File(packagesRootDirectory, packageId);
	}
	
	public File getSubpackageDirectory(String packageId, String subpackageId) {
		 File file = new File(packagesRootDirectory, packageId);
		 return new File(file, subpackageId);
	}
	
	/**
	 * Any earlier packageId/subpackageId.update folder is deleted with its contents first, so the
	 * caller gets an empty directory.
	 */
	public File createSubpackageUpdateDirectory(String packageId, String subpackageId) {
		 File file = new File(packagesRootDirectory, packageId);
		 File retVal = new File(file, subpackageId + ".update");
		 if (retVal.exists()) {
			 Utils.deleteRecursive(retVal);
		 }
		 retVal.mkdirs();
		 return retVal;
	}
	
	public File getFile(String packageId, String subpackageId, String fileName) {
		File retVal = new File(packagesRootDirectory + File.separator + packageId +
				File.separator + subpackageId + File.separator + fileName);
		// Returns null rather than a File when nothing exists at the path.
		if (!retVal.exists()) {
			retVal = null;
		}
		return retVal;
	}		
	
	 /**
	 * Get subpackage update directory.
	 */
	public File getSubpackageUpdateDirectory(String packageId, String subpackageId) {
		 // Same path as createSubpackageUpdateDirectory, but nothing is created or removed here,
		 // so the directory may not exist.
		 File file = new File(packagesRootDirectory, packageId);
		 return new File(file, subpackageId + ".update");
	}	
	
	private void extractPackagesBundleRootArchive(File packagesBundleFile, File rootDirectory) throws IOException, ArchiveException {		
		long start2 = System.currentTimeMillis();
		unGzipAndUntarFileToDirectory(packagesBundleFile, rootDirectory);
		long finish2 = System.currentTimeMillis();
		System.out.println(String.format("PERFORMANCE_LOG: Events bundle root ZIP extraction time: %f sec **********", (float) (finish2 - start2) / 1000.0f));
		
		// The bundle fraction was reset to 0 just before, so listeners see 0.25 here.
		packagesBundleExtractionProgress += ROOT_PACKAGE_EXTRACTION_PROGRESS;
		broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO);  
		broadcastIntent.putExtra(BROADCAST_PARAM_PROGRESS, packagesBundleExtractionProgress);
		context.sendBroadcast(broadcastIntent);  	
	}
	
	private void unZipAndExtractBundledEventPackages(File rootDirectory) throws IOException, ArchiveException {
		// An android_events_content folder is flattened into the root before listing, so its
		// packages are found by the loop below.
		File contentDirectory = new File(rootDirectory.getAbsolutePath().concat("/android_events_content"));
		if (contentDirectory.exists()) {
			// Bundle may contain an android_events_content folder holding the event packages:
			// copy its content to the root directory and delete the folder.
			Utils.copyFolder(contentDirectory, rootDirectory);
			Utils.deleteRecursive(contentDirectory);
		}
	
		// extract all bundled event packages (each event package also contains archives for its subpackages)
		File[] rootDirListing = rootDirectory.listFiles();
		// The remaining share is divided by every root entry, not only archives, e.g. 0.75 over 3
		// entries of which 2 are archives gives 0.25 each, and the bundle ends at 0.75.
		float totalPackageExtractionProgress = (1 - packagesBundleExtractionProgress);
		float singlePackageExtractionProgress = totalPackageExtractionProgress / rootDirListing.length;
		
		for (File eventPackageFile : rootDirListing) {
			// Only visible regular files ending in .tar or .gz count as event packages; a .tar.gz
			// matches through the .gz test.
			if (eventPackageFile.isFile() &&
					!eventPackageFile.isHidden() &&
					(eventPackageFile.getName().endsWith(".tar") ||
							eventPackageFile.getName().endsWith(".gz"))) {
				// isBundle is true here, so each package's own sub-archives are unpacked as well.
				extractPackageToDirectory(eventPackageFile, rootDirectory, true);
				packagesBundleExtractionProgress += singlePackageExtractionProgress;
				broadcastIntent = new Intent(BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO);  
				broadcastIntent.putExtra(BROADCAST_PARAM_PROGRESS, packagesBundleExtractionProgress);
				context.sendBroadcast(broadcastIntent);  
			}
		}		
	}

	private void unZipBundledEventSubPackages(File packageFile, File rootDirectory, String packageIdentifier) throws IOException, ArchiveException {
		float packageExtractionProgress = ROOT_PACKAGE_EXTRACTION_PROGRESS;
		File unZippedBundleDirectory = new File(rootDirectory + File.separator + getPackageNameFromFile(packageFile));
		ArrayList<File> bundledEventSubPackages = new ArrayList<File>();
		
		// Archives are collected first so the divisor is their count, e.g. 3 sub-archives each add
		// 0.25 and the package progress ends at 1.0.
		for (File subPackageFile : unZippedBundleDirectory.listFiles()) {
			if (subPackageFile.isFile() &&
					!subPackageFile.isHidden() &&
					(subPackageFile.getName().endsWith(".tar") || subPackageFile.getName().endsWith(".gz"))) {
				bundledEventSubPackages.add(subPackageFile);
			}
		}		
		
		float singleSuPackageExtractionProgress = (1 - packageExtractionProgress) / bundledEventSubPackages.size();
		for (File subPackageFile : bundledEventSubPackages) {
			// Sub-packages unpack into the package folder, not into the bundle root.
			unGzipAndUntarFileToDirectory(subPackageFile, unZippedBundleDirectory);
			packageExtractionProgress += singleSuPackageExtractionProgress;
			broadcastIntent = new Intent(BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO);  
			broadcastIntent.putExtra(BROADCAST_PARAM_PACKAGE_IDENTIFIER, packageIdentifier);
			broadcastIntent.putExtra(BROADCAST_PARAM_PROGRESS, packageExtractionProgress);
			context.sendBroadcast(broadcastIntent);  
		}		
	}	
	
	private static void unGzipAndUntarFileToDirectory(File file, File rootDirectory) throws IOException, ArchiveException {
		// A .gz file is decompressed first, and the tar is then expected at the archive's path
		// with every .gz removed, e.g. a.tar.gz gives a.tar. The input archive and the
		// intermediate tar are both deleted, and a plain .tar is also deleted after unpacking.
		if (file.getName().endsWith(".gz")) {
			Utils.unGzip(file, rootDirectory);
			String unGzippedFilePath = file.getAbsolutePath().replace(".gz", "");
			file.delete();
			file = new File(unGzippedFilePath);
		}		
		
		Utils.unTar(file, rootDirectory);
		file.delete();
	}
	
	private static String getPackageNameFromFile(File packageFile) {
		String packageIdentifier = null;
		// .tar.gz is tested before .gz so both suffixes are stripped.
		if (packageFile.getName().endsWith(".tar.gz")) {
			packageIdentifier = packageFile.getName().replace(".tar.gz", "");
		}
		else if (packageFile.getName().endsWith(".gz")) {
			packageIdentifier = packageFile.getName().replace(".gz", "");
		}
		else if (packageFile.getName().endsWith(".tar")) {
			packageIdentifier = packageFile.getName().replace(".tar", "");
		}
		
		return packageIdentifier;
	}		
	
	public void setContext(Context context) {
		this.context = context;
	}	
	
	/**
	 * Base for the lookup and update-directory paths; the extraction methods take their own root
	 * directory instead.
	 */
	public void setPackagesRootDirectory(File rootDirectory) {
		this.packagesRootDirectory = rootDirectory;
	}
}
