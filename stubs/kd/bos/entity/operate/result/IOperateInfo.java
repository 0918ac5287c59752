/*
 * Stand-in for the platform's operation message: the object id, level, code and text.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    Object getPkValue();

    ErrorLevel getLevel();

    String getErrorCode();

    String getMessage();
}
