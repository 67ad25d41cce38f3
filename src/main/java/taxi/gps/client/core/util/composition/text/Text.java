/*
 * Composite text node that keeps its children in insertion order. It renders them by concatenating
 * each child's format, wrapping every non-empty one except the last child in the separator
 * appearance. Nested Text children format recursively through their own format.
 */
package taxi.gps.client.core.util.composition.text;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.composition.iterator.CompositeIterator;
import taxi.gps.client.core.util.textappearance.HyperLinkTextAppearance;
import taxi.gps.client.core.util.textappearance.TextAppearance;

public class Text extends TextComponent {

    /**
     * Duplicates are allowed, and remove deletes only the first equal occurrence.
     */
    final List<TextComponent> mComponents = new ArrayList<TextComponent>();
    /**
     * May be null, in which case children are concatenated with no separator.
     */
    final TextAppearance mSeparatorTextAppearance;

    public Text(TextAppearance spec) {
        mSeparatorTextAppearance = spec;
    }

    @Override
    public void add (TextComponent component) {
        mComponents.add(component);
    }

    @Override
    public void remove(TextComponent component) {
        mComponents.remove(component);
    }

    @Override
    public TextComponent getChild(int i) {
        return mComponents.get(i);
    }

    @Override
    public Iterator<TextComponent> createIterator() {
        // The CompositeIterator walks nested Text children depth-first, each child before its own
        // children.
        return new CompositeIterator<TextComponent>(mComponents.iterator());
    }

    public final boolean isEmpty() {
        return CollectionUtil.isEmpty(mComponents);
    }

    @Override
    public String format() {
        StringBuilder sb = new StringBuilder();
        Iterator<TextComponent> iterator = mComponents.iterator();
        int count = 0;
        int total = mComponents.size();

        while (iterator.hasNext()) {
            count ++;
            TextComponent comp = iterator.next();
            final String format = comp.format();
            if (!TextUtils.isEmpty(format)) {
                if (mSeparatorTextAppearance == null) {
                    sb.append(format);
                } else {
                    // count tracks position among all children, including empty ones. With
                    // children "a", "b" and "", both "a" and "b" get the separator, because the
                    // last position belongs to the empty child.
                    if (count == total) {
                        sb.append(format);
                    } else {
                        sb.append(mSeparatorTextAppearance.display(format));
                    }
                }
            }
        }

        return sb.toString();
    }

    @Override
    public boolean hasContent() {
        // True as soon as any child exists, even if every child formats to an empty string.
        return !CollectionUtil.isEmpty(mComponents);
    }

    public static String buildHyperlinkText(String text) {
        TextAppearance hyperlinkAppearance = new HyperLinkTextAppearance();
        TextItem item = new TextItem(hyperlinkAppearance, text);
        return item.format();
    }
}
