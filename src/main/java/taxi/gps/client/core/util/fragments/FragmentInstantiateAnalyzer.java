/*
 * Counts down a list of expected fragment tags and tells the listener once all of them have been
 * reported. The constructor copies the tags, and each analyze call removes one. The call that
 * empties the list fires onFragmentsInstantiated, and an emptied list then fails the guard, so it
 * does not fire again.
 */
package taxi.gps.client.core.util.fragments;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.L;

public class FragmentInstantiateAnalyzer {

    private final OnFragmentsInstantiateListener mListener;
    private final List<String> tags;

    public FragmentInstantiateAnalyzer(OnFragmentsInstantiateListener listener,
                                       String... strings) {
        this.mListener = listener;
        if (strings != null) {
            tags = new ArrayList<>(strings.length);
            for (String tag : strings) {
                tags.add(tag);
            }
        } else {
            tags = null;
        }
    }

    public final void analyze(String tag) {
        L.verbose("Observer. analyze : [%s]", tag);
        if (!TextUtils.isEmpty(tag) && !CollectionUtil.isEmpty(tags)) {
            L.verbose("Observer. size before : [%d]", tags.size());
            // Removes a single occurrence, so a tag passed twice to the constructor must be
            // reported twice; unknown tags change nothing.
            tags.remove(tag);
            L.verbose("Observer. size after : [%d]", tags.size());
            if (CollectionUtil.isEmpty(tags)) {
                if (mListener != null) {
                    mListener.onFragmentsInstantiated();
                }
            }
        }
    }

}
