/*
 * Exposes a POST endpoint that marks vouchers as rejected in review, taking a map of voucher id to
 * rejection message. Vouchers are loaded with their error and bill status fields, given error
 * status "1" and their message, and the changed objects, not just their ids, are passed to the
 * "markerror" operation. A failed operation or any exception is logged and returned as a "304"
 * failure with the message.
 */
package kd.fi.gl.api;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

@ApiController(value = "gl", desc = "同步审核驳回")
public class VoucherSynMarkErrorApi {
    private static final Log log = LogFactory.getLog(VoucherSynMarkErrorApi.class);

    @ApiPostMapping(value = "/voucher/markError")
    public CustomApiResult<@ApiResponseBody(value = "同步审核驳回", example = "[{id:001,vchNumber:001}]") String> updateMarkError(@ApiParam(value = "凭证id", required = true) Map<Long, String> markErrorMap) {
        if (markErrorMap.isEmpty()) {
            return CustomApiResult.success("markErrorMap is empty");
        }
        try {
            // billstatus is loaded alongside the two fields written here but is not changed in
            // this method.
            Map<Object, DynamicObject> voucherDynMap = BusinessDataServiceHelper.loadFromCache("gl_voucher", "errorstatus, errormsg, billstatus",
                    new QFilter[]{new QFilter("id", "in", markErrorMap.keySet())});
            // The map key is the loaded primary key, which is used to fetch the message for that
            // voucher; ids with no voucher are absent and get no update.
            voucherDynMap.forEach((id, voucherDyn) -> {
                voucherDyn.set("errorstatus", "1");
                voucherDyn.set("errormsg", markErrorMap.get(id));
            });
            // 驳回凭证
            OperationResult result = OperationServiceHelper.executeOperate("markerror", "gl_voucher", voucherDynMap.values().toArray(new DynamicObject[0]), OperateOption.create());
            if (!result.isSuccess())
                throw new KDBizException("synVoucherMarkError fail：" + BDUtil.buildOperationResultFailedMsg(result, false));
            return CustomApiResult.success(ResManager.loadKDString("更新成功。", "VoucherSynMarkErrorApi_0", GLApp.instance.webapiModule()));
        } catch (Exception e) {
            //failed
            log.error("审核驳回失败{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }
}
