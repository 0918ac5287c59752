/*
 * Stand-in for the platform's operation error: one message about one object.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {

    private final Object pkValue;

    private final ErrorLevel level;

    private final String errorCode;

    private final String message;

    public OperateErrorInfo(Object pkValue, ErrorLevel level, String errorCode, String message) {
        this.pkValue = pkValue;
        this.level = level;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
