/*
 * The closeperiod and anticloseperiod operations of gl_autocloseperiod (the account books).
 * closeperiod moves a book's current period on to the next period of its period type and reports
 * that period under the option variable "openedperiod". anticloseperiod finds the book of the
 * given organization and book type and moves it back to the earliest period of the option
 * variable "mul_select_period" (or to the object's curperiod without it); that period must lie
 * before the book's current period.
 */
package kd.fi.gl.opplugin;

import java.util.Collections;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

public class ClosePeriodOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void execute(String operationKey, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        for (DynamicObject dataEntity : dataEntities) {
            if ("closeperiod".equals(operationKey)) {
                closePeriod(dataEntity, option, result);
            } else {
                antiClosePeriod(dataEntity, option, result);
            }
        }
    }

    private void closePeriod(DynamicObject book, OperateOption option, OperationResult result) {
        DynamicObject nextPeriod = GLUtil.getNextPeriod(book.getLong("curperiod"));
        if (nextPeriod == null) {
            addErrorMessage(result, book, ResManager.loadKDString("当前期间没有下一会计期间，请先维护会计期间。", "ClosePeriodOpPlugin_0", GLApp.instance.webapiModule()));
            return;
        }
        book.set("curperiod", nextPeriod.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{book});
        option.setVariableValue("openedperiod", String.valueOf(nextPeriod.getLong("id")));
    }

    private void antiClosePeriod(DynamicObject request, OperateOption option, OperationResult result) {
        long orgId = request.getLong("org");
        long bookTypeId = request.getLong("booktype");
        DynamicObject book = AccSysUtil.loadSingleBook(orgId, bookTypeId, "id");
        if (book == null) {
            addErrorMessage(result, request, ResManager.loadKDString("请维护账簿信息。", "ClosePeriodOpPlugin_1", GLApp.instance.webapiModule()));
            return;
        }
        String selectedPeriods = option.getVariableValue("mul_select_period", null);
        long periodId = selectedPeriods == null ? request.getLong("curperiod") : Collections.min(JSON.parseArray(selectedPeriods, Long.class));
        if (!GLUtil.isClosePeriod(orgId, bookTypeId, periodId)) {
            addErrorMessage(result, request, ResManager.loadKDString("反结账期间须早于账簿当前期间。", "ClosePeriodOpPlugin_2", GLApp.instance.webapiModule()));
            return;
        }
        book = BusinessDataServiceHelper.loadSingle(book.getLong("id"), "gl_autocloseperiod");
        book.set("curperiod", periodId);
        SaveServiceHelper.save(new DynamicObject[]{book});
    }
}
