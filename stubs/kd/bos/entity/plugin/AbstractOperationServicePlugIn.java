/*
 * Stand-in for the platform's operation plug-in: the class that entity-metadata.json names for an
 * entity's operation, run by OperationServiceHelper on the loaded objects. An object with an error
 * added for it is not among the operation's succeeded ids.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

public abstract class AbstractOperationServicePlugIn {

    public abstract void execute(String operationKey, DynamicObject[] dataEntities, OperateOption option, OperationResult result);

    protected void addErrorMessage(OperationResult result, DynamicObject dataEntity, String message) {
        result.addErrorInfo(new OperateErrorInfo(dataEntity.getPkValue(), ErrorLevel.Error, null, message));
    }
}
