/*
 * Stand-in for Google Play Games achievements (not served here): unlocks and steps are kept in
 * memory and logged; the achievements screen is Google's and is not rebuilt. See README.md.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    private static final String TAG = "PlayServicesStandIn";

    private final Set<String> mUnlocked = new HashSet<>();
    private final Map<String, Integer> mSteps = new HashMap<>();

    public void unlock(GoogleApiClient client, String id) {
        boolean isNew = mUnlocked.add(id);
        Log.d(TAG, "unlock " + id + (isNew ? "" : " (already unlocked)"));
    }

    public void reveal(GoogleApiClient client, String id) {
        Log.d(TAG, "reveal " + id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        int steps = getSteps(id) + numSteps;
        mSteps.put(id, steps);
        Log.d(TAG, "increment " + id + " by " + numSteps + " to " + steps);
    }

    /**
     * Steps never go down: a lower value leaves the achievement as it is.
     */
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        int steps = Math.max(getSteps(id), numSteps);
        mSteps.put(id, steps);
        Log.d(TAG, "setSteps " + id + " " + numSteps + " to " + steps);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private int getSteps(String id) {
        Integer steps = mSteps.get(id);
        return steps == null ? 0 : steps;
    }
}
