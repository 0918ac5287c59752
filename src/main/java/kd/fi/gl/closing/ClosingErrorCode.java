/*
 * Codes of the messages that closing operations report.
 */
package kd.fi.gl.closing;

public enum ClosingErrorCode {
    UNINITIALIZE_CURRENT_ACCOUNT_WARN("gl.closing.uninitialize_current_account_warn");

    private final String code;

    ClosingErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
