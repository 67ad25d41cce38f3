package taxi.gps.client.core.util;

import android.support.v4.app.FragmentManager;

import taxi.gps.client.core.fragments.dialog.BaseDialog;

/**
 * Holds one dialog until the activity can show it.
 */
public class DialogManager {

    private BaseDialog mPendingDialog;
    private String mPendingTag;

    /**
     * Queues the dialog. It replaces a pending one unless that one has a higher priority.
     */
    public void setPendingDialog(final BaseDialog dialog, final String tag) {
        if (mPendingDialog != null && dialog.isNewDialogMoreImportant(mPendingDialog.getPrioritet())) {
            return;
        }
        mPendingDialog = dialog;
        mPendingTag = tag;
    }

    /**
     * Shows the pending dialog, if any. It stays pending when showing throws
     * IllegalStateException (state already saved).
     */
    public void showDialog(final FragmentManager fm) {
        if (mPendingDialog != null) {
            mPendingDialog.show(fm, mPendingTag);
            clearPendingDialog();
        }
    }

    public void clearPendingDialog() {
        mPendingDialog = null;
        mPendingTag = null;
    }
}
