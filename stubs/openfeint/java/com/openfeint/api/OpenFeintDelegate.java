/*
 * Stand-in for OpenFeint's delegate: what the service tells the game.
 */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate {

    /**
     * Returns true when the game shows its own approval flow, then calls userApprovedFeint.
     */
    public abstract boolean showCustomApprovalFlow(Context context);

    public abstract void userLoggedIn(CurrentUser user);

    public abstract void userLoggedOut(User user);

    public abstract void onDashboardAppear();

    public abstract void onDashboardDisappear();
}
