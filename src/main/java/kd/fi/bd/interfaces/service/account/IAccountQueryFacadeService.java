/*
 * Queries accounts (bd_accountview) of an account table.
 */
package kd.fi.bd.interfaces.service.account;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IAccountQueryFacadeService {

    /** The accounts of the table created by the orgs, valid in the period and meeting the filters. */
    DataSet query(String fields, Set<Long> orgIds, long accountTableId, long periodId, List<QFilter> filters);
}
