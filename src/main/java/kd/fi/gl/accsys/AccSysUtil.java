/*
 * Finds account books (gl_accountbook) by organization and book type.
 */
package kd.fi.gl.accsys;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccSysUtil {

    private static final String BOOK_FIELDS = "id,org,booktype,periodtype,accounttable,curperiod,isbizunit";

    /** The organization's book of the book type, or null when it has none. */
    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        List<AccountBookInfo> books = getBookFromAccSys(Collections.singleton(orgId), bookTypeId);
        return books.isEmpty() ? null : books.get(0);
    }

    public static List<AccountBookInfo> getBookFromAccSys(Set<Long> orgIds, long bookTypeId) {
        return QueryServiceHelper.query("gl_accountbook", BOOK_FIELDS,
                new QFilter("org", "in", orgIds).and("booktype", "=", bookTypeId).toArray())
                .stream().map(AccountBookInfo::new).collect(Collectors.toList());
    }

    /** The organization's book of the book type with the given fields, or null when it has none. */
    public static DynamicObject loadSingleBook(long orgId, long bookTypeId, String selectFields) {
        return QueryServiceHelper.queryOne("gl_accountbook", selectFields,
                new QFilter("org", "=", orgId).and("booktype", "=", bookTypeId).toArray());
    }
}
