/*
 * Exposes a POST endpoint that runs the "cancelmarkerror" operation on gl_voucher for the given
 * ids. An empty collection returns success at once; otherwise the operation result decides the
 * reply. A failed operation is rethrown with a message built from its error details, and any
 * exception is logged and returned as a "304" failure.
 */
package kd.fi.gl.api;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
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
import kd.fi.bd.util.BDUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

@ApiController(value = "gl", desc = "同步取消审核驳回")
public class VoucherSynCancelMarkErrorApi {
    private static final Log log = LogFactory.getLog(VoucherSynCancelMarkErrorApi.class);
    @ApiPostMapping(value = "/voucher/cancelMarkError")
    public CustomApiResult<@ApiResponseBody("同步取消审核驳回") String> cancelMarkError(@ApiParam(value = "凭证id集合", required = true) Collection<Long> voucherIds) {
        if(voucherIds.isEmpty())
            return CustomApiResult.success("voucherIds is empty");

        try{
            // 取消审核驳回
            OperationResult result = OperationServiceHelper.executeOperate("cancelmarkerror", "gl_voucher", voucherIds.toArray(), OperateOption.create());
            if (!result.isSuccess())
                throw new KDBizException("synCancelMarkError fail：" + BDUtil.buildOperationResultFailedMsg(result, false));
            // The success text is loaded under the mark-error endpoint's resource key.
            return CustomApiResult.success(ResManager.loadKDString("更新成功。", "VoucherSynMarkErrorApi_0", GLApp.instance.webapiModule()));
        }catch (Exception e) {
            //failed
            log.error("取消审核驳回失败{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }
}
