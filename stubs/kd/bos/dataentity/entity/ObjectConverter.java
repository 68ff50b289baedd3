// Stand-in for the form platform's value converter.
package kd.bos.dataentity.entity;

public class ObjectConverter {

    /** The value as a Long or a String; null stays null. */
    public static Object convert(Object value, Class<?> type, boolean nullable) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        throw new IllegalArgumentException("cannot convert to " + type.getName());
    }
}
