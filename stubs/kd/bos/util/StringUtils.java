/*
 * Stand-in for the platform's other string helpers: the same checks as kd.bos.dataentity.utils.
 */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
