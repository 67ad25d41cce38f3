/*
 * Builds text trees from strings and the appearances that render them. A Text node holds the items
 * and applies a separator appearance between them, and each TextItem renders one string with its
 * own appearance. The list builders return a single empty item when there is no data, and
 * otherwise a Text composite. The add helpers append to an existing component, so that component
 * must be a Text; a TextItem inherits the throwing add.
 */
package taxi.gps.client.core.util.composition;

import java.util.List;

import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.composition.text.Text;
import taxi.gps.client.core.util.composition.text.TextComponent;
import taxi.gps.client.core.util.composition.text.TextItem;
import taxi.gps.client.core.util.textappearance.BoldTextAppearance;
import taxi.gps.client.core.util.textappearance.DefaultTextAppearance;
import taxi.gps.client.core.util.textappearance.HtmlNewLineTextAppearance;
import taxi.gps.client.core.util.textappearance.StringNewLineTextAppearance;
import taxi.gps.client.core.util.textappearance.TextAppearance;

public class TextComponentUtil {

    /**
     * Shared appearances reused by every newline item added below, instead of a new appearance per
     * call.
     */
    private static final TextAppearance HTML_NEW_LINE = new HtmlNewLineTextAppearance();
    private static final TextAppearance STRING_NEW_LINE = new StringNewLineTextAppearance();

    private TextComponentUtil() {
        throw new AssertionError("Construct is not allowed!");
    }

    /**
     * The separator appearance wraps each non-empty item except the last. For example, with
     * ["a","b"], format gives separatorAppearance.display(itemAppearance.display("a")) followed by
     * itemAppearance.display("b").
     */
    public static TextComponent buildTextComponentByList(List<String> datas,
                                                         TextAppearance itemAppearance,
                                                         TextAppearance separatorAppearance) {
        TextComponent textComponent;
        // an empty list yields a single empty item
        if (CollectionUtil.isEmpty(datas)) {
            textComponent = new TextItem(itemAppearance, "");
        } else {
            // otherwise build a composite with one item per line
            textComponent = new Text(separatorAppearance);
            for (String data : datas) {
                TextComponent itemComp = new TextItem(itemAppearance, data);
                textComponent.add(itemComp);
            }
        }
        return textComponent;
    }

    /**
     * The header is added only when data is non-empty, so an empty list drops the header as well.
     * The header is the first child, so the separator also follows it.
     */
    public static TextComponent buildTextComponentByListWithHeader(String header,
                                                                   List<String> data,
                                                                   TextAppearance headerAppearance,
                                                                   TextAppearance itemAppearance,
                                                                   TextAppearance separatorAppearance) {

        TextComponent textComponent;
        // an empty list yields a single empty item
        if (CollectionUtil.isEmpty(data)) {
            textComponent = new TextItem(itemAppearance, "");
        } else {
            // otherwise build a composite of the header followed by the items
            textComponent = new Text(separatorAppearance);

            // add header component
            TextComponent headerComp = new TextItem(headerAppearance, header);
            textComponent.add(headerComp);

            // add one item per entry
            for (String d : data) {
                TextComponent itemComp = new TextItem(itemAppearance, d);
                textComponent.add(itemComp);
            }
        }
        return textComponent;
    }

    /**
     * The item's text is empty, so its whole output is whatever HTML_NEW_LINE.display("") returns.
     */
    public static void addHtmlNewLine(TextComponent component) {
        component.add(new TextItem(HTML_NEW_LINE, ""));
    }

    public static void addStringNewLine(TextComponent component) {
        component.add(new TextItem(STRING_NEW_LINE, ""));
    }

    /**
     * A new appearance is created on each call, unlike the shared newline appearances.
     */
    public static void addDefaultTextToComponent(TextComponent component, String text) {
        component.add(new TextItem(new DefaultTextAppearance(), text));
    }

    public static void addBoldTextComponent(TextComponent component, String text) {
        component.add(new TextItem(new BoldTextAppearance(), text));
    }
}
