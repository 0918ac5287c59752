/*
 * Account queries over bd_accountview: an account is valid in a period when its startdate..enddate
 * overlaps the period's begindate..enddate.
 */
package kd.fi.bd.business.service.account;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

public class AccountQueryFacadeServiceImpl implements IAccountQueryFacadeService {

    @Override
    public DataSet query(String fields, Set<Long> orgIds, long accountTableId, long periodId, List<QFilter> filters) {
        // The period must exist, since its dates are read below without a null check; only
        // begindate and enddate are fetched.
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "begindate,enddate", new QFilter("id", "=", periodId).toArray());
        // The caller's filters are copied, so adding the account condition leaves the given list
        // unchanged.
        List<QFilter> allFilters = new ArrayList<>(filters);
        // This is an overlap test, not containment: the account must start on or before the
        // period's end and end on or after its start. For a period of 1 to 31 March, an account
        // valid from 15 March to 31 December matches, but one ending 28 February does not.
        allFilters.add(new QFilter("accounttable", "=", accountTableId).and("createorg", "in", orgIds)
                .and("startdate", "<=", period.getDate("enddate")).and("enddate", ">=", period.getDate("begindate")));
        // The class name is the algo key of the query, and no order-by is given.
        return QueryServiceHelper.queryDataSet(getClass().getName(), "bd_accountview", fields, allFilters.toArray(new QFilter[0]), null);
    }
}
