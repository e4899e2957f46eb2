/*
 * Stand-in for OpenFeint, a game's social service (sign-in, leaderboards, achievements and a
 * dashboard) that no registry serves. It runs in the game's process, with no server and no screen:
 * the player signs in locally, and callbacks answer at once on the caller's thread.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {

    private static Context sContext;
    private static OpenFeintDelegate sDelegate;
    private static CurrentUser sCurrentUser;

    /**
     * Keeps the game's context and delegate. The process starts with nobody signed in, so the
     * delegate is asked for its approval flow; this stand-in has no flow of its own to show.
     */
    public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
        sContext = context;
        sDelegate = delegate;
        sCurrentUser = null;
        boolean custom = delegate.showCustomApprovalFlow(context);
        Log.i("OpenFeint", "approval asked of " + settings.name + (custom ? ": the game shows its own" : ": none shown"));
    }

    public static OpenFeintDelegate getDelegate() {
        return sDelegate;
    }

    /**
     * Signs in the local player.
     */
    public static void userApprovedFeint() {
        sCurrentUser = new CurrentUser();
        sCurrentUser.name = "Player";
        sDelegate.userLoggedIn(sCurrentUser);
    }

    public static void logoutUser() {
        CurrentUser user = sCurrentUser;
        sCurrentUser = null;
        sDelegate.userLoggedOut(user);
    }

    public static boolean isUserLoggedIn() {
        return sCurrentUser != null;
    }

    public static CurrentUser getCurrentUser() {
        return sCurrentUser;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
