/*
 * One field of a common-dimension group: its key (such as comassist1) and its property, whose
 * value source names the base-data entity the values come from.
 */
package kd.fi.bd.business.service.comassist;

public class CommonAssistField {

    private final String key;

    private final Property property;

    public CommonAssistField(String key, String valueSource) {
        this.key = key;
        this.property = new Property(valueSource);
    }

    public String getKey() {
        return key;
    }

    public Property getProperty() {
        return property;
    }

    /** The field's property: the entity its values come from. */
    public static class Property {

        private final String valueSource;

        Property(String valueSource) {
            this.valueSource = valueSource;
        }

        public String getValueSource() {
            return valueSource;
        }
    }
}
