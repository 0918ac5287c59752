/*
 * Stand-in for the platform's transaction handle: a scope with nothing to commit or roll back (see TX).
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
