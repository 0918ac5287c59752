/*
 * The closeinitbalance and anticloseinitbalance operations of gl_endinit (the account books):
 * ending the initial balances sets the book's isendinit, reversing it clears it again. A book
 * already ended cannot be ended again; a book not ended, or one whose periods have been closed
 * since its start period, cannot be reversed.
 */
package kd.fi.gl.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

public class EndInitOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void execute(String operationKey, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        boolean end = "closeinitbalance".equals(operationKey);
        for (DynamicObject book : dataEntities) {
            boolean ended = book.getBoolean("isendinit");
            if (end && ended) {
                addErrorMessage(result, book, ResManager.loadKDString("账簿已结束初始化。", "EndInitOpPlugin_0", GLApp.instance.webapiModule()));
            } else if (!end && !ended) {
                addErrorMessage(result, book, ResManager.loadKDString("账簿未结束初始化。", "EndInitOpPlugin_1", GLApp.instance.webapiModule()));
            } else if (!end && GLUtil.isClosePeriod(book.getLong("org"), book.getLong("booktype"), book.getLong("startperiod"))) {
                addErrorMessage(result, book, ResManager.loadKDString("账簿已结账，请先反结账至启用期间。", "EndInitOpPlugin_2", GLApp.instance.webapiModule()));
            } else {
                book.set("isendinit", end);
                SaveServiceHelper.save(new DynamicObject[]{book});
            }
        }
    }
}
