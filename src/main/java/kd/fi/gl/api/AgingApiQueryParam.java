/*
 * Request of the aging-analysis open API: organization, book type, account and currency numbers,
 * assist dimensions (type number -> member numbers), booked and expiry dates, the aging day range
 * and the aging rule. AgingValidateUtil turns it into ids.
 */
package kd.fi.gl.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AgingApiQueryParam {

    /**
     * The organization's number, not its id; it is turned into an id later.
     */
    private String orgNumber;

    private String bookTypeNumber;

    private String accountNumber;

    private String currencyNumber;

    /**
     * Maps an assist-dimension type number to the member numbers selected for that type.
     */
    private Map<String, List<String>> assgrp;

    /**
     * The booked date of the entries to age.
     */
    private Date bookedDate;

    /**
     * The expiry date of the entries to age.
     */
    private Date expireDate;

    /**
     * The lower day bound of the aging range. It is a primitive, so 0 when unset.
     */
    private int agingDayFrom;

    /**
     * The upper day bound of the aging range, also 0 when unset.
     */
    private int agingDayTo;

    /**
     * The aging rule is boxed, so a request that leaves it out gives null here. The int and
     * boolean fields instead fall back to 0 and false.
     */
    private Integer caculateRule;

    /**
     * A flag with no setter call defaults to false.
     */
    private boolean showByAmount;

    /**
     * Also false by default, which is the same as a request that leaves it out.
     */
    private boolean showAssgrpDetail;

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getBookTypeNumber() {
        return bookTypeNumber;
    }

    public void setBookTypeNumber(String bookTypeNumber) {
        this.bookTypeNumber = bookTypeNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    public Map<String, List<String>> getAssgrp() {
        return assgrp;
    }

    public void setAssgrp(Map<String, List<String>> assgrp) {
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

    public Integer getCaculateRule() {
        return caculateRule;
    }

    public void setCaculateRule(Integer caculateRule) {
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
