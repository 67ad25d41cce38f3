/*
 * Common type for text nodes. format and hasContent throw UnsupportedOperationException unless a
 * subclass overrides them.
 */
package taxi.gps.client.core.util.composition.text;

import taxi.gps.client.core.util.composition.BaseComponent;

public abstract class TextComponent extends BaseComponent<TextComponent> {

    public String format() {
        throw new UnsupportedOperationException();
    }

    public boolean hasContent() {
        throw new UnsupportedOperationException();
    }
}
