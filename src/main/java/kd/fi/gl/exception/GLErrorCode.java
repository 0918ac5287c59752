/*
 * Error codes of the general ledger; each holds the pattern its GLException message is made from.
 */
package kd.fi.gl.exception;

public enum GLErrorCode {
    common("%s");

    private final String pattern;

    GLErrorCode(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
