/*
 * Stand-in for the platform's data-set row: the fields of one queried row.
 */
package kd.bos.algo;

public interface Row {

    String getString(String name);

    long getLong(String name);
}
