package taxi.gps.client.core.widget;

import android.view.View;
import android.widget.TextView;

import taxi.gps.client.core.util.DeviceUtil;

/**
 * Click handler for view links. Supports several types of click action and redirect to platform specific external actions.
 */
public class ViewLinkActionClickHandler implements View.OnClickListener {

    /** Type of link. */
    public enum Link {
        PHONE,
        WEB
    }

    private final Link mLink;


    /*===========================================================
    => Constructor, init, etc...
    ===========================================================*/



    /**
     * Create click handler with specified {@link taxi.gps.client.core.widget.ViewLinkActionClickHandler.Link} type.
     *
     * @param linkType type of link.
     */
    public ViewLinkActionClickHandler(Link linkType) {
        // A null link type makes every click a no-op.
        mLink = linkType;
    }


    /*===========================================================
    => Methods
    ===========================================================*/



    @Override
    public void onClick(View v) {
        if (mLink != null) {
            // For any non-null link type, a click on a view that is not a TextView throws, even
            // for WEB.
            if (!(v instanceof TextView)) {
                throw new IllegalStateException("Clicked view must be TextView or child!");
            }
            // The displayed text is passed unchanged as the phone number.
            final String text = ((TextView) v).getText().toString();
            switch (mLink) {
                case PHONE:
                    DeviceUtil.phoneCall(v.getContext(), text);
                    break;
                // WEB links do nothing here.
                default: // DO NOTHING
            }
        }
    }

}
