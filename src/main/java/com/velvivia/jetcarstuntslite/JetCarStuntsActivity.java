/*
 * Hosts the game: it starts the audio thread and the game view, and registers itself for touch and
 * accelerometer input. Touches, tilt and back-key presses go to JetCarStuntsLib as Runnables
 * handed to mView.queueEvent. It also offers OpenFeint helpers for dashboards, leaderboards,
 * achievements, score submission and friends' scores, and maps game level and achievement indices
 * to OpenFeint IDs. Touch state, the activity context and the achievement map are static and
 * shared. onPause stops audio and tilt input, and onResume restarts both and clears the touch
 * state.
 */
package com.velvivia.jetcarstuntslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JetCarStuntsActivity extends Activity implements View.OnTouchListener, AccelerometerListener 
{   
	JetCarStuntsView mView;
	
	private JetCarStuntsAudioThread     mAudioThread = null;
		
    /**
     * Set in onCreate and returned by getContext; AccelerometerManager reads it, so it must be set
     * before isSupported or startListening runs.
     */
    private static Context CONTEXT;
    
    private boolean OFIsThere = false;
    
	/**
	 * Pointer ids 0 to 4 are tracked, and onTouch ignores touches with higher ids.
	 */
	static final int MAX_NUM_TOUCHES  = 5;
	/**
	 * mTouchedArray records which ids are down after the current event and mTouchedArrayPrev
	 * records the same after the previous event; comparing the two yields began, moved and ended
	 * calls.
	 */
	private static boolean[] mTouchedArray       = new boolean[MAX_NUM_TOUCHES]; 
	private static boolean[] mTouchedArrayPrev   = new boolean[MAX_NUM_TOUCHES];
	private static int[]     mTouchXArray        = new int[MAX_NUM_TOUCHES];
	private static int[]     mTouchYArray        = new int[MAX_NUM_TOUCHES];
	
	/**
	 * Filled by initAchievements, keyed by each achievement's resource ID; it stays null until
	 * initAchievements runs on login.
	 */
	static Map<String, Achievement> mAchievements;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        // Stored first so that later steps, including AccelerometerManager, can reach the activity
        // through getContext.
        CONTEXT = this;
        
        mAudioThread = new JetCarStuntsAudioThread();
        mAudioThread.execute();
  
        String userFilesPath = getFilesDir().toString();
        // Hands the app's private files directory to the library before the view is created.
        JetCarStuntsLib.setUserFilesPath(userFilesPath);
                              
        mView = new JetCarStuntsView(getApplication(), this);
        setContentView(mView);
        mView.setOnTouchListener(this);
        
        // Only reads the display rotation here; accelerometer events start in onResume.
        AccelerometerManager.Initialise(this);
        
        // set up openfeint
        final JetCarStuntsActivity activity = this;
        // When the attached data of a score finishes downloading, the dashboard is closed and the
        // data and player name are queued to the view for JetCarStuntsLib.GameViewReplay.
        // submitHighScore attaches this data from pGhost.
        Score.setBlobDownloadedDelegate(new Score.BlobDownloadedDelegate() 
        {
            @Override
            public void blobDownloadedForScore(Score score) 
            {
                Dashboard.close();
                // Copied into final locals because the Runnable can only capture final values.
                final byte[] blob = score.blob;
                final String name = score.user.name;
                mView.queueEvent(new Runnable() {
                        public void run() {
                                        JetCarStuntsLib.GameViewReplay(activity, blob, name);
                        }
                });
            } 
        });
    }     
    
    @Override protected void onDestroy() {
    	if(mAudioThread != null)
            mAudioThread.quit();
    	super.onDestroy();
    	// After the audio thread is asked to quit and super.onDestroy runs, the whole process is
    	// killed, so no static state survives into the next launch.
    	android.os.Process.killProcess(android.os.Process.myPid()); 
    	    	
    }
    
    @Override protected void onPause() {
    	super.onPause();
        mView.onPause();
        // An AsyncTask can execute only once, so the thread is dropped here and onResume builds a
        // new one.
        mAudioThread.quit();
        mAudioThread = null;
        if (AccelerometerManager.isListening()) 
        	AccelerometerManager.stopListening();
        JetCarStuntsLib.onPause();
    }
    
    @Override protected void onResume() {
    	// Null only after onPause; on the first resume after onCreate the thread started there is
    	// kept.
    	if (mAudioThread == null)
    	{
            mAudioThread = new JetCarStuntsAudioThread();
            mAudioThread.execute();        	
    	}    	
    	if (AccelerometerManager.isSupported())  
            AccelerometerManager.startListening(this);
    	JetCarStuntsLib.onResume();
    	// Clears both touch arrays so that fingers held during the pause produce no touchEnded or
    	// touchMoved calls on the first new event.
    	for(int i = 0; i < MAX_NUM_TOUCHES; i++)
    	{
        	mTouchedArray[i] = false;
        	mTouchedArrayPrev[i] = false;
    	}
    	super.onResume();
        mView.onResume();
    }
    
    @Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) 
	{
		boolean rc = false;		
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
            	mView.queueEvent(new Runnable() {
            		public void run() {
            			JetCarStuntsLib.MenuGoBack(JetCarStuntsActivity.this);
            		}
            	});            	
            	rc = true;
                break;
        }
 
        // Only the back key is consumed and sent to JetCarStuntsLib.MenuGoBack; other keys get the
        // default handling.
        return (rc) ? true : super.onKeyUp(keyCode, event);
	}

    public static Context getContext() 
    { 
     return CONTEXT; 
    } 
    
    public AssetFileDescriptor getAsset(String sfilename)
    {
        AssetManager assets = getAssets();             
        AssetFileDescriptor fd = null;
        
        try {
            // The name is given without an extension and .png is appended; on IOException the
            // error is logged and null is returned.
            fd = assets.openFd(sfilename + ".png");
        } catch (IOException e) {
        	Log.e("jetcarstunts", e.getMessage());
        }         
        return fd;
    }	
	  
	public boolean onTouch(View v, MotionEvent event)
	{
        // The masked low bits give the action, and the pointer bits give the index of the finger
        // that went down or up. For example, a second finger lifting yields ACTION_POINTER_UP with
        // index 1.
        final int nAction    = event.getAction();        
	    final int nActionCode = nAction & MotionEvent.ACTION_MASK;
	    final int nPointerIndex = (nAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	    
	    final int nPointerCount = event.getPointerCount();
	    for(int i = 0; i < nPointerCount; i++) 
	    {
	      final int nPointerId = event.getPointerId(i);
	      final int x = (int)event.getX(i);
	      final int y = (int)event.getY(i);
	      
	      // Pointers with ids of 5 or more are skipped entirely.
	      if(nPointerId >= 0 && nPointerId < MAX_NUM_TOUCHES)
	      {
		      switch (nActionCode) 
		      {
		        case MotionEvent.ACTION_POINTER_DOWN:
		        case MotionEvent.ACTION_DOWN:
		        {
		          mTouchedArray[nPointerId] = true;
		          mTouchXArray[nPointerId] = x;
		          mTouchYArray[nPointerId] = y;
		        } break;
		    
		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_UP:
		        {
		          // Only the pointer at the action's index is released, and the other pointers in
		          // the same event stay down.
		          if(i == nPointerIndex)  
		          {
		            mTouchedArray[nPointerId] = false;
		          }
				  else
				  {
					mTouchedArray[nPointerId] = true;
				  }

		          mTouchXArray[nPointerId] = x;
		          mTouchYArray[nPointerId] = y;
		        } break;

		        case MotionEvent.ACTION_MOVE:
		        {
		          mTouchedArray[nPointerId] = true;
		          mTouchXArray[nPointerId] = x;
		          mTouchYArray[nPointerId] = y;
		        } break;
		      }
	      }
	    }
	    
	    // Counts the slots down after this event; a released finger no longer counts, so lifting
	    // one of three fingers reports 2.
	    int nNumTouches = 0;
	    for(int i = 0; i < MAX_NUM_TOUCHES; i++)
	    {
	      if(mTouchedArray[i])
	        nNumTouches++;
	    }
	    
	    // nTouchIndex numbers the down touches in slot order, and a touch that ends gets the next
	    // number without using it up. With slots 0 and 2 held and slot 1 just lifted, slot 0 moves
	    // as 0, slot 1 ends as 1 and slot 2 moves as 1.
	    int nTouchIndex = 0;
	    for(int i = 0; i < MAX_NUM_TOUCHES; i++)
	    {
            // Copied into final locals because the Runnables run later on the view's queue and
            // must capture this pass's values.
            final int    nIndex      = nTouchIndex;
            final int    x           = mTouchXArray[i];
            final int    y           = mTouchYArray[i];
            final int    nNumTouchesFinal = nNumTouches;
                  
	        // A slot that was up and is now down begins a touch; the following branches handle a
	        // released slot and a held slot.
	        if(mTouchedArray[i] && !mTouchedArrayPrev[i])
	        {
	        	final JetCarStuntsActivity activity = this;
                    mView.queueEvent(new Runnable() {
                            public void run() {
                                            JetCarStuntsLib.touchBegan(activity, x, y, nIndex, nNumTouchesFinal);
                            }
	                });
	          nTouchIndex++;
	        }
	        else if(!mTouchedArray[i] && mTouchedArrayPrev[i])
	        {
                final JetCarStuntsActivity activity = this;
                        mView.queueEvent(new Runnable() {
                                public void run() {
                                                JetCarStuntsLib.touchEnded(activity, x, y, nIndex, nNumTouchesFinal);
                                }
	               });
	        }
	        else if(mTouchedArray[i])
	        {
	            final JetCarStuntsActivity activity = this;
	            mView.queueEvent(new Runnable() {
                            public void run() {
	                            JetCarStuntsLib.touchMoved(activity, x, y, nIndex, nNumTouchesFinal);
                            }
               });
	            nTouchIndex++;
            }
	    }
	    
	    // Copying the current state makes this event the baseline for the next one; without it
	    // every held finger would report touchBegan again.
	    for(int i = 0; i < MAX_NUM_TOUCHES; i++)
	    	mTouchedArrayPrev[i] = mTouchedArray[i];
	    
	    // Returning true consumes the event, so the view keeps delivering the rest of the gesture.
	    return true;
	}
	
    @Override
    public void onAccelerationChanged(float x, float y, float z) {
        // Receives the filtered, axis-swapped vector from AccelerometerManager and passes it
        // unchanged to the library.
        JetCarStuntsLib.sensorUpdate(x, y, z);
    }
    
    public void setupOpenfeint()
    {
    	OFIsThere = true;
    }
    
    public void getChallengeStats()
    {
    	JetCarStuntsLib.OnlineConnectivitySetNewChallenges(this, 0);
    }
    
    public void cancelFriendsRequest()
    {
        
    }
    
    public void launchDashboard()
    {
            Dashboard.open();
    }
    
    public void launchDashboardWithFriends()
    {
        // With no logged-in user the approval flow starts instead of the dashboard, and the
        // leaderboard and achievements variants follow the same pattern.
        if(!OpenFeint.isUserLoggedIn())
        {
            OpenFeint.userApprovedFeint();
        }
        else
        {
            Dashboard.open();
        }
    }
    
    public void launchDashboardWithLeaderboards(int level)
    {
        if(!OpenFeint.isUserLoggedIn())
        {
            OpenFeint.userApprovedFeint();
        }
        else
        {
        	String leaderboardID = getLeaderboardID(level);    		
        	// Levels outside 0 to 7 map to an empty ID, so nothing opens for them.
        	if(leaderboardID != null && leaderboardID.length() > 0)	
        		Dashboard.openLeaderboard(leaderboardID);
        }
    }
    
    public void launchDashboardWithAchievements()
    {
        if(!OpenFeint.isUserLoggedIn())
        {
            OpenFeint.userApprovedFeint();
        }
        else
        {
                Dashboard.openAchievements();
        }
    }
    
    public void launchDashboardWithChallenges()
    {
    	
    }
    
    private String getLeaderboardID(int level)
    {
    	// Levels 0 to 7 have an ID; any other level returns the empty string.
    	String leaderboardID = "";
    	switch(level)
    	{
    	        case 0:
                    leaderboardID = "242873";
    	        break;
    	        case 1:
    	                leaderboardID = "242883";
                break;
    	        case 2:
                    leaderboardID = "242893";
                break;
    	        case 3:
    	                leaderboardID = "242903";
                break;
    	        case 4:
                    leaderboardID = "242913";
                break;
    	        case 5:
                    leaderboardID = "242923";
                break;
    	        case 6:
                    leaderboardID = "242933";
                break;
    	        case 7:
    	                leaderboardID = "242943";
                break;
    	}    	
    	return leaderboardID;
    }
    
    private String getAchievementID(int index)
    {
    	// Indices 0 to 20 have an ID; any other index returns the empty string.
    	String achievementID = "";
    	switch(index)
    	{
				case 0:
                        achievementID = "254834";
                        break;
                case 1:
                        achievementID = "254844";
                        break;
                case 2:
                        achievementID = "254854";
                        break;
                case 3:
                        achievementID = "254864";
                        break;
                case 4:
                        achievementID = "254874";
                        break;
                case 5:
                        achievementID = "254894";
                        break;
                case 6:
                        achievementID = "254924";
                        break;
                case 7:
                        achievementID = "255144";
                        break;
                case 8:
                        achievementID = "255154";
                        break;
                case 9:
                        achievementID = "255184";
                        break;
                case 10:
                        achievementID = "254954";
                        break;
                case 11:
                        achievementID = "254964";
                        break;
                case 12:
                        achievementID = "254974";
                        break;
                case 13:
                        achievementID = "255014";
                        break;
                case 14:
                        achievementID = "255004";
                        break;
                case 15:
                        achievementID = "254994";
                        break;
                case 16:
                        achievementID = "255114";
                        break;
                case 17:
                        achievementID = "255094";
                        break;
                case 18:
                        achievementID = "255084";
                        break;
                case 19:
                        achievementID = "255214";
                        break;
                case 20:
                        achievementID = "255194";
                        break;
    	}    	
    	return achievementID;
    }
    
    public void unlockAchievement(final int index)
    {
    	final String achievementID = getAchievementID(index); 
    	// Does nothing until initAchievements has created the map and its list callback has added
    	// this achievement.
    	if(mAchievements != null)
    	{
    		final Achievement achievement = mAchievements.get(achievementID);
    		if(achievement != null)
    		{
                achievement.unlock(new Achievement.UnlockCB()
                {
                    @Override
                    public void onSuccess(boolean change) 
                    {
                    }
                });
    		}
    	}
    }
    
    void setAchievementProgress(int index, float progress)
    {
        if (mAchievements != null)
        {
            final String achievementID = getAchievementID(index);
            final Achievement achievement = mAchievements.get(achievementID);
            if (achievement != null)
            {
                // progress is a fraction scaled to a percentage, so 0.25 is sent as 25.
                achievement.updateProgression(100.0f * progress, new Achievement.UpdateProgressionCB()
                {
                    public void onSuccess(boolean change)
                    {
                    }
                });
            }
        }
    }
    
    public void submitHighScore(int nLevel, float nScore, int nRetry, byte[] pGhost)
    {
        int numberScore = 0;
        String leaderboardID = getLeaderboardID(nLevel);
        
        String stringScore = "";        
        // nScore is in seconds, and nRetry -1 means no retry count is shown. For example, 83.5
        // formats as Time: 01.23.50.
        if (nRetry == -1)
        {
                stringScore = String.format("Time: %02d.%02d.%02d",
                        ((int) (nScore)) / 60,
                        ((int) (nScore)) % 60,
                        ((int) (nScore * 100)) % 100);
        }
        else
        {
            // Capped so the count fits the three-digit field; the cap also limits the packed value
            // below.
            if(nRetry > 999)
                nRetry = 999;
                stringScore = String.format("Retry Count: %03d  Time: %02d.%02d.%02d",
                        nRetry,
                        ((int) (nScore)) / 60,
                        ((int) (nScore)) % 60,
                       ((int) (nScore * 100)) % 100);
        }
        
        // Packs minutes, seconds and hundredths as MMSSHH with the retry count above them. 83.5
        // seconds with 2 retries gives 10000 + 2300 + 50 + 2000000 = 2012350, and with nRetry -1
        // it gives 12350 - 1000000 = -987650, which retrieveFriendsScores restores by adding
        // 1000000.
        numberScore = ((int)(nScore)) / 60 * 10000;
        numberScore += ((int)(nScore)) % 60 * 100;
        numberScore += ((int)(nScore * 100)) % 100;
        numberScore += 1000000 * nRetry;
        // A packed value of 0 is not submitted; the pGhost data is attached to the score as its
        // blob.
        if(numberScore != 0)
        {
            Score score = new Score(numberScore, stringScore);
            score.blob = pGhost;
            Leaderboard leaderboard = new Leaderboard(leaderboardID);
            score.submitTo(leaderboard, 
              new Score.SubmitToCB() {
                public void onSuccess(boolean newHighScore) 
                {
                }
              });      
        }	
    }
    
    public void retrieveFriendsScores(int level)
    {
        String leaderboardID = getLeaderboardID(level);
        boolean userLogged = OpenFeint.isUserLoggedIn();
        if(userLogged)
        {    		
            Leaderboard leaderboard = new Leaderboard(leaderboardID);
            final JetCarStuntsActivity activity = this; 
            leaderboard.getFriendScores(new Leaderboard.GetScoresCB() {
                    @Override public void onSuccess(List<Score> scores) {
                            // The callback hands the list to the view's queue, where at most the
                            // first five scores are reported.
                            final List<Score> incScores = scores;
                            mView.queueEvent(new Runnable() {
                                    public void run() {
                		            int UserCount = 0;
                		            boolean justPlayer = false;
                		            for (Score s: incScores) 
                		            {  
                		            	if(UserCount == 5)
                		            		break;
                		            	long num = s.score;
                		            	// Negative values come from scores submitted with nRetry
                		            	// -1, and adding 1000000 restores the plain time, so
                		            	// -987650 becomes 12350 and prints as 01:23:50.
                		            	if(num < 0)
                		            		num += 1000000;
                		            	
                		            	// The modulo on the minutes drops the retry part, so
                		            	// 2012350 also prints as 01:23:50.
                		            	String scoreString = String.format("%02d:%02d:%02d",  (num / 10000) % 100, (num / 100) % 100,num % 100);
                		            	CurrentUser user = OpenFeint.getCurrentUser();
                		            	String userName = "";
                		            	if(user != null)
                    		            	userName  = user.name;
                		            	if(userName.equals(s.user.name))
                		            	{ 
                		            		justPlayer = true;
                		            		// The raw s.score is passed rather than the adjusted
                		            		// num; the last argument is 1 for the current user's
                		            		// own entry and 0 otherwise.
                		            		JetCarStuntsLib.OnlineConnectivitySetFriendsScores(activity, UserCount, (int)s.score, s.user.name, scoreString, 1);
                		            	}
                		            	else
                		            	{	
                		            		JetCarStuntsLib.OnlineConnectivitySetFriendsScores(activity, UserCount, (int)s.score, s.user.name, scoreString, 0);
                		            	}
                		            	UserCount++;
                		            }
                		            // A list that is empty or holds only the player's own score
                		            // reports -1 friends.
                		            if((justPlayer && UserCount == 1) || UserCount == 0)
                		            	JetCarStuntsLib.OnlineConnectivitySetNumberOfFriends(activity, -1);
                		            else
                		            	JetCarStuntsLib.OnlineConnectivitySetNumberOfFriends(activity, UserCount);
                            }
                        });
                    }
            });
        }
        else
        {
        	// Without a logged-in user no request is made, and the library is told that friends
        	// are offline.
        	JetCarStuntsLib.OnlineConnectivityFriendsOffline(this);
        }                                
    }
    
    public boolean isOpenFeintApproved()
    {
        return OpenFeint.isUserLoggedIn();
    }
    
    public boolean isOpenFeintOnline()
    {
        return OpenFeint.isNetworkConnected();
    }
    
    public void userDeclinedFeint()
    {
            OpenFeint.logoutUser();
    }
    
    public void userApprovedFeint()
    {
        if(!OpenFeint.isUserLoggedIn())
            OpenFeint.userApprovedFeint();
    }
    
    public int getNewChallengeCount()
    {
            return 0;
    }
    
    public void changeDashboardOrientation(boolean landscape)
    {
        
    }
    
    public String getUserName()
    {
            // Returns null when no user is logged in.
            String name = null;
            CurrentUser currentUser = OpenFeint.getCurrentUser();
            if(currentUser != null)
            {
                    name = currentUser.name;
            }
            return name;
    }
    
    public void exitApplication()
    {
        // Kills the process directly, without finishing the activity first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void collectGarbage()
    {
        System.gc();
    }
    
    static void initAchievements()
    {
        // The map is built only once and is assigned before the asynchronous list request, so
        // lookups made before onSuccess find nothing and do nothing.
        if (mAchievements == null)
        {
            mAchievements = new HashMap<String, Achievement>();
            Achievement.list(new Achievement.ListCB() 
            {
                public void onSuccess(List<Achievement> achievements) 
                {
                    for (Achievement achiev : achievements)
                    {
                    	// Keyed by resourceID; unlockAchievement and setAchievementProgress look
                    	// entries up with the strings from getAchievementID.
                    	mAchievements.put(achiev.resourceID(), achiev);                            
                    }
                }
            });
        }
    }
    
    public void buyLink()
    {
        Uri myUrl = Uri.parse("market://details?id=com.velvivia.jetcarstunts");
        // Opens the store URI with an ACTION_VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(myUrl);
        startActivity(intent);
    }
    
}
