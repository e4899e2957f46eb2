/*
 * Stand-in for an OpenFeint leaderboard: each player's best score on it, held in the process.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {

    private static final Map<String, Map<String, Score>> sBestScores = new HashMap<String, Map<String, Score>>();

    private final String mResourceID;

    public Leaderboard(String resourceID) {
        mResourceID = resourceID;
    }

    /**
     * Keeps the score when it is the player's first here or lower than the one kept, and tells
     * whether it did.
     */
    boolean keep(Score score) {
        synchronized (Leaderboard.class) {
            Map<String, Score> best = sBestScores.get(mResourceID);
            if (best == null) {
                best = new HashMap<String, Score>();
                sBestScores.put(mResourceID, best);
            }
            Score kept = best.get(score.user.name);
            if (kept != null && kept.score <= score.score)
                return false;
            best.put(score.user.name, score);
            return true;
        }
    }

    /**
     * Hands back the scores on this leaderboard, lowest first.
     */
    public void getFriendScores(GetScoresCB cb) {
        List<Score> scores = new ArrayList<Score>();
        synchronized (Leaderboard.class) {
            Map<String, Score> best = sBestScores.get(mResourceID);
            if (best != null)
                scores.addAll(best.values());
        }
        Collections.sort(scores, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                return Long.compare(a.score, b.score);
            }
        });
        cb.onSuccess(scores);
    }

    public static abstract class GetScoresCB {
        public abstract void onSuccess(List<Score> scores);
    }
}
