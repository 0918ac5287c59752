/*
 * Request of the segmented aging-analysis open API: the plain request with undue and overdue
 * aging range lists (day bounds, ascending) instead of one from/to day range.
 */
package kd.fi.gl.api;

import java.util.List;

public class SegAgingApiQueryParam extends AgingApiQueryParam {

    private List<Integer> unDueRange;

    private List<Integer> overDueRange;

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
}
