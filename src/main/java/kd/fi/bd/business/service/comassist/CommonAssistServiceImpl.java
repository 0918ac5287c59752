/*
 * Common-dimension groups from bd_comassistgroup rows (number = group id, org, booktype, and
 * entryentity rows of key and valuesource, in field order).
 */
package kd.fi.bd.business.service.comassist;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

public class CommonAssistServiceImpl implements ICommonAssistService {

    /**
     * The option is not read, so every call returns the same groups for the same orgs and book
     * types.
     */
    @Override
    public Table<Long, Long, CommonAssistGroup> batchGetGroup(Set<Long> orgIds, List<Long> bookTypeIds, GroupOption option) {
        // The row key is the org id and the column key is the book type id, so a lookup is
        // table.get(orgId, bookTypeId).
        Table<Long, Long, CommonAssistGroup> table = HashBasedTable.create();
        // The two conditions filter independently, so a row is returned for any listed org paired
        // with any listed book type that has a group.
        for (DynamicObject row : QueryServiceHelper.query("bd_comassistgroup", "number,org,booktype,entryentity",
                new QFilter("org", "in", orgIds).and("booktype", "in", bookTypeIds).toArray())) {
            // The fields keep the order of the entryentity rows, and each field's value source is
            // the entry's valuesource.
            List<CommonAssistField> fields = row.getDynamicObjectCollection("entryentity").stream()
                    .map(entry -> new CommonAssistField(entry.getString("key"), entry.getString("valuesource")))
                    .collect(Collectors.toList());
            // When two rows share an org and a book type, the later row replaces the earlier cell.
            table.put(row.getLong("org"), row.getLong("booktype"), new CommonAssistGroup(row.getString("number"), fields));
        }
        return table;
    }
}
