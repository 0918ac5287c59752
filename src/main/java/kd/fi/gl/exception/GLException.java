/*
 * A general-ledger business error: the code's pattern filled with the given arguments.
 */
package kd.fi.gl.exception;

import kd.bos.exception.KDBizException;

public class GLException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public GLException(GLErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getPattern(), args));
    }
}
