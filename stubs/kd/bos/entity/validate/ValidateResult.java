/*
 * Stand-in for the platform's validation result: the errors one check found.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo;

    public ValidateResult(OperateErrorInfo errorInfo) {
        this.allErrorInfo = new ArrayList<>(Collections.singletonList(errorInfo));
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
