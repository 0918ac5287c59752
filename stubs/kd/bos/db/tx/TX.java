/*
 * Stand-in for the platform's transactions. The in-memory store writes each save at once, so a
 * transaction here only marks its scope.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
