package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import taxi.gps.client.core.R;

/**
 * Custom actionbar for taxi application.
 * Has two fields: title and custom action item.
 */
public class TaxiActionbar extends RelativeLayout {

    /** View for title. */
    private RobotoTextView mTitleView;

    /** Layout with action buttons. */
    private LinearLayout mButtonLayout; // @see actionbar.xml


    /**
     * Creates TaxiActionbar with empty title text.
     *
     * @param context a context.
     */
    public TaxiActionbar(Context context) {
        this(context, null);
    }

    /**
     * Creates TaxiActionbar, taking the title from the attributes if set.
     * @param context a context.
     * @param attrs set of attributes.
     */
    public TaxiActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before extractAttr, since setTitle writes to mTitleView, which init assigns.
        init();
        extractAttr(attrs);
    }

    /**
     * defStyle is ignored; only the attributes are used.
     */
    public TaxiActionbar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /** Set title text. */
    public final void setTitle(String title) {
        mTitleView.setText(title);
    }

    /** Set action to customize layout. */
    public final void setAction(Action action) {
        if (action == null) {
            // A null action hides the whole button row.
            mButtonLayout.setVisibility(GONE);
        } else {
            mButtonLayout.setVisibility(VISIBLE);
            // Each call replaces the button text and listener. The last action set wins.
            RobotoButton btn = (RobotoButton) findViewById(R.id.actionbar__action_btn);
            btn.setText(action.getText());
            btn.setOnClickListener(action.getClickListener());
        }
    }

    /** Initialize internal state. */
    private void init() {
        // Passing this as root attaches the inflated children directly, so the findViewById calls
        // below find them.
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.actionbar, this); // At this point laying is ready!
        mTitleView = (RobotoTextView) findViewById(R.id.actionbar__title);
        mButtonLayout = (LinearLayout) findViewById(R.id.actionbar__button_layout);
    }

    private void extractAttr(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Compound);
            Resources res = getResources();
            try {
                // -9 marks "no resource". Only a string resource reference sets the title; a
                // literal string in XML is ignored.
                int rId = array.getResourceId(R.styleable.Compound_text, -9);
                if (rId != -9) {
                    setTitle(res.getString(rId));
                }
            } finally {
                array.recycle();
            }
        }
    }

    /*===========================================================
    => Classes and interfaces
    ===========================================================*/

    /** Setup custom action. */
    public static class Action {

        private final String             text;
        private final OnClickListener clickListener;

        public Action(String text, OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
        }

        /*=============== Getters ===============*/

        public String getText() {
            return text;
        }

        public OnClickListener getClickListener() {
            return clickListener;
        }

    }

}
