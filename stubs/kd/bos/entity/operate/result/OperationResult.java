/*
 * Stand-in for the platform's operation result: the ids that succeeded and the errors reported;
 * any error makes the operation unsuccessful.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();

    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    private String message;

    public boolean isSuccess() {
        return validateResult.getValidateErrors().isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Reports one error, as a validation error of its own. */
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        validateResult.getValidateErrors().add(new ValidateResult(errorInfo));
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return validateResult.getValidateErrors().stream()
                .flatMap(error -> error.getAllErrorInfo().stream()).collect(Collectors.toList());
    }
}
