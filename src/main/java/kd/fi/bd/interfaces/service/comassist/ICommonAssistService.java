/*
 * Gives the common-dimension groups of organizations' books.
 */
package kd.fi.bd.interfaces.service.comassist;

import java.util.List;
import java.util.Set;

import com.google.common.collect.Table;

import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;

public interface ICommonAssistService {

    /** org id, book type id -> the group set for that book; no cell when there is none. */
    Table<Long, Long, CommonAssistGroup> batchGetGroup(Set<Long> orgIds, List<Long> bookTypeIds, GroupOption option);
}
