package taxi.gps.client.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

class TrafficSnapshot {

    private TrafficRecord device = null;

    /**
     * Builds the traffic record for this application's uid, or a default record
     * when the package is not found among the installed applications.
     *
     * @param context used to look up the installed applications
     */
    public TrafficSnapshot(Context context) {

        // Scans every installed application for this package; the first match returns early, so
        // the default record below is built only when no entry matches.
        List<ApplicationInfo> applications = context.getPackageManager().
                getInstalledApplications(0);
        for (ApplicationInfo info : applications) {
            if (context.getPackageName().equals(info.packageName)) {
                L.verbose("TrafficRecord. TrafficRecord by : [%s]", info.packageName);
                device = new TrafficRecord(info.uid, info.packageName);
                return;
            }
        }
        L.verbose("TrafficRecord. default TrafficRecord");
        // Reached only when no installed application carries this package name.
        device = new TrafficRecord();
    }

    public TrafficRecord getDevice() {
        return device;
    }

    public void setDevice(TrafficRecord rec) {
        this.device = rec;
    }
}
