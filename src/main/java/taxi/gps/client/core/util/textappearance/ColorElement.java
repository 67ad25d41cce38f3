/*
 * Four colors, each carrying a hex string. findByName matches that string, not the constant name,
 * exactly and case-sensitively: "#0055A5" returns BLUE, while "BLUE" or "#0055a5" returns null.
 */
package taxi.gps.client.core.util.textappearance;

public enum ColorElement {

    GREEN("#43a23b"), RED("#CA0000"), BLUE("#0055A5"), BLACK("#000000");

    private String value;
    
    @SuppressWarnings("unused")
    public String getValue() {
        return value;
    }

    private ColorElement(String value) {
        this.value = value;
    }

    public static ColorElement findByName(String name) {
        ColorElement result = null;
        for (ColorElement element : ColorElement.values()) {
            if (element.getValue().equals(name)) {
                return element;
            }
        }

        return result;
    }

}
