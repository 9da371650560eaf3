// Stand-in for the WebRTC media engine (absent): one statistics report: id, type, time and named values.
package cn.rongcloud.rtc.core;

public class StatsReport {
    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(type).append('[').append(id).append(']');
        for (Value value : values) builder.append(' ').append(value.name).append('=').append(value.value);
        return builder.toString();
    }
}
