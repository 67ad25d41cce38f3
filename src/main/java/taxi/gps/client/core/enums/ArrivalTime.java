/*
 * Arrival-time choices in minutes, each carrying its minute count as text, read through getVal.
 */
package taxi.gps.client.core.enums;

public enum ArrivalTime {
    MIN_3("3"),
    MIN_5("5"),
    MIN_7("7"),
    MIN_9("9"),
    MIN_12("12"),
    MIN_15("15");
    
    final String val;

    ArrivalTime(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

}
