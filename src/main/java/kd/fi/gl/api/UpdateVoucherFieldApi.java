/*
 * Exposes a POST endpoint that writes caller-chosen field values onto existing vouchers, taking a
 * map of voucher id to a map of field name and new value. The union of all field names plus id
 * decides what is loaded; vouchers are then loaded, changed and saved in batches of up to 1000
 * ids. A batch whose save count differs from its id count throws, and every exception ends as a
 * "304" failure result with its message.
 */
package kd.fi.gl.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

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
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;

@ApiController(value = "gl", desc = "更新凭证字段")
public class UpdateVoucherFieldApi {
    private static final Log log = LogFactory.getLog(UpdateVoucherFieldApi.class);

    @ApiPostMapping(value = "/updateVoucherField")
    public CustomApiResult<@ApiResponseBody(value = "更新凭证字段", example = "[{1000,billno:001]") String> updateVoucherField(@ApiParam(value = "id编码键值对", required = true) Map<Long, Map<String, Object>> id2NumMap) {
        if (id2NumMap.isEmpty()) {
            return CustomApiResult.success("id2NumMap is empty");
        }
        try {
            // 找字段
            Set<String> fields = id2NumMap.values().stream().flatMap(value -> value.keySet().stream()).collect(Collectors.toSet());
            List<String> newFields = new ArrayList<>(fields);
            // id is added so loaded vouchers can be keyed by id below.
            newFields.add("id");
            Set<Long> voucherIds = id2NumMap.keySet();
            BatchProcessUtil.batchProcess(1000, voucherIds, ids -> {
                // 查询凭证
                DynamicObject[] objects = BusinessDataServiceHelper.load("gl_voucher",
                        String.join(",", newFields), new QFilter[]{new QFilter("id", "in", ids)});
                // Ids with no voucher in the database get no entry here, so the null check below
                // skips them.
                Map<Long, DynamicObject> id2Obj = Arrays.stream(objects).collect(Collectors.toMap(x -> x.getLong("id"), x -> x));
                // 设置字段
                for (Map.Entry<Long, Map<String, Object>> entry : id2NumMap.entrySet()) {
                    DynamicObject vch = id2Obj.get(entry.getKey());
                    if(vch != null){
                        Map<String, Object> value = entry.getValue();
                        for(Map.Entry<String, Object> propEntry : value.entrySet()){
                            vch.set(propEntry.getKey(), propEntry.getValue());
                        }
                    }
                }
                // 保存
                Object[] result = SaveServiceHelper.save(objects);
                // E.g. a batch of 1000 ids with 998 found saves 998 objects, the counts differ and
                // the request ends as a failure.
                if (Objects.isNull(result) || result.length != ids.size())
                    throw new KDBizException("updateVoucherField failed.");
                return result;
            });
            return CustomApiResult.success(ResManager.loadKDString("更新成功。", "UpdateVoucherNumberApi_0", GLApp.instance.webapiModule()));
        } catch (Exception e) {
            //failed
            log.error("updateVoucherField failed{}", GLUtil.printError(e));
            return CustomApiResult.fail("304", e.getMessage());
        }
    }
}
