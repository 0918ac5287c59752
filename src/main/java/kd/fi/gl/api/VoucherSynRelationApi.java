/*
 * Serves a POST API that returns the synchronization relations of a set of vouchers. The ids go to
 * a shared DAO, and the relations it returns, keyed by voucher id, are serialized to a JSON string
 * inside a CustomApiResult. An empty id set returns straight away without touching the DAO. Any
 * exception is logged and turned into a failure result instead of being propagated.
 */
package kd.fi.gl.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.voucher.dao.IVoucherSynRelationDAO;
import kd.fi.gl.voucher.dao.VoucherSynRelationDAO;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;
import kd.fi.gl.voucher.vo.VoucherSynRelationVO;

/**
 * 查询凭证同步关系
 */
@ApiController(value = "gl", desc = "查询凭证同步关系")
public class VoucherSynRelationApi {

    private static final Log log = LogFactory.getLog(VoucherSynRelationApi.class);
    /**
     * One stateless DAO instance is shared by all calls to this endpoint.
     */
    private static final IVoucherSynRelationDAO VOUCHER_SYN_RELATION_DAO = new VoucherSynRelationDAO();

    /**
     * 查询凭证同步关系
     *
     * @param voucherIds 凭证id集合
     */
    @ApiPostMapping("/getVoucherRelation")
    public CustomApiResult<@ApiResponseBody("查询凭证同步关系")
    String> getVoucherRelation(@ApiParam(value = "凭证id集合", required = true, example = "[2214724989268015104]") Set<Long> voucherIds) {
        Map<Long, VoucherSynRelationVO> result = new HashMap<>(8);
        // An empty id set returns the serialized empty map, so no query is issued for it.
        if (CollectionUtils.isEmpty(voucherIds)) {
            return CustomApiResult.success(JSON.toJSONString(result));
        }

        try {
            List<VoucherSynRelationEntity> voucherSynRelationEntityList = VOUCHER_SYN_RELATION_DAO.batchQueryByIds(voucherIds);
            // The response body maps each voucher id to its relation, so ids with no relation
            // simply do not appear in it.
            for (VoucherSynRelationEntity entity : voucherSynRelationEntityList) {
                result.put(entity.getVoucherId(), new VoucherSynRelationVO(entity));
            }
            return CustomApiResult.success(JSON.toJSONString(result));
        } catch (Exception e) {
            // The error is logged together with GLUtil's rendering of the exception, and the
            // caller receives failure code 304 carrying only the exception message.
            log.error("查询凭证关系失败{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }

}
