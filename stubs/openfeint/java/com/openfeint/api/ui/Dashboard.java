/*
 * Stand-in for OpenFeint's dashboard. There is no screen: it keeps which page is showing, tells the
 * game's delegate when it appears and disappears, and lets the player pick a score's replay.
 */
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.Score;

public class Dashboard {

    private static String sShowing;

    public static void open() {
        show("dashboard");
    }

    public static void openLeaderboard(String leaderboardID) {
        show("leaderboard " + leaderboardID);
    }

    public static void openAchievements() {
        show("achievements");
    }

    public static void close() {
        if (sShowing == null)
            return;
        sShowing = null;
        OpenFeintDelegate delegate = OpenFeint.getDelegate();
        if (delegate != null)
            delegate.onDashboardDisappear();
    }

    /**
     * The page showing, or null when the dashboard is closed.
     */
    public static String showing() {
        return sShowing;
    }

    /**
     * The player picks a stored score's replay: its blob is downloaded and handed, with the score,
     * to the game's BlobDownloadedDelegate.
     */
    public static void pickReplay(Score score) {
        Score.getBlobDownloadedDelegate().blobDownloadedForScore(score);
    }

    private static void show(String page) {
        boolean appears = sShowing == null;
        sShowing = page;
        OpenFeintDelegate delegate = OpenFeint.getDelegate();
        if (appears && delegate != null)
            delegate.onDashboardAppear();
    }
}
