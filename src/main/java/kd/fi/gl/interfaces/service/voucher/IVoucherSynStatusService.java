/*
 * Writes the synchronization status of vouchers.
 */
package kd.fi.gl.interfaces.service.voucher;

import java.util.Map;

public interface IVoucherSynStatusService {

    void synVoucherStatus(Map<Long, Integer> vchIdToSynStatusMap);
}
