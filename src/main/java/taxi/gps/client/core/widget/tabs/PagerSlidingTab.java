package taxi.gps.client.core.widget.tabs;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tab strip bound to a ViewPager. Tab titles come from the adapter's getPageTitle.
 */
public class PagerSlidingTab extends TabLayout {

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True spreads the tabs evenly over the full width.
     */
    public void setShouldExpand(boolean shouldExpand) {
        setTabMode(shouldExpand ? MODE_FIXED : MODE_SCROLLABLE);
        setTabGravity(shouldExpand ? GRAVITY_FILL : GRAVITY_CENTER);
    }

    public void setViewPager(ViewPager pager) {
        setupWithViewPager(pager);
    }
}
