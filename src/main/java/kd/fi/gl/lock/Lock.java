/*
 * Book locks: one lock per organization, book type and key, held while the work runs, so that two
 * runs on the same book do not interleave.
 */
package kd.fi.gl.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.exception.GLException;

public class Lock {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /** Runs the work under the book's lock; fails when another run holds it. */
    public static void tryLock(long orgId, long bookTypeId, LockKey key, Runnable work) {
        ReentrantLock lock = LOCKS.computeIfAbsent(key + "_" + orgId + "_" + bookTypeId, name -> new ReentrantLock());
        if (!lock.tryLock()) {
            throw new GLException(GLErrorCode.common, ResManager.loadKDString("账簿正在处理中，请稍后再试。", "Lock_0", "fi-gl-webapi"));
        }
        try {
            work.run();
        } finally {
            lock.unlock();
        }
    }
}
