/*
 * The outcome of closing one book: whether it reached the target period and the period it reached.
 */
package kd.fi.gl.constant.closeperiod;

public class ClosePeriodResultInfo {

    private final long orgId;

    private final long bookTypeId;

    private final long awaitPeriodId;

    private final String requestId;

    private final ClosePeriodInfo closeInfo;

    /**
     * This is false until setSuccess is called, so an unset result reads as a failure.
     */
    private boolean success;

    /**
     * This stays null until the reached period is set.
     */
    private Long reachPeriodId;

    /**
     * The constructor fixes which book, target period, request and setting the result belongs to.
     * The outcome is filled in afterwards through the setters.
     */
    public ClosePeriodResultInfo(long orgId, long bookTypeId, long awaitPeriodId, String requestId, ClosePeriodInfo closeInfo) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.awaitPeriodId = awaitPeriodId;
        this.requestId = requestId;
        this.closeInfo = closeInfo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setReachPeriodId(Long reachPeriodId) {
        this.reachPeriodId = reachPeriodId;
    }
}
