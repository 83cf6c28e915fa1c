/*
 * Ranks resolved activities by recent use: every app entry is reset to zero and keyed by package,
 * then credited from the history list walked from its last element, and finally the app list is
 * sorted in place.
 */
package com.mivorio.dev260045.app448077;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used for weighting packages.
 */
final class PackageRanker implements ListPairCallback
{
  @Override
  public void onListsReady(List appWeights, List timeWeights) {
    final Map packageMap = scoreByPackage;
    // Clearing first keeps entries from an earlier call out of this ranking.
    packageMap.clear();

    // Package weights are initialized to 0
    for (int i = 0, size = appWeights.size(); i < size; i++) {
      final ResolveInfoWeight aw = (ResolveInfoWeight) appWeights.get(i);
      aw.weight = 0;
      // If two entries share a package, only the later one stays in the map and can receive
      // credit.
      packageMap.put(aw.resolveInfo.activityInfo.packageName, aw);
    }

    // Package weights updated with recency score
    float score = 1.0f;
    for (int i = timeWeights.size() - 1; i >= 0; i--) {
      final ActivityTimeWeight tw = (ActivityTimeWeight) timeWeights.get(i);
      final ResolveInfoWeight aw = (ResolveInfoWeight) packageMap.get(tw.activity.getPackageName());
      if (aw != null) {
        // Example: three matching history entries of weight 1 from the end get factors 1, 0.95 and
        // 0.9025; unmatched packages leave the factor unchanged.
        aw.weight += tw.weight * score;
        score *= 0.95f;
      }
    }

    Collections.sort(appWeights);
  }

  PackageRanker(ActivityHistoryModel model) {
    this.model = model;
    scoreByPackage = new HashMap();
  }

  final ActivityHistoryModel model;
  private final Map scoreByPackage;
}
