/*
 * Stand-in for the platform's i18n resources: returns the given Chinese text, with %1, %2, ...
 * filled in by loadResFormat.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String module, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String resourceId, String module, Object... args) {
        String result = text;
        for (int i = args.length; i >= 1; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
