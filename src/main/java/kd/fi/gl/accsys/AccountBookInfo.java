/*
 * The accounting-system view of one account book (gl_accountbook row): its organization, book
 * type, period type, account table, current period and whether its organization is a business unit.
 */
package kd.fi.gl.accsys;

import kd.bos.dataentity.entity.DynamicObject;

public class AccountBookInfo {

    private final long orgId;

    private final long bookTypeId;

    private final long periodTypeId;

    private final long accountTableId;

    private final long curPeriodId;

    private final boolean isbizunit;

    public AccountBookInfo(DynamicObject book) {
        this.orgId = book.getLong("org");
        this.bookTypeId = book.getLong("booktype");
        this.periodTypeId = book.getLong("periodtype");
        this.accountTableId = book.getLong("accounttable");
        this.curPeriodId = book.getLong("curperiod");
        this.isbizunit = book.getBoolean("isbizunit");
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public long getCurPeriodId() {
        return curPeriodId;
    }

    public boolean isIsbizunit() {
        return isbizunit;
    }
}
