/*
 * Queries the gl_vouchersynrelation rows whose voucher is among the given ids.
 */
package kd.fi.gl.voucher.dao;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.voucher.vo.VoucherSynRelationEntity;

public class VoucherSynRelationDAO implements IVoucherSynRelationDAO {

    @Override
    public List<VoucherSynRelationEntity> batchQueryByIds(Set<Long> voucherIds) {
        // Maps each gl_vouchersynrelation row whose voucherid is in the set to one entity of row
        // id, voucher id and source voucher id. A voucher with several relation rows therefore
        // yields several entities, and one with none yields none.
        return QueryServiceHelper.query("gl_vouchersynrelation", "id,voucherid,srcvoucherid",
                        new QFilter("voucherid", "in", voucherIds).toArray()).stream()
                .map(row -> new VoucherSynRelationEntity(row.getLong("id"), row.getLong("voucherid"), row.getLong("srcvoucherid")))
                .collect(Collectors.toList());
    }
}
