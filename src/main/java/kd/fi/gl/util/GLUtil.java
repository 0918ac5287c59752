/*
 * General-ledger helpers: error text, and the order of accounting periods (bd_period) within their
 * period type by year and period number.
 */
package kd.fi.gl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

public class GLUtil {

    /**
     * Shared by both period queries, so order() finds periodyear and periodnumber and the
     * neighbour search can compare ids on every row.
     */
    private static final String PERIOD_FIELDS = "id,number,periodtype,periodyear,periodnumber,begindate,enddate";

    /**
     * Returns the whole stack trace as text, as printStackTrace would print it, causes included.
     */
    public static String printError(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** Whether the period lies before the current period of the organization's book: it is closed. */
    public static boolean isClosePeriod(long orgId, long bookTypeId, long periodId) {
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        DynamicObject period = getPeriod(periodId);
        DynamicObject curPeriod = book == null ? null : getPeriod(book.getCurPeriodId());
        // False when the book or either period is missing, and false for the current period itself
        // because the comparison is strict. With a current order of 2024003, period 2 (2024002) is
        // closed and period 3 is not.
        return period != null && curPeriod != null && order(period) < order(curPeriod);
    }

    public static DynamicObject getPreviousPeriod(Object periodId) {
        return getNeighbourPeriod(periodId, -1);
    }

    public static DynamicObject getNextPeriod(Object periodId) {
        return getNeighbourPeriod(periodId, 1);
    }

    private static DynamicObject getNeighbourPeriod(Object periodId, int step) {
        DynamicObject period = getPeriod(periodId);
        if (period == null) {
            return null;
        }
        List<DynamicObject> periods = QueryServiceHelper.query("bd_period", PERIOD_FIELDS,
                new QFilter("periodtype", "=", period.getLong("periodtype")).toArray());
        // Sorting by order() puts the periods of the type in year and period-number order,
        // whatever order the query returned.
        periods.sort(Comparator.comparingLong(GLUtil::order));
        int index = periods.indexOf(periods.stream().filter(p -> p.getLong("id") == period.getLong("id")).findFirst().orElse(null)) + step;
        // At the first period a step of -1 gives index -1, and at the last period a step of 1
        // gives the list size, so both ends return null.
        return index >= 0 && index < periods.size() ? periods.get(index) : null;
    }

    private static DynamicObject getPeriod(Object periodId) {
        return QueryServiceHelper.queryOne("bd_period", PERIOD_FIELDS, new QFilter("id", "=", periodId).toArray());
    }

    private static long order(DynamicObject period) {
        // Year times 1000 plus period number, e.g. year 2024 period 12 gives 2024012. A later year
        // sorts after every period of an earlier one while period numbers stay below 1000.
        return period.getLong("periodyear") * 1000 + period.getLong("periodnumber");
    }
}
