/*
 * The aging-analysis query with ids, as AgingValidateUtil builds it from a checked API request:
 * organization, book type, period type, account table and account master id, currency ids,
 * assist dimension (flex field -> member ids), dates, the aging ranges or day range, and the rule.
 */
package kd.fi.gl.reciprocal.agingservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain holder with no checks between fields. Each setter stores its argument as given and each
 * getter returns that same reference, so a list, map or date changed after being set or read
 * changes this query too. Unset fields keep Java defaults: ids and day bounds 0, flags false, and
 * the lists, map and dates null.
 */
public class AgingQueryParam {

    private long orgId;

    private long bookTypeId;

    private long periodType;

    private long accountTableId;

    private long accountMasterId;

    /**
     * Null until set. A null list and an empty list stay distinct, since nothing here turns one
     * into the other.
     */
    private List<Long> currencyIds;

    /**
     * Kept as passed, including any empty set a flex field maps to; nothing here merges or removes
     * keys.
     */
    private Map<String, Set<Long>> assgrp;

    private Date bookedDate;

    private Date expireDate;

    /**
     * Set only by setSeg, unlike AgingApiValidateParam, where setting a range list marks the
     * request segmented. Here, setting unDueRange or overDueRange leaves this flag as it was, so a
     * builder has to set it on its own.
     */
    private boolean seg;

    private List<Integer> unDueRange;

    private List<Integer> overDueRange;

    /**
     * No check keeps agingDayFrom at or below agingDayTo, and both stay 0 unless set.
     */
    private int agingDayFrom;

    private int agingDayTo;

    /**
     * Any int is stored; this class gives the rule values no meaning and rejects none.
     */
    private int caculateRule;

    private boolean showByAmount;

    private boolean showAssgrpDetail;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public long getPeriodType() {
        return periodType;
    }

    public void setPeriodType(long periodType) {
        this.periodType = periodType;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public long getAccountMasterId() {
        return accountMasterId;
    }

    public void setAccountMasterId(long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public List<Long> getCurrencyIds() {
        return currencyIds;
    }

    public void setCurrencyIds(List<Long> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public Map<String, Set<Long>> getAssgrp() {
        return assgrp;
    }

    public void setAssgrp(Map<String, Set<Long>> assgrp) {
        this.assgrp = assgrp;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isSeg() {
        return seg;
    }

    /**
     * Changing the flag neither clears nor fills the range lists or the day bounds, so they may
     * disagree with it.
     */
    public void setSeg(boolean seg) {
        this.seg = seg;
    }

    public List<Integer> getUnDueRange() {
        return unDueRange;
    }

    public void setUnDueRange(List<Integer> unDueRange) {
        this.unDueRange = unDueRange;
    }

    public List<Integer> getOverDueRange() {
        return overDueRange;
    }

    public void setOverDueRange(List<Integer> overDueRange) {
        this.overDueRange = overDueRange;
    }

    public int getAgingDayFrom() {
        return agingDayFrom;
    }

    public void setAgingDayFrom(int agingDayFrom) {
        this.agingDayFrom = agingDayFrom;
    }

    public int getAgingDayTo() {
        return agingDayTo;
    }

    public void setAgingDayTo(int agingDayTo) {
        this.agingDayTo = agingDayTo;
    }

    public int getCaculateRule() {
        return caculateRule;
    }

    public void setCaculateRule(int caculateRule) {
        this.caculateRule = caculateRule;
    }

    public boolean isShowByAmount() {
        return showByAmount;
    }

    public void setShowByAmount(boolean showByAmount) {
        this.showByAmount = showByAmount;
    }

    public boolean isShowAssgrpDetail() {
        return showAssgrpDetail;
    }

    public void setShowAssgrpDetail(boolean showAssgrpDetail) {
        this.showAssgrpDetail = showAssgrpDetail;
    }
}
