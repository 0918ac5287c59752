/*
 * A common-dimension group: its id and its fields in order (comassist1, comassist2, ...).
 */
package kd.fi.bd.business.service.comassist;

import java.util.List;

public class CommonAssistGroup {

    private final String id;

    private final List<CommonAssistField> fields;

    public CommonAssistGroup(String id, List<CommonAssistField> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public List<CommonAssistField> getFields() {
        return fields;
    }
}
