/*
 * The gl_voucher operations of voucher synchronization: delete (with the vouchers' synchronization
 * relations when the deleteSynRelation option is "true"), enable, disable, markerror (saves the
 * error mark already set on the vouchers) and cancelmarkerror.
 */
package kd.fi.gl.opplugin;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.voucher.dao.VoucherSynRelationDAO;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public class VoucherSynOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void execute(String operationKey, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // Every branch except delete and default only changes values in memory, then falls through
        // to the single save after the switch.
        switch (operationKey) {
            case "delete":
                delete(dataEntities, option);
                // This return skips the save below, because the vouchers no longer exist.
                return;
            case "enable":
            case "disable":
                for (DynamicObject voucher : dataEntities) {
                    // The enable flag is stored as the string "1" or "0", not as a boolean.
                    voucher.set("enable", "enable".equals(operationKey) ? "1" : "0");
                }
                break;
            case "cancelmarkerror":
                for (DynamicObject voucher : dataEntities) {
                    // Cancelling clears both the error status and its message before the shared
                    // save.
                    voucher.set("errorstatus", "0");
                    voucher.set("errormsg", "");
                }
                break;
            case "markerror":
                // Nothing is changed here. The vouchers are saved as they arrived, with whatever
                // error mark they already carry.
                break;
            default:
                // Any other operation key throws before the save, so nothing is written.
                throw new UnsupportedOperationException(operationKey);
        }
        SaveServiceHelper.save(dataEntities);
    }

    private static void delete(DynamicObject[] vouchers, OperateOption option) {
        // The primary keys are collected before any deletion, for the final delete.
        Object[] voucherIds = Arrays.stream(vouchers).map(DynamicObject::getPkValue).toArray();
        // The option defaults to "false", and only the exact string "true" also removes the
        // synchronization relations.
        if ("true".equals(option.getVariableValue("deleteSynRelation", "false"))) {
            Set<Long> ids = Arrays.stream(vouchers).map(voucher -> voucher.getLong("id")).collect(Collectors.toSet());
            // The voucher ids are mapped to the ids of their relation records, which are what get
            // deleted.
            Object[] relationIds = new VoucherSynRelationDAO().batchQueryByIds(ids).stream()
                    .map(VoucherSynRelationEntity::getId).toArray();
            // The relations are removed before the vouchers themselves.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("gl_vouchersynrelation"), relationIds);
        }
        // The vouchers are deleted in every case, whether or not relations were removed.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("gl_voucher"), voucherIds);
    }
}
