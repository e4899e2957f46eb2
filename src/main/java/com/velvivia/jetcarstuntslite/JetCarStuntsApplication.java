/*
 * Initialises OpenFeint once when the process starts, with settings for the lite game and a legacy
 * headerless cloud-storage compression option. Its delegate builds the achievement map on
 * JetCarStuntsActivity whenever a user logs in, and the other delegate callbacks do nothing.
 */
package com.velvivia.jetcarstuntslite;

import android.app.Application;
import android.content.Context;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

import java.util.HashMap;
import java.util.Map;

public class JetCarStuntsApplication extends Application 
{
        public static final boolean JET_CAR_STUNTS_LITE = true;
        
        @Override
        public void onCreate() 
        {
        	super.onCreate();
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("SettingCloudStorageCompressionStrategy", 
                "CloudStorageCompressionStrategyLegacyHeaderlessCompression");

            OpenFeintSettings settings = new OpenFeintSettings("JCSLite", 
                "YOUR_PRODUCT_KEY", 
                "YOUR_PRODUCT_SECRET", 
                "YOUR_APP_ID", options);
                                
            // Application.onCreate runs before any activity is created, so OpenFeint is
            // initialised before JetCarStuntsActivity calls into it.
            OpenFeint.initialize(this, settings, new OpenFeintDelegate () 
            {
                @Override
                public boolean showCustomApprovalFlow(Context context) 
                {
                    // Display your pre-OFFeint message here, then call userApprovedFeint
                    return true;
                }

                @Override
                public void userLoggedIn(CurrentUser user) 
                {
                    // initAchievements builds the map only on its first call, so later logins keep
                    // the existing map.
                    JetCarStuntsActivity.initAchievements();
                }

                @Override
                public void userLoggedOut(User user) 
                {
                }

                @Override
                public void onDashboardAppear() 
                {
                }

                @Override
                public void onDashboardDisappear() 
                {
                }
            });
        }
 
    @Override
    public void onTerminate() 
    {

    }
}
