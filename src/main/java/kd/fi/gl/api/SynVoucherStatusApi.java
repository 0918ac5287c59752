/*
 * Exposes a POST endpoint that passes a map of voucher id to sync status code on to the voucher
 * sync-status service and reports the outcome as an API result. A null or empty map returns the
 * same success message without reaching the service. Any exception from looking up or running the
 * service is logged and turned into a failure result with code "304" and the exception message, so
 * callers get a result rather than a thrown error.
 */
package kd.fi.gl.api;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

/**
 * 同步凭证状态
 */
@ApiController(value = "gl", desc = "同步凭证状态")
public class SynVoucherStatusApi {
    private static final Log log = LogFactory.getLog(SynVoucherStatusApi.class);
    @ApiPostMapping(value = "/voucher/synStatus")
    public CustomApiResult<@ApiResponseBody("同步凭证状态") String> synVoucherStatus(@ApiParam(value = "凭证id对应的同步状态集合", required = true,example = "{2214724989268015104:5}") Map<Long,Integer> vchIdToSynStatusMap) {
        // Null is checked here as well as empty, so an absent body is answered as a successful
        // no-op.
        if(Objects.isNull(vchIdToSynStatusMap) || vchIdToSynStatusMap.isEmpty()) {
            return CustomApiResult.success(ResManager.loadKDString("凭证状态同步成功。", "SynVoucherStatusApi_0", GLApp.instance.webapiModule()));
        }
        try{
            IVoucherSynStatusService service = (IVoucherSynStatusService)GLServiceFactory.getService(IVoucherSynStatusService.class);
            service.synVoucherStatus(vchIdToSynStatusMap);
            return CustomApiResult.success(ResManager.loadKDString("凭证状态同步成功。", "SynVoucherStatusApi_0", GLApp.instance.webapiModule()));
        }catch (Exception e) {
            //failed
            log.error("同步凭证状态失败{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }
}
