/*
 * Each test signs in or declines through the activity's callbacks and then acts through its
 * methods. Results are read back through the Leaderboard and Achievement queries, from
 * Dashboard.showing, or from Engine's recorded OnlineConnectivity and GameViewReplay calls.
 * Because scores persist between tests, each test uses its own level numbers.
 */
package com.velvivia.jetcarstuntslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.velvivia.Harness;
import com.velvivia.stubs.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's OpenFeint callbacks, against the in-process stand-in. Its scores and achievements
 * outlive a test, so each test uses levels and achievements of its own.
 */
public class LiteSocialTest extends Harness {

    private JetCarStuntsActivity activity;

    @Before
    public void launchAFreshProcess() {
        // mAchievements is static and filled on sign-in, so it is reset and any open dashboard is
        // closed before the launch; otherwise the previous test's sign-in would show through.
        JetCarStuntsActivity.mAchievements = null;
        Dashboard.close();
        launch(JetCarStuntsActivity.class, false);
        activity = (JetCarStuntsActivity) controller.get();
    }

    private static List<Score> scores(String leaderboardID) {
        final List<Score> found = new ArrayList<Score>();
        // The result is read as soon as the call returns, so this helper relies on the callback
        // running synchronously.
        new Leaderboard(leaderboardID).getFriendScores(new Leaderboard.GetScoresCB() {
            public void onSuccess(List<Score> scores) {
                found.addAll(scores);
            }
        });
        return found;
    }

    private static Achievement achievement(String id) {
        final List<Achievement> found = new ArrayList<Achievement>();
        Achievement.list(new Achievement.ListCB() {
            public void onSuccess(List<Achievement> achievements) {
                found.addAll(achievements);
            }
        });
        // get() fails the test if the achievement id is not listed.
        return found.stream().filter(a -> a.resourceID().equals(id)).findFirst().get();
    }

    private static void submitAs(String name, long value, String leaderboardID) {
        Score score = new Score(value, "");
        score.user = new User();
        score.user.name = name;
        score.submitTo(new Leaderboard(leaderboardID), new Score.SubmitToCB() {
            public void onSuccess(boolean newHighScore) {
            }
        });
    }

    private static String friendsScores() {
        StringBuilder text = new StringBuilder();
        // Collects each OnlineConnectivity call's arguments after the activity, so a call that
        // carries only a count reads as [3].
        for (Engine.Call call : Engine.calls())
            if (call.name.startsWith("OnlineConnectivity"))
                text.append(List.of(call.args).subList(1, call.args.length)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void signIn() {
        // Launching alone asks for approval, logged under the OpenFeint tag, without granting it.
        assertTrue(ShadowLog.getLogsForTag("OpenFeint").get(0).msg.contains("approval asked of JCSLite"));
        assertFalse(activity.isOpenFeintApproved());

        activity.userApprovedFeint();
        assertTrue(activity.isOpenFeintApproved());
        assertEquals("Player", activity.getUserName());
        // Approval loads 21 achievements keyed by id.
        assertEquals(21, JetCarStuntsActivity.mAchievements.size());
        assertTrue(JetCarStuntsActivity.mAchievements.containsKey("255194"));

        activity.userDeclinedFeint();
        assertFalse(activity.isOpenFeintApproved());
        // Declining clears both the approval and the user name.
        assertNull(activity.getUserName());
    }

    @Test
    public void onlineFollowsTheNetwork() {
        assertTrue(activity.isOpenFeintOnline());
        // isOpenFeintOnline follows the active network: with no network it reports offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.isOpenFeintOnline());
    }

    @Test
    public void submitHighScoreStoresThePackedScoreItsTextAndTheGhost() {
        activity.userApprovedFeint();
        byte[] ghost = {1, 2, 3};
        // Level 3, 83.5 s and 2 retries. The expected values read as 2 × 1,000,000 + 12350, where
        // 83.5 s prints as 01.23.50 and those digits give 12350; the ghost bytes become the
        // score's blob.
        activity.submitHighScore(3, 83.5f, 2, ghost);

        Score score = scores("242903").get(0);
        assertEquals(2012350, score.score);
        assertEquals("Retry Count: 002  Time: 01.23.50", score.displayText);
        assertArrayEquals(ghost, score.blob);
        assertEquals("Player", score.user.name);
    }

    @Test
    public void submitHighScoreRules() {
        activity.userApprovedFeint();
        // A retry count of -1 gives -1,000,000 + 12350 = -987650 and drops the Retry Count text.
        activity.submitHighScore(4, 83.5f, -1, null);
        assertEquals(-987650, scores("242913").get(0).score);
        assertEquals("Time: 01.23.50", scores("242913").get(0).displayText);

        // A time of 0 submits no score at all.
        activity.submitHighScore(5, 0f, 0, null);
        assertTrue(scores("242923").isEmpty());

        // 1500 retries are shown as 999, which gives 999,012,350.
        activity.submitHighScore(5, 83.5f, 1500, null);
        assertEquals(999012350, scores("242923").get(0).score);
        assertEquals("Retry Count: 999  Time: 01.23.50", scores("242923").get(0).displayText);
    }

    @Test
    public void friendsScoresReachTheEngineLowestFirstWithThePlayersOwnMarked() throws Exception {
        activity.userApprovedFeint();
        activity.submitHighScore(0, 83.5f, 2, null);
        submitAs("Ann", 1004500, "242873");
        submitAs("Bob", -987650, "242873");

        activity.retrieveFriendsScores(0);
        awaitGl();
        // Rows are sorted lowest score first. Each carries the index, score, name, time text, and
        // a 1 only on the player's own score, and the final [3] follows the three rows; Ann's
        // 1004500 shows as 00:45:00.
        assertEquals("[0, -987650, Bob, 01:23:50, 0] [1, 1004500, Ann, 00:45:00, 0] "
                + "[2, 2012350, Player, 01:23:50, 1] [3]", friendsScores());
    }

    @Test
    public void friendsScoresRules() throws Exception {
        activity.userApprovedFeint();
        // Six friends score on level 1, while level 2 gets only the player's score and level 7
        // gets none.
        for (int i = 1; i <= 6; i++)
            submitAs("Friend" + i, 1000000 + i, "242883");
        activity.retrieveFriendsScores(1);
        activity.submitHighScore(2, 83.5f, 2, null);
        activity.retrieveFriendsScores(2);
        activity.retrieveFriendsScores(7);
        awaitGl();
        List<Engine.Call> counts = Engine.calls("OnlineConnectivitySetNumberOfFriends");
        // The counts sent for levels 1, 2 and 7 are 5, -1 and -1, and six score rows arrive in
        // all.
        assertEquals(List.of(5, -1, -1), List.of(counts.get(0).args[1], counts.get(1).args[1], counts.get(2).args[1]));
        assertEquals(6, Engine.calls("OnlineConnectivitySetFriendsScores").size());

        activity.userDeclinedFeint();
        // Once the player has declined, a request reports friends offline instead.
        activity.retrieveFriendsScores(1);
        assertEquals(1, Engine.calls("OnlineConnectivityFriendsOffline").size());
    }

    @Test
    public void achievementsUnlockAndProgressOnceSignedIn() {
        activity.userApprovedFeint();
        activity.unlockAchievement(2);
        // A progress of 0.25 appears as 25 percent complete.
        activity.setAchievementProgress(3, 0.25f);

        assertTrue(achievement("254854").isUnlocked);
        assertEquals(25f, achievement("254864").percentComplete, 0f);
    }

    @Test
    public void achievementsRules() {
        // Before sign-in, unlock and progress leave the achievements untouched.
        activity.unlockAchievement(4);
        activity.setAchievementProgress(5, 0.5f);
        assertFalse(achievement("254874").isUnlocked);
        assertEquals(0f, achievement("254894").percentComplete, 0f);

        activity.userApprovedFeint();
        // Indices 21 and -1 must only not throw once signed in.
        activity.unlockAchievement(21);
        activity.setAchievementProgress(-1, 0.5f);
    }

    @Test
    public void dashboardsOpenSignedInAndAskForSignInOtherwise() {
        // When not signed in, each dashboard request asks for approval and opens nothing; approval
        // is granted here without any dashboard showing.
        activity.launchDashboardWithFriends();
        assertTrue(activity.isOpenFeintApproved());
        assertNull(Dashboard.showing());
        activity.userDeclinedFeint();
        activity.launchDashboardWithLeaderboards(3);
        assertTrue(activity.isOpenFeintApproved());
        activity.userDeclinedFeint();
        activity.launchDashboardWithAchievements();
        assertTrue(activity.isOpenFeintApproved());
        assertNull(Dashboard.showing());

        // Once signed in, each request opens its dashboard. Level 8 leaves the previous
        // leaderboard showing, and the friends request opens the main dashboard.
        activity.launchDashboard();
        assertEquals("dashboard", Dashboard.showing());
        activity.launchDashboardWithLeaderboards(3);
        assertEquals("leaderboard 242903", Dashboard.showing());
        activity.launchDashboardWithLeaderboards(8);
        assertEquals("leaderboard 242903", Dashboard.showing());
        activity.launchDashboardWithAchievements();
        assertEquals("achievements", Dashboard.showing());
        activity.launchDashboardWithFriends();
        assertEquals("dashboard", Dashboard.showing());
    }

    @Test
    public void replayPickedOnTheDashboardReachesTheEngineOnTheGlThread() throws Exception {
        activity.userApprovedFeint();
        byte[] ghost = {4, 5, 6};
        activity.submitHighScore(6, 83.5f, 2, ghost);
        activity.launchDashboardWithLeaderboards(6);

        // Picking the replay closes the dashboard and queues GameViewReplay on the GL thread with
        // the activity, the blob and the player's name.
        Dashboard.pickReplay(scores("242933").get(0));
        assertNull(Dashboard.showing());
        awaitGl();
        assertEquals(List.of(activity, ghost, "Player"), List.of(Engine.calls("GameViewReplay").get(0).args));
    }

    @Test
    public void challengeCountBuyLinkAndExit() {
        assertNoChallengesThenBuyLinkThenExit(activity::getChallengeStats, activity::buyLink, activity::exitApplication);
    }
}
