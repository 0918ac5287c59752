/*
 * Exposes a POST endpoint that deletes vouchers by id through the "delete" operation on
 * gl_voucher. Two option variables are passed: one to skip the tenant validator, and
 * deleteSynRelation, whose effect is left to the operation. On failure the per-voucher error
 * messages are gathered into a map, and the failure result carries that map as JSON in its data so
 * the caller can see which ids failed.
 */
package kd.fi.gl.api;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

/**
 * 同步凭证删除
 */
@ApiController(value = "gl", desc = "同步凭证删除")
public class VoucherSynDeleteApi {
    private static final Log log = LogFactory.getLog(VoucherSynDeleteApi.class);

    @ApiPostMapping(value = "/voucher/delete")
    public CustomApiResult<@ApiResponseBody("删除凭证") String> deleteVoucher(@ApiParam(value = "凭证id集合", required = true, example = "[2214724989268015104]") Collection<Long> voucherIds) {
        if (CollectionUtils.isEmpty(voucherIds)) {
            return CustomApiResult.success(ResManager.loadKDString("删除凭证成功。", "VoucherSynDeleteApi_0", GLApp.instance.webapiModule()));
        }
        // Declared outside the try so the catch block can still read whatever messages were
        // collected before the exception.
        Map<Long, String> errorMsgMap = new HashMap<>();
        try {
            OperateOption operateOption = OperateOption.create();
            //忽略系统内置租户校验
            operateOption.setVariableValue("ignoreNonCurTenantValidator", "true");
            operateOption.setVariableValue("deleteSynRelation", "true");
            OperationResult result = OperationServiceHelper.executeOperate("delete", "gl_voucher", voucherIds.toArray(), operateOption);
            if (!result.isSuccess()) {
                // Each error or validation entry is keyed by its voucher id; a later entry for the
                // same id replaces the earlier message.
                for (IOperateInfo errorInfo : result.getAllErrorOrValidateInfo()) {
                    errorMsgMap.put((Long) errorInfo.getPkValue(), errorInfo.getMessage());
                }
                throw new KDBizException(result.getMessage());
            }
            return CustomApiResult.success(ResManager.loadKDString("删除凭证成功。", "VoucherSynDeleteApi_0", GLApp.instance.webapiModule()));
        } catch (Exception e) {
            //failed
            log.error("删除凭证失败{}", GLUtil.printError(e));
            CustomApiResult<String> apiResult = CustomApiResult.fail("304", e.getMessage());
            // For ids 1 and 2 where only 2 fails, data reads {"2":"<message>"}; exceptions not
            // raised from the operation result leave the map empty and data is {}.
            apiResult.setData(JSON.toJSONString(errorMsgMap));
            return apiResult;
        }
    }
}
