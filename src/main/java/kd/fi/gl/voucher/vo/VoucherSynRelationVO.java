/*
 * The synchronization relation of a voucher as the relation query answers it per voucher id.
 */
package kd.fi.gl.voucher.vo;

public class VoucherSynRelationVO {

    private final long id;

    private final long voucherId;

    private final long srcVoucherId;

    public VoucherSynRelationVO(VoucherSynRelationEntity entity) {
        this.id = entity.getId();
        this.voucherId = entity.getVoucherId();
        this.srcVoucherId = entity.getSrcVoucherId();
    }

    public long getId() {
        return id;
    }

    public long getVoucherId() {
        return voucherId;
    }

    public long getSrcVoucherId() {
        return srcVoucherId;
    }
}
