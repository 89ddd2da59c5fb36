package hr.taltalix.traysupport.application;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Single-instance lock: a lock on a file named after the key in the temp folder, held until the
 * process ends.
 */
public class AppLock {

    private static final Log LOGGER = LogFactory.getLog(AppLock.class);

    private static final Map<String, FileLock> LOCKS = new HashMap<String, FileLock>();

    private AppLock() {
    }

    /**
     * @return true if this process now holds the lock, false if another holder has it
     */
    public static synchronized boolean setLock(String key) {
        try {
            // The same key maps to the same file, so every process using this key and temp folder
            // competes for one lock.
            File file = new File(System.getProperty("java.io.tmpdir"), key + ".lock");
            FileLock lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
            // tryLock gives null when another process holds the lock.
            if (lock == null) {
                return false;
            }
            // Kept in LOCKS so the lock and its channel stay reachable. Nothing here releases it
            // before the process ends.
            LOCKS.put(key, lock);
            return true;
        } catch (OverlappingFileLockException e) {
            return false;
        } catch (Exception e) {
            LOGGER.error("Can't lock " + key, e);
            return false;
        }
    }
}
