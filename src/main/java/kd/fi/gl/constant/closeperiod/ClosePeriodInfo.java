/*
 * The setting of one period-closing run: the application and its registered form, the target
 * period, the book being closed and the request that runs it.
 */
package kd.fi.gl.constant.closeperiod;

import java.util.List;

public class ClosePeriodInfo {

    /**
     * The application whose permission the closing runs under; ClosePeriodUtils passes it to the
     * permission look-up of gl_autocloseperiod.
     */
    private String bizapp;

    /**
     * The form registered for the closing.
     */
    private String formId;

    /**
     * The name of the field that holds the type on that form.
     */
    private String typeFieldName;

    /**
     * The name of the field that holds the organization on that form.
     */
    private String orgFieldName;

    /**
     * The id of the request that runs the closing.
     */
    private String requestId;

    /**
     * The request context, kept as a string.
     */
    private String requestContextStr;

    /**
     * The target period id, boxed, so null until it is set.
     */
    private Long awaitPeriodId;

    /**
     * The organization ids that take part in the run.
     */
    private List<Long> orgs;

    /**
     * Stored as Object; a reader must cast it to whatever type the writer stored.
     */
    private Object booktype;

    /**
     * Also untyped, like booktype.
     */
    private Object curPeriodId;

    /**
     * Also untyped, like booktype.
     */
    private Object closeitemPK;

    public String getBizapp() {
        return bizapp;
    }

    public void setBizapp(String bizapp) {
        this.bizapp = bizapp;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTypeFieldName() {
        return typeFieldName;
    }

    public void setTypeFieldName(String typeFieldName) {
        this.typeFieldName = typeFieldName;
    }

    public String getOrgFieldName() {
        return orgFieldName;
    }

    public void setOrgFieldName(String orgFieldName) {
        this.orgFieldName = orgFieldName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestContextStr() {
        return requestContextStr;
    }

    public void setRequestContextStr(String requestContextStr) {
        this.requestContextStr = requestContextStr;
    }

    public Long getAwaitPeriodId() {
        return awaitPeriodId;
    }

    public void setAwaitPeriodId(Long awaitPeriodId) {
        this.awaitPeriodId = awaitPeriodId;
    }

    public List<Long> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<Long> orgs) {
        this.orgs = orgs;
    }

    public Object getBooktype() {
        return booktype;
    }

    public void setBooktype(Object booktype) {
        this.booktype = booktype;
    }

    public Object getCurPeriodId() {
        return curPeriodId;
    }

    public void setCurPeriodId(Object curPeriodId) {
        this.curPeriodId = curPeriodId;
    }

    public Object getCloseitemPK() {
        return closeitemPK;
    }

    public void setCloseitemPK(Object closeitemPK) {
        this.closeitemPK = closeitemPK;
    }
}
