/*
 * Stand-in for OpenFeint's achievements. The service's achievements for this game are the ids the
 * game maps its indices to; each is locked at 0 percent until the player earns it.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one shared Achievement per fixed id at class load; list passes a fresh list holding those
 * same objects, so unlock and updateProgression changes show in every later list, and each
 * callback runs at once.
 */
public class Achievement {

    private static final String[] IDS = {
        "254834", "254844", "254854", "254864", "254874", "254894", "254924", "255144", "255154",
        "255184", "254954", "254964", "254974", "255014", "255004", "254994", "255114", "255094",
        "255084", "255214", "255194"
    };
    private static final List<Achievement> sAchievements = new ArrayList<Achievement>();

    static {
        for (String id : IDS)
            sAchievements.add(new Achievement(id));
    }

    private final String mResourceID;
    public boolean isUnlocked;
    public float percentComplete;

    private Achievement(String resourceID) {
        mResourceID = resourceID;
    }

    public String resourceID() {
        return mResourceID;
    }

    public static void list(ListCB cb) {
        cb.onSuccess(new ArrayList<Achievement>(sAchievements));
    }

    public void unlock(UnlockCB cb) {
        boolean change = !isUnlocked;
        isUnlocked = true;
        percentComplete = 100.0f;
        cb.onSuccess(change);
    }

    /**
     * Keeps the percentage; 100 unlocks the achievement.
     */
    public void updateProgression(float percent, UpdateProgressionCB cb) {
        boolean change = percent != percentComplete;
        percentComplete = percent;
        if (percent >= 100.0f)
            isUnlocked = true;
        cb.onSuccess(change);
    }

    public static abstract class ListCB {
        public abstract void onSuccess(List<Achievement> achievements);
    }

    public static abstract class UnlockCB {
        public abstract void onSuccess(boolean change);
    }

    public static abstract class UpdateProgressionCB {
        public abstract void onSuccess(boolean change);
    }
}
