/*
 * Stand-in for an OpenFeint score: its packed value, the text shown for it, the blob that travels
 * with it and the player it belongs to.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

public class Score {

    private static BlobDownloadedDelegate sBlobDownloadedDelegate;

    public long score;
    public String displayText;
    public byte[] blob;
    public User user;

    public Score(long score, String displayText) {
        this.score = score;
        this.displayText = displayText;
    }

    public static void setBlobDownloadedDelegate(BlobDownloadedDelegate delegate) {
        sBlobDownloadedDelegate = delegate;
    }

    public static BlobDownloadedDelegate getBlobDownloadedDelegate() {
        return sBlobDownloadedDelegate;
    }

    /**
     * Stores the score under its player, or under the signed-in one when it has none, and tells
     * whether it is that player's new best. With nobody signed in nothing is stored.
     */
    public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
        CurrentUser current = OpenFeint.getCurrentUser();
        if (current == null) {
            cb.onSuccess(false);
            return;
        }
        if (user == null)
            user = current;
        cb.onSuccess(leaderboard.keep(this));
    }

    public static abstract class SubmitToCB {
        public abstract void onSuccess(boolean newHighScore);
    }

    public static abstract class BlobDownloadedDelegate {
        public abstract void blobDownloadedForScore(Score score);
    }
}
