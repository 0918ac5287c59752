/*
 * Stand-in for the platform's operation service: loads the objects of the given ids (an id that
 * does not load is an error of that id), runs the plug-in class that the entity metadata names for
 * the operation on them, and reports the ids without an error as succeeded.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pksOrObjects, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        String pluginClass = type.getOperationClass(operationKey);
        if (pluginClass == null) {
            throw new KDBizException(String.format("实体%s没有操作%s。", entityName, operationKey));
        }
        OperationResult result = new OperationResult();
        List<DynamicObject> objects = new ArrayList<>();
        for (Object item : pksOrObjects) {
            DynamicObject object = item instanceof DynamicObject ? (DynamicObject) item : MemoryStore.find(type, item, true);
            if (object == null) {
                result.addErrorInfo(new OperateErrorInfo(item, ErrorLevel.Error, "notexist", String.format("数据%s不存在或已被删除。", item)));
            } else {
                objects.add(object);
            }
        }
        // The plug-in gets one execute call, with no validators and no transaction around it,
        // whereas the platform also runs the operation's validators and the plug-in's event
        // methods within a transaction.
        try {
            ((AbstractOperationServicePlugIn) Class.forName(pluginClass).getDeclaredConstructor().newInstance())
                    .execute(operationKey, objects.toArray(new DynamicObject[0]), option, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<String> failedPks = result.getAllErrorOrValidateInfo().stream()
                .map(info -> String.valueOf(info.getPkValue())).collect(Collectors.toList());
        objects.stream().map(DynamicObject::getPkValue)
                .filter(pk -> !failedPks.contains(String.valueOf(pk))).forEach(result.getSuccessPkIds()::add);
        if (!result.isSuccess()) {
            result.setMessage(result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n")));
        }
        return result;
    }
}
