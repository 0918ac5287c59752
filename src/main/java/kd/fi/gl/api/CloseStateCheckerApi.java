/*
 * Exposes an open API POST endpoint that reports whether an organization's account book of a given
 * type has closed a given accounting period. Each input code is resolved to an id in turn:
 * organization, then book type, then the book through the accounting system, then the period
 * within that book's period type. The first one not found ends the call with a "304" failure whose
 * localized message names the unmatched code. Only when all four resolve is the closed flag
 * returned as a success.
 */
package kd.fi.gl.api;

import java.util.Objects;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.MulTenantUtil;

@ApiController(value = "gl",desc = "检查跨租户是否已结账")
public class CloseStateCheckerApi {



    /**
     * Used only for info-level records of each lookup miss, written just before the matching
     * failure result is returned.
     */
    private static final Log log = LogFactory.getLog(CloseStateCheckerApi.class);

    @ApiPostMapping("/checkCloseState")
    public CustomApiResult<@ApiResponseBody(value = "跨租户是否已结账", example = "[{orgNumber:001,bookTypeNumber:001,curPeriodNumber:201201]") Boolean> checkCloseState(@ApiParam(value = "组织编码", example = "001", required = true) String orgNumber, @ApiParam(value = "账簿类型编码", example = "10001", required = true) String bookTypeNumber, @ApiParam(value = "期间编码", example = "gl", required = true) String curPeriodNumber) {
        // Only the id of one organization with this number is read; a null result means no match
        // and leads to the first failure branch.
        DynamicObject orgDyn = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", orgNumber)});
        if (Objects.isNull(orgDyn)) {
            log.info("找不到对应的组织,编码：{}", orgNumber);
            return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的组织。", "CloseStateCheckerApi_0", GLApp.instance.webapiModule()), orgNumber));
        } else {
            DynamicObject bookTypeDyn = QueryServiceHelper.queryOne("bd_accountbookstype", "id", new QFilter[]{new QFilter("number", "=", bookTypeNumber)});
            if (Objects.isNull(bookTypeDyn)) {
                log.info("找不到对应的账簿类型，编码：{}", bookTypeNumber);
                return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的账簿类型。", "CloseStateCheckerApi_1", GLApp.instance.webapiModule()), bookTypeNumber));
            } else {
                // The book is looked up from both resolved ids; a null result is handled in the
                // last else branch, which reports the owning tenant.
                AccountBookInfo accountBook = AccSysUtil.getBookFromAccSys(orgDyn.getLong("id"), bookTypeDyn.getLong("id"));
                if (accountBook != null) {
                    long typeId = accountBook.getPeriodTypeId();
                    // The period number is matched only within the book's period type, so a code
                    // such as "201201" that exists under another period type is not found here.
                    DynamicObject periodDyn = QueryServiceHelper.queryOne("bd_period", "id,number", new QFilter[]{new QFilter("periodtype", "=", typeId), new QFilter("number", "=", curPeriodNumber)});
                    if (periodDyn == null) {
                        log.info("找不到对应的期间，编码：{}", curPeriodNumber);
                        return CustomApiResult.fail("304", String.format(ResManager.loadKDString("找不到编码为%1$s的会计期间。", "CloseStateCheckerApi_2", GLApp.instance.webapiModule()), curPeriodNumber));
                    } else {
                        // The closed state is checked by the three resolved ids, not by the codes
                        // the caller sent.
                        boolean closeState = GLUtil.isClosePeriod(orgDyn.getLong("id"), bookTypeDyn.getLong("id"), periodDyn.getLong("id"));
                        return CustomApiResult.success(closeState);
                    }
                } else {
                    log.info("找不到对应的账簿，组织编码：{}，账簿类型：{}", orgNumber, bookTypeNumber);
                    // Report the tenant owning the organization so the caller knows where to sync the book
                    CtsyTenant ctsyTenant = MulTenantUtil.getCtsyTenant(orgDyn.getLong("id"));
                    // The tenant name is looked up from the tenant id and the account id as a
                    // string, then shown in the message beside the organization and book type
                    // codes.
                    String tenantName = MulTenantUtil.getTenantName(ctsyTenant.getTenantId(), String.valueOf(ctsyTenant.getAccountId()));
                    return CustomApiResult.fail("304", String.format(ResManager.loadKDString("未找到租户（名称：%1$s）下对应组织“%2$s”、账簿类型“%3$s”的账簿，请先同步会计账簿后重试。", "CloseStateCheckerApi_3", GLApp.instance.webapiModule()), tenantName, orgNumber, bookTypeNumber));
                }
            }
        }
    }
}
