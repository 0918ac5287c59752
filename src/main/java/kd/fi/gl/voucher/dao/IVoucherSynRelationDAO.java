/*
 * Reads the synchronization relations of vouchers (gl_vouchersynrelation).
 */
package kd.fi.gl.voucher.dao;

import java.util.List;
import java.util.Set;

import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public interface IVoucherSynRelationDAO {

    List<VoucherSynRelationEntity> batchQueryByIds(Set<Long> voucherIds);
}
