package cz.telsavan.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helper rooted at one directory chosen by StorageMode. Relative paths in all instance
 * methods resolve against that root.
 */
public class ApplicationStorage
{
	public static final String LOGTAG = "ApplicationStorage";
	
	private static final int FILE_BUFFER_SIZE = 100 * 1024;

	public interface WriteFileListener {
		void onFileDataWritten(String filePath, long written);
	}
	
	/**
	 * Unified size units for formating size information.
	 */
	public static enum SizeUnit
	{
		SU_B,
		SU_kB,
		SU_MB,
		SU_GB
	}

	/**
	 * Storage targets defines where the storage will be handled.
	 *
	 * Internal - Indicates if files will be stored in internal storage
	 * External - Indicates if files will be stored in external storage - i.e. SD card
	 * InternalCache / ExternalCache - Cache directory of the internal / external storage
	 * Own - Indicates if files will be stored in own directory.
	 */
	public static enum StorageMode {
        SM_Internal,
        SM_External,
        SM_InternalCache,
        SM_ExternalCache,
        SM_Own
    }

    private Context mContext;
    private File mStorageFile;
    private StorageMode mStorageMode = StorageMode.SM_External;
    private String mRootDirectory;

    public ApplicationStorage(Context context) {
        this(context, StorageMode.SM_External);
    }

	/**
	 * Use given storage mode.
	 *
	 * @param context
	 * @param storageMode
	 */
    public ApplicationStorage(Context context, StorageMode storageMode) {
        mContext = context;
        mStorageMode = storageMode;
        // The external modes may yield null when shared storage is unavailable. isAvailable
        // reports this.
        mStorageFile = getStorage();
    }

    /**
     * Create storage where all data are store on externalDirectory.
     * @param context
     * @param externalDirectory
     */
    public ApplicationStorage(Context context, String externalDirectory) {
        mContext = context;
        mStorageMode = StorageMode.SM_Own;
        mRootDirectory = externalDirectory;
        mStorageFile = getStorage();
        // Only the own-directory mode creates its root. The other modes take the directory the
        // platform returns.
        mStorageFile.mkdirs();
    }

    private File getStorage() {
        switch (mStorageMode) {
            case SM_Internal:
                return mContext.getFilesDir();
            case SM_ExternalCache:
                return mContext.getExternalCacheDir();
            case SM_InternalCache:
                return mContext.getCacheDir();
            case SM_Own:
                // mRootDirectory is set only by the own-directory constructor. Without it there is
                // no storage, as when shared storage is unavailable.
                return mRootDirectory != null ? new File(mRootDirectory) : null;
            case SM_External:
            default:
                return mContext.getExternalFilesDir(null);

        }
    }

    /**
     * Get path for file storage
     */
    public String getStoragePath() {
        return mStorageFile.getAbsolutePath();
    }
	
    /**
     * Return total space of used file storage.
     * 
     * @return Total space in bytes.
     */
    public long getTotalSpace() {
		return mStorageFile.getTotalSpace();
    }
    
    /**
     * Return free space of selected file storage. 
     * 
     * @return Usable free space in bytes. 
     */
    public long getFreeSpace() {
		// Usable space counts only what this process may write, which can be less than the free
		// space.
		return mStorageFile.getUsableSpace();
    }
    
    /**
     * @return True if is selected storage is normally writable.
     */
	public boolean isWritable() {
		return mStorageFile.canWrite();
	}
	
    /**
     * @return True if is selected storage is normally readable.
     */
	public boolean isReadable() {
		return mStorageFile.canRead();
	}
	
	/**
	 * Return true if this storage has been allocated.
	 */
	public boolean isAvailable() {
		return mStorageFile!=null;
	}
	
	/**
	 * Get directory in the storage. If directory don't exist, it is created. If target is a regular
	 * file, null is returned.
	 * 
	 * @param directoryName Directory that should be searched from storage base.
	 * @return File representing found directory. If the directory not exists, it is created. If
	 * 		   finded file is regular file, null is returned.
	 */
	public File createDirectory(String directoryName) {
        File file = new File(mStorageFile, directoryName);
			
		// The mkdirs result is ignored, so the returned File may not exist if creation failed.
		if(!file.exists())
			file.mkdirs();
		else if (file.isFile()) {
			file = null;
		}
        
        return file;
	}
	
	/**
	 * List content of specific directory in storage.
	 * 
	 * @param directoryName Name of target directory.
	 * @return Return content of target directory as posixx files (directories and regular files).
	 * 		   If target path is a regular file or doesn't exists, null is returned. 
	 */
	public File[] listFiles(String directoryName)
	{
		File file = new File(mStorageFile, directoryName);
    	
        if(file.exists() && !file.isFile())
        {
        	// listFiles can return null on an I/O error as well as for non-directories.
        	return file.listFiles();
        }
        else return null;
	}
	
	/**
	 * Check if path exists and if the path is directory. If the path is
	 * file, false is returned.
	 * 
	 * @param directoryName Path to directory to check for existence.
	 * @return Return true if path exists and is directory.
	 */
	public boolean hasDirectory(String directoryName)
	{
		File dir = new File(mStorageFile, directoryName);
		return dir.exists() && dir.isDirectory();
	}
	
	/**
	 * Check if path exists and the path is file. If the path is
	 * not a regular file, false is returned.
	 * 
	 * @param fileName Path to file which existence should be checked.
	 * @return True if file exists and is regular file, otherwise false.
	 */
	public boolean hasFile(String fileName)
	{
		File file = new File(mStorageFile, fileName);
		return file.exists() && file.isFile();
	}
	
	/**
	 * Return handle to file with given filename.
	 * 
	 * @param fileName
	 * @return Return handle to searched file or null if not found.
	 */
	public File getFile(String fileName) {
		File file = new File(mStorageFile, fileName);
		if(file.exists() && file.isFile()) {
			return file;
		} else {
			return null;
		}
	}
	
	/**
	 * Return true if path exists and there is a regular file on that path.
	 */
	public boolean filesExists(String path)
	{
		// The path is not resolved against the storage root. It is taken as given.
		File file = new File(path);
		return file.exists() && file.isFile();
	}
	

	/**
	 * Open file for reading. The path is inside application storage.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @return Return handle of the memory stream or null if error occur.
	 */
    public FileInputStream openFileInputStream(String filePath) {
		
    	FileInputStream inputStream = null;
    	
    	File file = new File(mStorageFile, filePath);
    	
	    try {
	    	inputStream = new FileInputStream(file);
	    } catch (FileNotFoundException e) {
	    	Log.e(LOGTAG, "Can't open file input stream: " + e.toString());
	    }
	    
	    return inputStream;
	}
    
    public FileOutputStream openFileOutputStream(String filePath) {
    	FileOutputStream outputStream = null;
    	
    	File file = new File(mStorageFile, filePath);
    	
	    try {
	    	// Opening truncates any existing file. The caller must close the returned stream.
	    	outputStream = new FileOutputStream(file);
	    } catch (FileNotFoundException e) {
	    	Log.e(LOGTAG, "Can't open file input stream: " + e.toString());
	    }
	    
	    return outputStream;
    }
	
	/**
	 * Write given stream into file.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @param data
	 * @return Return number of written bytes or -1 if error occur. 
	 */
	public long writeFileStream(String filePath, InputStream data) {
		
		long written = 0;
		File file = new File(mStorageFile, filePath);
		
		// Overwrites the target. The input stream is left open for its owner to close. The
		// result is the total number of bytes copied.
		try (FileOutputStream output = new FileOutputStream(file)) {
	
			byte[] buffer = new byte[FILE_BUFFER_SIZE];
			
			int readed;
			
			// Copies in FILE_BUFFER_SIZE chunks of 102400 bytes until read reports end of stream.
			while ( (readed = data.read(buffer)) != -1) {
				output.write(buffer, 0, readed);
				written += readed;
			}
		} catch (IOException e) {
	    	Log.w(LOGTAG, "Error when trying to write into file: " + e.toString());

	    	written = -1;
	    }
	    
	    return written; 
	}
	
	/**
	 * Write given data stream into file.
	 * 
	 * @param path Absolute path where file will be created. 
	 * @param data Stream with data.
	 * @return Return number of written bytes or -1 if error occur.
	 */
	public static long writeFileStreamAbs(String path, InputStream data) {
		
		long written = 0;
		File file = new File(path);
		
		try (FileOutputStream output = new FileOutputStream(file)) {
	
			byte[] buffer = new byte[FILE_BUFFER_SIZE];
			
			int readed;
			
			while ( (readed = data.read(buffer)) != -1) {
				output.write(buffer, 0, readed);
				written += readed;
			}
		} catch (IOException e) {
	    	Log.w(LOGTAG, "Error when trying to write into file: " + e.toString());

	    	written = -1;
	    }
	    
	    return written; 
	}
	
	/**
	 * Write given data into file.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @param data Data to write.
	 * @return True if the data has been written, otherwise false.
	 */
	public boolean writeFile(String filePath, byte[] data) {
		
		File file = new File(mStorageFile, filePath);
		
		try (FileOutputStream output = new FileOutputStream(file)) {
			
			output.write(data);
		} catch (IOException e) {
	    	Log.w(LOGTAG, "Error when trying to write into file: " + e.toString());
	    	
	    	return false;
	    }
	    
	    return true; 
	}

	/**
	 * Write given stream into file.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @param directoryPath Path to directory where the file should be created. 
	 * @param data
	 * @return Return number of written bytes or -1 if error occur. 
	 */
	public long writeFileStream(String filePath, String directoryPath, InputStream data) {
		return writeFileStream(filePath, directoryPath, data, null);
	}
	
    /**
	 * Write given stream into file.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @param directoryPath Path to directory where the file should be created. 
	 * @param data Input stream data
	 * @param listener
	 * @return Return number of written bytes or -1 if error occur. 
	 */
	public long writeFileStream(String filePath, String directoryPath, InputStream data, WriteFileListener listener) {
		
		long written = 0;
		// createDirectory returns null if directoryPath is a regular file. File(null, child) then
		// resolves filePath on its own, outside the storage.
		File directory = createDirectory(directoryPath);
		File file = new File(directory, filePath);
		
		try (OutputStream output = new FileOutputStream(file)) {
	
			byte[] buffer = new byte[FILE_BUFFER_SIZE];
			
			int readed;
			
			while ( (readed = data.read(buffer)) != -1) {
				output.write(buffer, 0, readed);
				written += readed;
				
				if(listener != null) {
					// Called after every chunk with the cumulative count on the writing thread.
					// For a 250 KiB stream the counts are 102400, 204800 and 256000.
					listener.onFileDataWritten(file.getAbsolutePath(), written);
				}
			}
		} catch (IOException e) {
	    	Log.w(LOGTAG, "Error when trying to write into file: " + e.toString());

	    	written = -1;
	    }
	    
	    return written; 
	}
	
	/**
	 * Write given data into file.
	 * 
	 * @param filePath Path to file. Specific storage is automatically used as prefix of this path.
	 * @param directoryPath Path to directory where the file should be created. 
	 * @param data
	 * @return True if the data has been written, otherwise false. 
	 */
	public boolean writeFile(String filePath, String directoryPath, byte[] data) {
		
		File directory = createDirectory(directoryPath);
		File file = new File(directory, filePath);
		
		try (FileOutputStream output = new FileOutputStream(file)) {
			
			output.write(data);
		} catch (IOException e) {
	    	Log.w(LOGTAG, "Error when trying to write into file: " + e.toString());
	    	
	    	return false;
	    }
	    
	    return true; 
	}
	
	/**
	 * Delete file located directly in selected storage.
	 * 
	 * @param filePath Path to created file.
	 * @return Return true if file is deleted, otherwise false.
	 */
	public boolean deleteFile(String filePath) {
    	File file = new File(mStorageFile, filePath);
    	
    	return file.delete();
	}
	
	/**
	 * Delete file located in given path, related to storage path.
	 * 
	 * @param filename File name 
	 * @param directory Path,related to storage root
	 * @return True, when file has been deleted, else false
	 */
	public boolean deleteFile(String filename, String directory) {
		// File.delete removes only files and empty directories.
		File dir = new File(getStoragePath(), directory);
		File file = new File(dir, filename);
		return file.delete();
	}
	
	/**
	 * Delete directory by internal implementation. Used as fallback when
	 * commandline deletion leaves something behind.
	 * 
	 * @param targetPath Path of directory to be deleted.
	 */
	private boolean deleteDirectoryImplementation(String targetPath) {
		
    	// Recursive Java deletion, used after the rm command leaves entries behind.
    	boolean result = true;
    	File directory = new File(targetPath);
    	
        if(directory.exists() && !directory.isFile()) {
        	
        	File[] fileList = directory.listFiles();
        	
        	for (File file : fileList) {
        		
        		boolean current = true;
        		
        		if (file.isFile())
        			current = file.delete();
        		else
        			current = deleteDirectoryImplementation(file.getAbsolutePath());
        		
        		// Non-short-circuit & keeps deleting the remaining entries after a failure.
        		result = result & current; 
			}
        	
        	// The directory itself is removed last, because delete succeeds only once it is empty.
        	boolean dirDeleteRes = directory.delete();
        	
        	return result & dirDeleteRes;
        	
        } else return false;
	}
	
	/**
	 * Delete directory by command
	 * 
	 * @param targetPath Target directory path.
	 */
	private boolean deleteDirectoryByCmd(String targetPath) {
		
		StringBuilder builder = new StringBuilder();
		boolean started = false;
    	
    	try {
     		String[] args = {
    			    "rm",
    			    "-R",  
    			    targetPath
    			};
    		
    		// Runs rm as a separate process. Only its error stream is read, and the exit code is
    		// not checked; the process is then reaped and its streams closed.
    		ProcessBuilder cmd = new ProcessBuilder(args);
    		Process process = cmd.start();
    		InputStream instream = process.getErrorStream();
    		
    		byte[] buffer = new byte[1024];
    		
    		// Draining stderr until end of stream waits for the process to close it and keeps it
    		// from blocking on a full pipe.
    		while(instream.read(buffer) != -1){
    			builder.append(new String(buffer));
    		}
    		
    		 instream.close();
    		 process.waitFor();
    		 process.destroy();
    		 started = true;
    	} catch(IOException | InterruptedException ex){
    		ex.printStackTrace();
    	}
		
		// Remove whatever the command left behind
		File targetDir = new File(targetPath);
		// list() returns null once the path is gone or is not a directory. Anything left is
		// removed by the Java fallback.
		if(targetDir.list() != null)
		{
			deleteDirectoryImplementation(targetPath);
		}
		
    	// True means rm was started, not that everything was removed.
    	return started;
	}
	
	/**
	 * Delete directory at given path.
	 * 
	 * @param path Path to directory
	 * @return True when the delete command has been run, else false
	 */
	public boolean deleteDirectory(String path) {
		File targetFile = new File(mStorageFile, path);
		
		String targetPath = targetFile.getAbsolutePath();

        return deleteDirectoryByCmd(targetPath);
	}
	
	/**
	 * Remove all files and directories in given path, without removing this
     * path directory.
     *
	 * @param path Target path. Directory content in this path is removed.
	 * @return True when all is removed, else false
	 */
	public boolean clearDirectory(String path) {
		// Removes the contents but keeps the directory. The result for a subdirectory only says
		// its rm command started.
		File targetDir = new File(mStorageFile, path);
		
    	boolean result = true;
    	
        if(targetDir.exists() && !targetDir.isFile()) {
        	
        	File[] fileList = targetDir.listFiles();
        	
        	for (File file : fileList) {
        		
        		boolean current = true;
        		
        		if (file.isFile()) {
        			current = file.delete();
        		} else {
        			current = deleteDirectoryByCmd(file.getAbsolutePath());
        		}
        		
        		result = result & current; 
			}
        	
        	return result;
        	
        } else return false;
	}
    
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("ApplicationStorage (\n\t")
    	       .append("mode = ").append(mStorageMode)
    	       .append(";\n\t")
    	       .append("path = ").append(getStoragePath())
    	       .append(";\n\t")
    	       .append("readable = ").append(isReadable())
    	       .append("; writable = ").append(isWritable())
    	       .append(";\n\t").append("total space = ").append(ApplicationStorage.sizeToString(getTotalSpace()))
    	       .append(";\n\t").append("free space = ").append(ApplicationStorage.sizeToString(getFreeSpace()))
    	       .append(";\n")
    	       .append(")");

    	return builder.toString();
    }
    
    /**
     * Format user size to string representation. It determine the most 
     * visual correct format for values.
     * 
     * @param size Actual size of some object.
     * @return Return string representation of size in universal unit.
     */
    public static String sizeToString(long size) {
    	String res = null;
    	
    	// Thresholds are 2^30, 2^20 and 2^10 bytes. Example: 1572864 gives "1.50 MB" and 1536
    	// gives "1 kB" because kB is truncated. The decimal separator follows the default locale.
    	if (size >= 1073741824L) {	// another version of size is GB
    		res = String.format(Locale.getDefault(), "%.2f GB", size / (double)1024 / 1024 / 1024);
    	} else if (size >= 1048576L) {	// another version of size is MB
    		res = String.format(Locale.getDefault(), "%.2f MB", size / (double)1024 / 1024);
    	} else if (size >= 1024L) {	// another version of size is kB
    		res = String.format(Locale.getDefault(), "%d kB", (int)(size / (double)1024));
    	} else {
    		res = String.format(Locale.getDefault(), "%d B", (int)size);
    	}
    	
    	return res;
    }
    
    /**
     * Format size to wanted string representation. Can be used 
     * to showing more times some size tied to the same unit.
     * 
     * @param size size to format.
     * @param sizeUnit unit used for format.
     * @return string with formated size.
     */
    public static String sizeToString(long size, SizeUnit sizeUnit) {
    	String res = null;
    	
    	if (sizeUnit == SizeUnit.SU_GB) {
    		res = String.format(Locale.getDefault(),
    			"%.2f", size / (double)1024 / 1024 / 1024);
    	} else if (sizeUnit == SizeUnit.SU_MB) {
    		res = String.format(Locale.getDefault(), 
    				"%.2f", size / (double)1024 / 1024);
    	} else if (sizeUnit == SizeUnit.SU_kB) {
    		res = String.format(Locale.getDefault()
    				, "%.2f",  size / (double)1024);
    	} else {
    		res = String.format(Locale.getDefault(), "%d", (int)size);
    	}
    	
    	return res;
    }
    
    /**
     * Return recomanded size unit for size representation. It is recomanded to switch
     * to the returned unit, because the returned unit will minimalize number of 
     * information losses.
     */
    public static SizeUnit getRecomandedSizeUnitRepresentation(long size) {
    	
    	// Uses the same thresholds as sizeToString(long), so pairing this with sizeToString(long,
    	// SizeUnit) picks the same unit.
    	if (size >= 1073741824L) {
    		return SizeUnit.SU_GB;
    	} else if (size >= 1048576L) {
    		return SizeUnit.SU_MB;
    	} else if (size >= 1024) {
    		return SizeUnit.SU_kB;
    	} else {
    		return SizeUnit.SU_B;
    	}
    }
    
    /**
     * Recursively moves files from path into target, creating target directories as needed. An
     * empty file under deleteEmptyFiles is not moved: a same-named file in the target is deleted
     * and the source stays.
     */
    public boolean moveDirectoryContent(String path, String target, boolean deleteEmptyFiles) {
    	File directory = new File(mStorageFile, path);
		
		if(!directory.exists() || directory.isFile()) {
			Log.w(LOGTAG, String.format(Locale.getDefault(), "Given path isn't direcotry, can't move (%s)", (directory.exists())?directory.getAbsolutePath():"null"));
			return false;
		}
		
		File targetDir = new File(mStorageFile, target);
		targetDir.mkdirs();
		
		boolean res = true;
		
		File[] files = directory.listFiles();
		if(files != null)
		{
			for (File file : files) {
				if(!file.isFile()) {
					res &= moveDirectoryContent(path+"/"+file.getName(), target+"/"+file.getName(), deleteEmptyFiles);
					
					// res is cumulative, so after any earlier failure later source subdirectories
					// are kept as well.
					if(res) {
						file.delete();
					}
				} 
				else {
					File moveTarget = new File(targetDir, file.getName());
					
					if(deleteEmptyFiles && file.length() == 0) {
						moveTarget.delete();
						continue;
					}
					
					// renameTo returns false when the move cannot be done by a rename, for example
					// across filesystems.
					res &= file.renameTo(moveTarget);
				}
			}	
		}
		
		return res;
    }
    
    public boolean moveFile(String src, String target) {
    	File srcFile = new File(mStorageFile, src);
    	
    	if(!srcFile.exists()) return false;
    	
    	return srcFile.renameTo(new File(mStorageFile, target));
    }

    /**
     * Get size of storage file or count directory size. Return 0 if not exist.
     */
    public long getFileSize(String path) {
    	File file = new File(mStorageFile, path);
    	
    	// A missing path reports 0, the same as an empty file.
    	if(!file.exists()) return 0;
    	
    	if(file.isFile()) return file.length();
    	else return computeDirectorySize(file);
    }
    
    private long computeDirectorySize(File directory) {
    	long length = 0;
    	File[] content = directory.listFiles();
    	
    	if(content != null) {
    		for (File file : content) {
				// Sums file lengths recursively. Directory entries themselves add nothing.
				length += (file.isFile())?(file.length()):(computeDirectorySize(file));
			}
    	}
    	
    	return length;
    }

	public void preventFromMediaScan() {
		// A .nomedia file makes the Android media scanner skip this directory, the storage root.
		File nomedia = new File(mStorageFile, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.w(LOGTAG, "Can't create nomedia! " + e);
			}
		}
	}
}
