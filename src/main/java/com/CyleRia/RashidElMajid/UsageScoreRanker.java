/*
 * Scores each candidate activity by how often and how recently its package appears in the usage
 * history, then sorts the candidate list in place. Candidates are indexed by package name in a map
 * that is reused and cleared on each call. All weights are reset first, so scores never build up
 * across calls.
 */
package com.CyleRia.RashidElMajid;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageScoreRanker implements ResultCallback {
    final ActivityChooserModel host;
    private final Map scores;

    private UsageScoreRanker(ActivityChooserModel host) {
        this.host = host;
        this.scores = new HashMap();
    }

    UsageScoreRanker(ActivityChooserModel host, byte unused) {
        this(host);
    }

    @Override
    public final void onResults(List activities, List history) {
        Map scores = this.scores;
        scores.clear();

        int size = activities.size();
        for (int i = 0; i < size; ++i) {
            WeightedResolveInfo info = (WeightedResolveInfo) activities.get(i);
            info.weight = 0.0F;
            // If two candidates share a package name, the later one replaces the earlier in the
            // map and alone receives that package's history weight.
            scores.put(info.resolveInfo.activityInfo.packageName, info);
        }

        float decay = 1.0F;

        // newest records first; every matched older record counts a bit less
        for (int i = history.size() - 1; i >= 0; --i) {
            ActivityWeight record = (ActivityWeight) history.get(i);
            WeightedResolveInfo info = (WeightedResolveInfo) scores.get(record.component.getPackageName());
            if (info != null) {
                // The decay shrinks only on matched records. Three matching records of weight 1
                // give 1 + 0.95 + 0.9025 = 2.8525.
                info.weight += record.weight * decay;
                decay *= 0.95F;
            }
        }

        // Sorting uses WeightedResolveInfo's own ordering on the weights just computed.
        Collections.sort(activities);
    }
}
