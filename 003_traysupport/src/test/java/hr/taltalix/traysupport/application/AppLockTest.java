/*
 * Checks that one process cannot take the same lock key twice.
 */
package hr.taltalix.traysupport.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppLockTest {

    @Test
    public void secondLockOnTheSameKeyIsRefused() {
        // A fresh key per run, since a taken lock stays held.
        String key = "AppLockTest" + System.nanoTime();
        assertTrue(AppLock.setLock(key));
        // In the same process tryLock throws OverlappingFileLockException, which setLock turns
        // into false.
        assertFalse(AppLock.setLock(key));
    }
}
