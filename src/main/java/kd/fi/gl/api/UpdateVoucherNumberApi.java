/*
 * Exposes a POST endpoint that overwrites the billno of existing vouchers with numbers given per
 * voucher id. Vouchers are loaded with only billno, keyed by primary key, given their new number,
 * and saved in one call. If the save returns fewer results than ids were sent, or anything throws,
 * the error is logged and a "304" failure result is returned.
 */
package kd.fi.gl.api;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

@ApiController(value = "gl", desc = "更新凭证号")
public class UpdateVoucherNumberApi {
    private static final Log log = LogFactory.getLog(UpdateVoucherNumberApi.class);

    @ApiPostMapping(value = "/updateVchNumber")
    public CustomApiResult<@ApiResponseBody(value = "更新凭证号", example = "[{id:001,vchNumber:001}]") String> updateVchNumber(@ApiParam(value = "id编码键值对", required = true) Map<Long, String> id2NumMap) {
        if (id2NumMap.isEmpty()) {
            return CustomApiResult.success("id2NumMap is empty");
        }
        try {
            // Only billno is loaded since it is the only field written; the returned map is keyed
            // by primary key, which is used below to look up each new number.
            Map<Object, DynamicObject> voucherDynMap = BusinessDataServiceHelper.loadFromCache("gl_voucher", "billno",
                    new QFilter[]{new QFilter("id", "in", id2NumMap.keySet())});
            voucherDynMap.forEach((pk, voucher) -> voucher.set("billno", id2NumMap.get(pk)));
            Object[] result = SaveServiceHelper.save(voucherDynMap.values().toArray(new DynamicObject[0]));
            // A sent id with no voucher makes the counts differ, e.g. 3 ids with 2 found, and
            // turns the reply into a failure.
            if (Objects.isNull(result) || result.length != id2NumMap.size())
                throw new KDBizException("synVoucherBillNo fail.");

            return CustomApiResult.success(ResManager.loadKDString("更新成功。", "UpdateVoucherNumberApi_0", GLApp.instance.webapiModule()));
        } catch (Exception e) {
            //failed
            log.error("更新凭证号失败{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }
}
