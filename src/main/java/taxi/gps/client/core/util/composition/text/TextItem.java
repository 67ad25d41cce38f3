/*
 * Leaf holding one string and the appearance that renders it. It has no children, so it returns a
 * NullIterator, and its inherited add, remove and getChild throw.
 */
package taxi.gps.client.core.util.composition.text;

import android.text.TextUtils;

import java.util.Iterator;

import taxi.gps.client.core.util.composition.iterator.NullIterator;
import taxi.gps.client.core.util.textappearance.TextAppearance;

public class TextItem extends TextComponent {

    private final String mText;
    private final TextAppearance mTextAppearance;

    public TextItem(TextAppearance spec, String text) {
        mTextAppearance = spec;
        mText = text;
    }

    @Override
    public Iterator<TextComponent> createIterator() {
        return new NullIterator<TextComponent>();
    }

    @Override
    public String format() {
        // A null appearance yields "" even when text is set.
        return mTextAppearance == null ? "" : mTextAppearance.display(mText);
    }

    @Override
    public boolean hasContent() {
        // True for empty text with a non-null appearance, as with the newline items that
        // TextComponentUtil adds.
        return !TextUtils.isEmpty(mText) || mTextAppearance != null;
    }
}
