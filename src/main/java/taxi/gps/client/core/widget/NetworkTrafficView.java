/*
 * Shows received, sent and total traffic in three text views, each formatted from a string
 * resource through StringUtil. Each setter stores its value, then redraws the total from both
 * stored values.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.StringUtil;

public class NetworkTrafficView extends LinearLayout {
    private TextView mTotalTv;
    private TextView mSentTv;
    private TextView mReceivedTv;

    /**
     * Both start at 0, so before the other setter runs the total equals the one value set, e.g.
     * setReceivedKbs(120) alone shows 120.
     */
    private long receivedKbs;
    private long sentKbs;

    public NetworkTrafficView(Context context) {
        this(context, null);
    }

    public NetworkTrafficView(Context context, AttributeSet attr) {
        super(context, attr);

        init();
    }

    public NetworkTrafficView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr);
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.view_network_traffic, this);
        mReceivedTv = (TextView) findViewById(R.id.network_stat_received);
        mSentTv = (TextView) findViewById(R.id.network_stat_sent);
        mTotalTv = (TextView) findViewById(R.id.network_stat_total);
    }

    public void setReceivedKbs(long received) {
        this.receivedKbs = received;
        mReceivedTv.setText(StringUtil.getFormattedString(getResources().getString(R.string.format_received_kbs), received));
        displayTotalKbs();
    }

    public void setSentKbs(long sent) {
        this.sentKbs = sent;
        mSentTv.setText(StringUtil.getFormattedString(getResources().getString(R.string.format_sent_kbs), sent));
        displayTotalKbs();
    }

    private void displayTotalKbs() {
        // Summed as long from the stored fields, e.g. 120 received and 30 sent give 150.
        mTotalTv.setText(StringUtil.getFormattedString(getResources().getString(R.string.format_total_kbs), receivedKbs + sentKbs));
    }
}
