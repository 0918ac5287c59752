/*
 * Accounting period (bd_period) look-ups.
 */
package kd.fi.bd.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtil {

    /** The period of the period type that holds the date, or null. */
    public static DynamicObject getPeriodByDate(Date date, long periodTypeId) {
        return QueryServiceHelper.queryOne("bd_period", "id,number,periodyear,periodnumber,begindate,enddate",
                new QFilter("periodtype", "=", periodTypeId).and("begindate", "<=", date).and("enddate", ">=", date).toArray());
    }
}
