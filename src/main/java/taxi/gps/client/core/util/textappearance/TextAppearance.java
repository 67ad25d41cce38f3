/*
 * Contract for decorating text: display returns the marked-up string, and DEFAULT_COUNT_PARTS
 * seeds the implementers' builder capacity.
 */
package taxi.gps.client.core.util.textappearance;

public interface TextAppearance {

    int DEFAULT_COUNT_PARTS = 3;

    String display(String text);

}
