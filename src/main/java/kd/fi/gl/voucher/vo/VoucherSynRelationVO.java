/*
 * The synchronization relation of a voucher as the relation query answers it per voucher id.
 */
package kd.fi.gl.voucher.vo;

public class VoucherSynRelationVO extends VoucherSynRelationEntity {

    public VoucherSynRelationVO(VoucherSynRelationEntity entity) {
        super(entity.getId(), entity.getVoucherId(), entity.getSrcVoucherId());
    }
}
