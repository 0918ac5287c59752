/*
 * One synchronization relation of a voucher: the relation row id, the voucher and its source voucher.
 */
package kd.fi.gl.voucher.vo;

public class VoucherSynRelationEntity {

    private final long id;

    private final long voucherId;

    private final long srcVoucherId;

    public VoucherSynRelationEntity(long id, long voucherId, long srcVoucherId) {
        this.id = id;
        this.voucherId = voucherId;
        this.srcVoucherId = srcVoucherId;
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
