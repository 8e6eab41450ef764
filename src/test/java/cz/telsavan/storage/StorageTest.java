/*
 * Exercises the storage package under Robolectric against the test application's own directories.
 * AnuStorageManager must list only real writable mounts, put internal storage first and remember a
 * chosen storage. ApplicationStorage is run through one fixed sequence of writes, moves, clears
 * and deletes in every storage mode and in a caller-given folder. AnuFileCache must drop its
 * oldest entry once a size limit is passed.
 */
package cz.telsavan.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Native graphics mode runs real Android bitmap code, so compress yields actual PNG data whose
 * length the cache test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsWritableMountsFromMountTable() throws Exception {
        Set<String> mountPoints = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get("/proc/mounts"))) {
            // Each /proc/mounts line is space-separated with the mount point second, so every
            // storage path the manager offers must be one of these.
            mountPoints.add(line.split(" ")[1]);
        }
        List<AnuStorageManager.StorageInfo> storages = AnuStorageManager.getStorages(context);
        assertFalse(storages.isEmpty());
        Set<String> paths = new HashSet<>();
        for (AnuStorageManager.StorageInfo info : storages) {
            assertTrue(info.path, mountPoints.contains(info.path));
            File root = new File(info.path);
            // A storage counts only as a writable directory reporting more than zero total bytes;
            // paths.add returning false on the next line flags a duplicate.
            assertTrue(info.path, root.isDirectory() && root.canWrite() && info.totalSpace > 0);
            assertTrue(info.path, paths.add(info.path));
        }
        // /proc reports no space, so it is never offered.
        assertFalse(paths.contains("/proc"));
    }

    @Test
    public void listsInternalFirstAndRemembersSelection() {
        List<AnuStorageManager.StorageInfo> dirs = AnuStorageManager.getFilesDirs(context);
        assertEquals(context.getFilesDir().getAbsolutePath(), dirs.get(0).path);
        assertEquals(context.getString(R.string.storage_internal), dirs.get(0).name);
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), dirs.get(1).path);
        // Nothing is selected until setStorageSelected is called, so the lookup gives null here.
        assertNull(AnuStorageManager.findSelectedStorage(context));

        assertTrue(AnuStorageManager.setStorageSelected(context, dirs.get(1)));
        assertEquals(dirs.get(1).path, AnuStorageManager.findSelectedStorage(context).path);
    }

    @Test
    public void doesFileOperationsInEveryMode() throws Exception {
        List<ApplicationStorage> storages = new ArrayList<>();
        for (ApplicationStorage.StorageMode mode : ApplicationStorage.StorageMode.values()) {
            // SM_Own has no fixed directory and is built from a path below. The other modes, in
            // declaration order, must map to files, external files, cache and external cache, and
            // there must be exactly four of them for index 4 to be the own storage.
            if (mode != ApplicationStorage.StorageMode.SM_Own) {
                storages.add(new ApplicationStorage(context, mode));
            }
        }
        String own = new File(context.getFilesDir(), "own").getPath();
        storages.add(new ApplicationStorage(context, own));
        assertEquals(context.getFilesDir().getPath(), storages.get(0).getStoragePath());
        assertEquals(context.getExternalFilesDir(null).getPath(), storages.get(1).getStoragePath());
        assertEquals(context.getCacheDir().getPath(), storages.get(2).getStoragePath());
        assertEquals(context.getExternalCacheDir().getPath(), storages.get(3).getStoragePath());
        assertEquals(own, storages.get(4).getStoragePath());

        for (ApplicationStorage storage : storages) {
            String mode = storage.toString();
            assertTrue(mode, storage.isAvailable() && storage.isWritable());
            assertTrue(mode, storage.writeFile("a.txt", "docs", "hello".getBytes()));
            List<Long> progress = new ArrayList<>();
            assertEquals(mode, 300000, storage.writeFileStream("big.bin", "docs",
                    new ByteArrayInputStream(new byte[300000]), (path, written) -> progress.add(written)));
            // The callback gets running totals after each 102400-byte chunk and once at the end:
            // 102400, 204800, then 300000 after a last part of 95200 bytes.
            assertEquals(mode, "[102400, 204800, 300000]", progress.toString());
            assertTrue(mode, storage.hasFile("docs/a.txt"));
            // The directory size is the sum of its files: 300000 for big.bin plus 5 for "hello" in
            // a.txt.
            assertEquals(mode, 300005, storage.getFileSize("docs"));
            assertArrayEquals(mode, "hello".getBytes(),
                    Files.readAllBytes(storage.getFile("docs/a.txt").toPath()));

            // The destination is relative to the storage root, so a.txt leaves docs and becomes
            // b.txt at the top level.
            assertTrue(mode, storage.moveFile("docs/a.txt", "b.txt"));
            assertFalse(mode, storage.hasFile("docs/a.txt"));
            assertTrue(mode, storage.moveDirectoryContent("docs", "moved", false));
            assertTrue(mode, storage.hasFile("moved/big.bin"));
            // clearDirectory empties the directory but keeps it, so listFiles still returns an
            // array of length zero until deleteDirectory removes it.
            assertTrue(mode, storage.clearDirectory("moved"));
            assertEquals(mode, 0, storage.listFiles("moved").length);
            assertTrue(mode, storage.deleteDirectory("moved"));
            assertFalse(mode, storage.hasDirectory("moved"));
            assertTrue(mode, storage.deleteFile("b.txt"));
            assertNull(mode, storage.getFile("b.txt"));
        }
        // Only the caller-given folder is checked for the .nomedia marker, which lands in its
        // root.
        storages.get(4).preventFromMediaScan();
        assertTrue(new File(own, ".nomedia").isFile());
    }

    @Test
    public void fileCacheEvictsOldestPastMaxSize() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        int size = png.size();
        // The limit is two and a half PNG sizes, so two entries fit and a third does not. With a
        // 100-byte PNG the limit is 250; a and b take 200, and c would make 300, so a must go.
        AnuFileCache cache = new AnuFileCache(new File(context.getCacheDir(), "c").getPath(), size * 5 / 2);
        assertNull(cache.getFile("a"));
        for (String key : new String[] {"a", "b", "c"}) {
            cache.putBitmap(key, bitmap, Bitmap.CompressFormat.PNG, 100);
            // The pauses give each entry a later time than the one before, so a is clearly the
            // oldest when c pushes the total past the limit.
            Thread.sleep(20);
        }
        assertNull(cache.getFile("a"));
        assertNotNull(cache.getFile("b"));
        // The stored file holds exactly the compressed bytes, the same length as the PNG encoded
        // above.
        assertEquals(size, cache.getFile("c").length());
    }
}
