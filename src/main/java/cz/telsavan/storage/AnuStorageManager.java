/*
 * Lists the storage volumes available to the app and remembers which one was selected. Volumes
 * come either from parsing /proc/mounts or from the app's external files directories, and
 * getFilesDirs puts the internal files directory first. Selection is stored in two places: an
 * empty hidden token file, named from the current time, is created in the chosen path, and its
 * name is saved in shared preferences. findSelectedStorage reads the name back and returns the
 * first listed volume whose path holds that file. A selection therefore survives only while both
 * the preference and the file exist.
 */
package cz.telsavan.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Manager that provide listening of all available storage on device and also provide
 * simple information from them.
 */
public class AnuStorageManager {

	private static final String LOGTAG = "AnuStorageManager";
	
	/**
	 * Appended after a mount point to build an app-specific files path. It also marks where the
	 * volume root ends inside an external files path.
	 */
	private static final String DIR_DATA_ROOT = "/Android/data";
	
	private static final String DIR_FILES = "/files";
	
	private static final String PREF_STORAGE = "storagePrefs";
	private static final String PREF_SELECTED_TOKEN = "selectedToken";
	
	/**
	 * Simple storage information
	 */
	public static class StorageInfo {
		
		/**
		 * Mount device. It is set only for entries parsed from /proc/mounts, and other listers
		 * pass null.
		 */
		private String device;
		
		public final String name;
		public final String path;
		public final long totalSpace;
		public final long freeSpace;
		
		public StorageInfo(String device, String name, String path, long totalSpace, long freeSpace) {
			this.device = device;
			this.name = name;
			this.path = path;
			this.totalSpace = totalSpace;
			this.freeSpace = freeSpace;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(name).append(" (")
				   .append(ApplicationStorage.sizeToString(freeSpace))
				   .append("/")
			       .append(ApplicationStorage.sizeToString(totalSpace))
			       .append(")");
			return builder.toString();
		}
	}
	
	/**
	 * Return list of known storage from device. 
	 * 
	 * @param context Application context
	 */
	public static final ArrayList<StorageInfo> getStorages(Context context) {
		// Passes false, so the returned paths are the mount points themselves, not app-specific
		// directories.
		return listStorage9(context, false);
	}
	
	public static final ArrayList<StorageInfo> getExternalFilesDirs(Context context) {
		return listStorage19(context);
	}

	public static final ArrayList<StorageInfo> getFilesDirs(Context context) {
		ArrayList<StorageInfo> list = getExternalFilesDirs(context);
		
		File internalRoot = context.getFilesDir();
		String internalPath = internalRoot.getAbsolutePath();
		String internalName = context.getString(R.string.storage_internal);
		
		StorageInfo internalInfo = new StorageInfo(null, internalName, internalPath, internalRoot.getTotalSpace(), internalRoot.getFreeSpace());
		
		// Internal storage goes first, so findSelectedStorage checks it before any external
		// volume.
		list.add(0, internalInfo);
		
		return list;
	}
	
	/**
	 * Set selected storage. Selection is consider as define token file with 
	 * specific name in storage root directory.
	 */
	public static boolean setStorageSelected(Context context, StorageInfo info) {
		
		File root = new File(info.path);
		
		// The token file can only be created in an existing, writable directory, so other paths
		// are rejected here with a logged warning.
		if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
			Log.w(LOGTAG, "Can't set storage selected: " + info.toString());
			return false;
		}
		
		String tokenName = createStorageTokenName();
		File storageTokenFile = new File(root, tokenName);
		
		boolean tokenCreated;
		try {
			// createNewFile returns false when a file with that name already exists, and that case
			// also counts as failure.
			tokenCreated = storageTokenFile.createNewFile();
		} catch (IOException e) {
			Log.w(LOGTAG, "Can't create selected strorage token: " + e);
			tokenCreated = false;
		}
		
		if (tokenCreated) {
			SharedPreferences preferences = context.getSharedPreferences(PREF_STORAGE, Context.MODE_PRIVATE);
			// The name is saved only once the file exists. commit writes synchronously, before
			// true is returned.
			preferences.edit().putString(PREF_SELECTED_TOKEN, tokenName).commit();
		}
		
		return tokenCreated;
	}
	
	/**
	 * Look through all storage for selected storage for current application
	 */
	public static StorageInfo findSelectedStorage(Context context) {
		
		SharedPreferences preferences = context.getSharedPreferences(PREF_STORAGE, Context.MODE_PRIVATE);
		String token = preferences.getString(PREF_SELECTED_TOKEN, null);
		
		// No saved token means no storage has been selected.
		if (TextUtils.isEmpty(token))
			return null;
		
		ArrayList<StorageInfo> list = getFilesDirs(context);
		
		for (StorageInfo info : list) {
			if (isSelectedStorage(info, token))
				return info;
		}
		
		return null;
	}

	private static String createStorageTokenName() {
		// The leading dot hides the file from plain listings. The millisecond time keeps names
		// from separate selections apart.
		return "." + System.currentTimeMillis() + ".storage";
	}

	private static boolean isSelectedStorage(StorageInfo info, String selectedToken) {
		
		File root = new File(info.path);
		
		File token = new File(root, selectedToken);
		
		return token.exists();
	}


	private final static ArrayList<StorageInfo> listStorage9(Context context, boolean appendPackageName) {
		ArrayList<StorageInfo> availableStorage = new ArrayList<StorageInfo>();
		
		// Each output line describes one mount as space-separated fields: device first, mount
		// point second.
		String cmdResult = CommandLine.execute(new String[] {"cat", "/proc/mounts"});
		
		String[] result = cmdResult.split("\n");
		
		String extPath = null;
		
		if (appendPackageName) extPath = context.getPackageName();
		
		for (String line : result) {
		
			StorageInfo info = parseStorageFromMountLine(line, extPath);
			
			// Skips a mount whose path or device is already listed, so a device mounted at several
			// points appears once.
			if (info != null && !containsStorage(availableStorage, info)) {
				availableStorage.add(info);
			}
		}
		
		return availableStorage;
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private final static ArrayList<StorageInfo> listStorage19(Context context) {
		ArrayList<StorageInfo> availableStorage = new ArrayList<StorageInfo>();
		
		// An entry can be null when a volume is unavailable, so those are skipped and do not
		// advance loopId.
		File[] filesRoots = context.getExternalFilesDirs(null);
		
		int loopId = 0;
		for (File root : filesRoots) {
			if (root == null) continue;
			
			String path = root.getAbsolutePath();
			String parts[];
			
			String name = "Storage " + loopId;
			
			int pos = path.indexOf(DIR_DATA_ROOT);
			// Names the volume by the last path segment before /Android/data. For example,
			// /storage/emulated/0/Android/data/pkg/files gives the name "0".
			if (pos > 0) {
				
				String trimmed = path.substring(0, pos);
				parts = trimmed.split("/");
				
				name = parts[parts.length-1];
			}
				
			StorageInfo storageInfo = new StorageInfo(null, name, path, root.getTotalSpace(), root.getFreeSpace());
			availableStorage.add(storageInfo);
			
			loopId++;
		}
		
		return availableStorage;
	}
	

	private static StorageInfo parseStorageFromMountLine(String mountLine, String appendExternalPath) {
		
		String[] parts = mountLine.split(" ");
		
		// Lines with fewer than three fields, such as the empty text after a trailing newline, are
		// skipped.
		if (parts.length < 3)
			return null;
		
		String inDevice = parts[0];
		String inRoot = parts[1];
		
		File rootDir = new File(inRoot);
		
		// A mount point becomes an entry only if it is a readable, writable directory that reports
		// nonzero total space.
		if (!rootDir.isDirectory() || !rootDir.canRead() || !rootDir.canWrite() || rootDir.getTotalSpace() <= 0)
			return null;
		
		String rootPath = parts[1];
		
		if (appendExternalPath != null)
			rootPath += DIR_DATA_ROOT + "/" + appendExternalPath + DIR_FILES;
		
		// The name is the last segment of the mount point, for example "sdcard" for /mnt/sdcard,
		// even when the path has the app suffix appended.
		String rootName = rootDir.getName();
		
		return new StorageInfo(inDevice, rootName, rootPath, rootDir.getTotalSpace(), rootDir.getFreeSpace());
	}


	private static boolean containsStorage(ArrayList<StorageInfo> storageList, StorageInfo info) {
		
		for (StorageInfo infoIn : storageList) {
			if (infoIn.path.equals(info.path) || infoIn.device.equals(info.device)) {
				return true;
			}
		}
		
		return false;
	}
}
