/*
 * The kinds of work that lock an account book.
 */
package kd.fi.gl.lock;

public enum LockKey {
    ClosePeriod
}
