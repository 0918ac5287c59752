/*
 * Sets the synstatus field of each given voucher to its new status and saves the vouchers.
 */
package kd.fi.gl.business.service.voucher;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;

public class VoucherSynStatusServiceImpl implements IVoucherSynStatusService {

    @Override
    public void synVoucherStatus(Map<Long, Integer> vchIdToSynStatusMap) {
        // Only id and synstatus are loaded for the vouchers whose ids are the map keys. A key with
        // no matching voucher is simply not in the array.
        DynamicObject[] vouchers = BusinessDataServiceHelper.load("gl_voucher", "id,synstatus",
                new QFilter[]{new QFilter("id", "in", vchIdToSynStatusMap.keySet())});
        for (DynamicObject voucher : vouchers) {
            // The lookup uses the boxed Long of the loaded id, which matches the map's Long keys.
            // The status value is stored as given.
            voucher.set("synstatus", vchIdToSynStatusMap.get(voucher.getLong("id")));
        }
        // All loaded vouchers are saved together in a single call.
        SaveServiceHelper.save(vouchers);
    }
}
