/*
 * Identity appearance: display returns its argument unchanged, null included.
 */
package taxi.gps.client.core.util.textappearance;

public class DefaultTextAppearance implements TextAppearance {

    @Override
    public String display(String text) {
        return text;
    }

}
