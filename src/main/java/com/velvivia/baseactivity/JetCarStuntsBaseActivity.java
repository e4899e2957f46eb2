/*
 * Hosts the game: onCreate starts an audio thread, sets up sticky immersive full-screen mode where
 * supported, and passes the refresh rate, a screen-size class and a files directory to
 * JetCarStuntsLib before installing JetCarStuntsView as the content view. Touch events are folded
 * into static per-pointer-ID arrays of five slots and compared with the state left by the previous
 * event. Each change is queued on the view as a began, moved or ended call into the library.
 * onPause and onResume stop and restart the view, audio thread, accelerometer and library
 * together, and onResume clears the touch state. The remaining methods cover achievements,
 * leaderboards and a store link; many return fixed values or do nothing, and two switch tables map
 * indices to ID strings.
 */
package com.velvivia.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.velvivia.accelerometer.AccelerometerListener;
import com.velvivia.accelerometer.AccelerometerManager;
import com.velvivia.audio.JetCarStuntsAudioThread;
import com.velvivia.glview.JetCarStuntsView;
import com.velvivia.jetcarstunts.JetCarStuntsLib;

import java.io.IOException;

public class JetCarStuntsBaseActivity extends Activity implements View.OnTouchListener, AccelerometerListener {
    
    /**
     * Set to the newest instance in onCreate and returned by getContext, so it is null until the
     * first onCreate runs.
     */
    private static Context CONTEXT;
    
    /**
     * Becomes true only when onCreate takes the immersive branch, and gates both resume methods;
     * this also keeps them from touching the handler and runnable, which exist only after that
     * branch.
     */
    public static boolean bSoftKeysHidden = false;
    private static Handler mRestoreImmersiveModeHandler;
    private static Runnable restoreImmersiveModeRunnable;
    
    JetCarStuntsView mView;
    
    private JetCarStuntsAudioThread mAudioThread = null;
    private boolean OFIsThere = false;
    
    /**
     * Pointer IDs at or above this value are ignored by onTouch.
     */
    static final int MAX_NUM_TOUCHES = 5;
    
    /**
     * Indexed by pointer ID, not by pointer index; the Prev array holds each slot's touched flag
     * as it stood after the previous onTouch, which is how begins and ends are detected.
     */
    private static boolean[] mTouchedArray = new boolean[MAX_NUM_TOUCHES];
    private static boolean[] mTouchedArrayPrev = new boolean[MAX_NUM_TOUCHES];
    private static int[] mTouchXArray = new int[MAX_NUM_TOUCHES];
    private static int[] mTouchYArray = new int[MAX_NUM_TOUCHES];
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the immersive check below, which reads it back through
        // getContext().
        CONTEXT = this;
        
        // A new audio thread is also created in onResume whenever onPause has dropped this one.
        mAudioThread = new JetCarStuntsAudioThread();
        mAudioThread.execute();
        
        // Only apply immersive mode if device doesn't have a physical menu key
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
			mRestoreImmersiveModeHandler = new Handler();

			// Shared by resumeSoftkeysDelayed, which posts it to re-apply the flags after a delay.
			restoreImmersiveModeRunnable = new Runnable() {
				@Override
				public void run() {
					resumeSoftkeys();
				}
			};

			// LAYOUT_STABLE and the two LAYOUT flags keep the content size fixed while the bars
			// come and go; the HIDE flags with IMMERSIVE_STICKY hide both bars.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
							|View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
							|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			// This listener assists with keeping the nav/status bars hidden.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Any visibility change, such as the user swiping the bars into view,
							// re-applies the hiding flags.
							resumeSoftkeys();
						}
					});
			// On devices below KitKat or with a permanent menu key this stays false, so the resume
			// methods do nothing there.
			bSoftKeysHidden = true;
		}
        
        // Figure out fps.. a bit of hack but seems to work
        float fps = getWindowManager().getDefaultDisplay().getRefreshRate();
        // A reported rate below 10 Hz is treated as unusable and replaced by 60.4.
        if (fps < 10.0f)
        	fps = 60.4f;
        
        // Only the size bits of screenLayout are kept; XLARGE maps to 3, LARGE to 2, and normal,
        // small or undefined all stay 0.
        int deviceType = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        int deviceTypeJCS = 0;        
        if (deviceType == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        	deviceTypeJCS = 3;
        else if (deviceType == Configuration.SCREENLAYOUT_SIZE_LARGE)
        	deviceTypeJCS = 2;
        
        // The screen values reach the library before the view is created further down.
        JetCarStuntsLib.setScreenVars(fps, deviceTypeJCS);
        
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Full screen brightness, half button-backlight brightness, and the screen is kept on
        // while this window is visible.
        layout.screenBrightness = 1.F;
        layout.buttonBrightness = 0.5F;
        getWindow().setAttributes(layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        String packageCodePath = getPackageCodePath();
        
        boolean bUseSDCard = false;
        // The install location picks the files root: an APK under /mnt/ or /sdcard/ uses the
        // external files dir, while /data/ or any other prefix keeps the default false and uses
        // the internal files dir.
        if ((getApplicationInfo().sourceDir.startsWith("/mnt/")) || (getApplicationInfo().sourceDir.startsWith("/sdcard/")))
        	bUseSDCard = true;        
        else if (getApplicationInfo().sourceDir.startsWith("/data/"))
        	bUseSDCard = false;
        
        if (bUseSDCard) {        	
        	JetCarStuntsLib.setUserFilesPath(getExternalFilesDir(null).getPath(), packageCodePath);
        } else {
        	JetCarStuntsLib.setUserFilesPath(getFilesDir().getPath(), packageCodePath);
        }
        
        // This activity becomes the touch listener, so every touch on the game view reaches
        // onTouch.
        mView = new JetCarStuntsView(getApplication(), this);
        setContentView(mView);
        mView.setOnTouchListener(this);
        
        // Only initialised here; listening starts in onResume and stops in onPause.
        AccelerometerManager.Initialise(this);
	}
    
    /**
     * Does nothing unless bSoftKeysHidden; sets the layout and hide flags first, then the same set
     * with IMMERSIVE_STICKY added.
     */
    public void resumeSoftkeys() {
    	if (bSoftKeysHidden) {
			// Set the content to appear under the system bars so that the content
			// doesn't resize when the system bars hide and show.
			getWindow().getDecorView().
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN);
			// Hide the nav bar and status bar in sticky immersive mode
			getWindow().getDecorView().
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	}
    }
    
    /**
     * Re-applies the flags at once and again through the handler 500 ms later.
     */
    public void resumeSoftkeysDelayed() {
    	
    	if (bSoftKeysHidden) {
			resumeSoftkeys();

			mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable,
					500);
		}
    }
    
    @Override
    protected void onDestroy() {
    	// onPause sets mAudioThread to null, so the check keeps onDestroy from calling quit on a
    	// missing thread.
    	if (mAudioThread != null)
    		mAudioThread.quit();

		super.onDestroy();

		// Ends the whole process after the superclass has run, which also discards every static
		// field, including the touch arrays.
		Process.killProcess(Process.myPid());
	}
    
    /**
     * Stops the view, audio, accelerometer and library in that order; the audio thread is dropped
     * so onResume builds a new one.
     */
    @Override
	protected void onPause() {
		super.onPause();

		mView.onPause();

		mAudioThread.quit();
		mAudioThread = null;
		
		if (AccelerometerManager.isListening()) { 
      	   //Stop the listener
      	   AccelerometerManager.stopListening();            	          	  
        }
		
		JetCarStuntsLib.onPause();
	}
    
    /**
     * Library and touch state are reset before super.onResume and the view's own resume, which
     * come last.
     */
    protected void onResume() {
    	resumeSoftkeysDelayed();
    	
    	if (mAudioThread == null) {
    		mAudioThread = new JetCarStuntsAudioThread();
    		mAudioThread.execute();
    	}
    	
    	if(AccelerometerManager.isSupported()) {
    		//Start Accelerometer Listening
    		AccelerometerManager.startListening(this);
    	}
    	
    	JetCarStuntsLib.onResume();
    	
    	// Clear touch info
    	for (int i=0; i<MAX_NUM_TOUCHES; i++) {
    		mTouchedArray[i] = false;
    		mTouchedArrayPrev[i] = false;
    	}
    	
    	super.onResume();
    	mView.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Regaining focus, for example after a dialog or the notification shade, re-hides the
    	// system bars.
    	if (hasFocus) {
    		resumeSoftkeysDelayed();
    	}
    }
    
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	// The back key is consumed on key-up, and MenuGoBack is handed to the view's event queue
    	// like the touch calls; every other key goes to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		mView.queueEvent(new Runnable() {
				public void run() {
					JetCarStuntsLib.MenuGoBack(JetCarStuntsBaseActivity.this);
				}
			});
    		
    		return true;
    	}
    	
    	return super.onKeyUp(keyCode, msg);
    	
    }
    
    public static Context getContext() {
    	return CONTEXT;
    }
    
    /**
     * Appends ".png" to the name, so "car" opens "car.png"; on IOException the error is logged and
     * null is returned, so callers must handle null.
     */
    public AssetFileDescriptor getAsset(String name) {    	
    	AssetFileDescriptor fd = null;   	
    	AssetManager assetManager = getAssets();
    	
    	try {
    		fd = assetManager.openFd(name + ".png");
		} catch (IOException e) {
			Log.e("jetcarstunts", e.getMessage());
		}
    	
    	return fd;
    }
    
	public boolean onTouch(View v, MotionEvent event) {
		
		// Update Touch info
	    int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
	    // For POINTER_DOWN and POINTER_UP this is the index of the pointer that changed; for other
	    // actions it is 0.
	    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerCount = event.getPointerCount();
	    int nTouchId;
	    int nTouchX;
	    int nTouchY;
	    
	    // Update Array with new data (Only update the array for the fingers that have been touched/released etc, otherwise fingers are lost)
	    for (int i = 0; i < pointerCount; i++) {
	        // The ID stays fixed for as long as a finger is down, so it serves as the slot number
	        // across events.
	        nTouchId = event.getPointerId(i);
	        nTouchX = (int) event.getX(i);
	        nTouchY = (int) event.getY(i);
	        
	        if ((nTouchId < 0) || (nTouchId >= MAX_NUM_TOUCHES)) continue;
	        
	        // DOWN and MOVE mark every pointer in the event as touched; actions not listed here,
	        // such as CANCEL, leave the arrays unchanged.
	        switch (actionMask) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_POINTER_DOWN:
                	mTouchedArray[nTouchId] = true;
                	mTouchXArray[nTouchId] = nTouchX;
                	mTouchYArray[nTouchId] = nTouchY;
	            	break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
                	// Only the pointer at pointerIndex is released; for example, with IDs 0 and 1
                	// held, lifting the finger at index 0 clears slot 0 and keeps slot 1 set.
                	if (i == pointerIndex)
                		mTouchedArray[nTouchId] = false;
                	else
                		mTouchedArray[nTouchId] = true;
                	mTouchXArray[nTouchId] = nTouchX;
                	mTouchYArray[nTouchId] = nTouchY;
	            	break;
	            case MotionEvent.ACTION_MOVE:
                	mTouchedArray[nTouchId] = true;
                	mTouchXArray[nTouchId] = nTouchX;
                	mTouchYArray[nTouchId] = nTouchY;
	            	break;
	        }
	    }
	    
	    // The count of held slots is passed to every engine call as the total touch count.
	    int nNumTouches = 0;
	    // Get number of touches in use
	    for (int i = 0; i < MAX_NUM_TOUCHES; i++) {
	        if (mTouchedArray[i])
	        	nNumTouches++;
	    }
	    
		final int nNumTouchesFinal = nNumTouches;
		
		// Virtual index only advances for touches that began or moved
		int nNumVirtual = 0;
		// Send touch event to game engine
        for (int i = 0; i < MAX_NUM_TOUCHES; i++) {
				// The position is slot i's own; nNumVirtual is the compacted index passed to the
				// engine. For example, if slots 0 and 3 are held and slot 1 just ended, the touches
				// get indices 0 and 1.
				final int x = mTouchXArray[i];
				// Final copies are needed because the runnables run later on the view's queue,
				// after the arrays may have changed again.
				final int y = mTouchYArray[i];
				final int nIndex = nNumVirtual;
				
				// Set now but not before is a begin; clear now but set before is an end, which
				// skips the increment so the ended slot uses no index; set both times is a move;
				// clear both times sends nothing.
				if (mTouchedArray[i] && !mTouchedArrayPrev[i]) {
					mView.queueEvent(new Runnable() {
						public void run() {
						 JetCarStuntsLib.touchBegan(JetCarStuntsBaseActivity.this, x, y, nIndex, nNumTouchesFinal);
						}
					});
				} else if (!mTouchedArray[i] && mTouchedArrayPrev[i]) {
					mView.queueEvent(new Runnable() {
						public void run() {
						 JetCarStuntsLib.touchEnded(JetCarStuntsBaseActivity.this, x, y, nIndex, nNumTouchesFinal);
						}
					});
					continue;
                } else if (mTouchedArray[i]) {
					mView.queueEvent(new Runnable() {
						public void run() {
						 JetCarStuntsLib.touchMoved(JetCarStuntsBaseActivity.this, x, y, nIndex, nNumTouchesFinal);
						}
					});
                } else {
                	continue;
                }
                
                // Reached only after a begin or move, so indices stay dense across held slots.
                nNumVirtual++;
        }
        
        // Update Touch data from this frame
		for (int i=0; i < MAX_NUM_TOUCHES; i++) {
			// This snapshot is what the next event compares against.
			mTouchedArrayPrev[i] = mTouchedArray[i];
		}
		
		// Always consumes the event, so the view gets no further touch handling.
		return true;
	
	}
	
	/**
	 * Unlike the touch calls, sensor values are passed to the library directly on the calling
	 * thread, not through the view's queue.
	 */
	public void onAccelerationChanged(final float x, final float y, final float z) {
		JetCarStuntsLib.sensorUpdate(x,y,z);
    }
	
	static void initAchievements() {
	}
	
	public void setupOpenfeint() {
		OFIsThere = true;
	}
	
	void setAchievementProgress(int index, float value) {
	}
	
	public void unlockAchievement(int index) {
	}
	
	public void collectGarbage() {
		// Only a request; the runtime may ignore it.
		System.gc();
	}
	
	public void userApprovedFeint() {
	}
	
	public void userDeclinedFeint() {
	}
	
	public void getChallengeStats() {
		// getNewChallengeCount always returns 0 in this class, so the library is always given a
		// count of zero.
		JetCarStuntsLib.OnlineConnectivitySetNewChallenges(this, getNewChallengeCount());
	}
	
	public void launchDashboard() {
		return;
	}
	
	public void launchDashboardWithLeaderboards(int boardIndex) {
		return;
	}
	
	public void launchDashboardWithFriends() {
		return;
	}
	
	public void launchDashboardWithAchievements() {
		return;
	}
	
	public void launchDashboardWithChallenges() {
		return;
	}
	
	public void changeDashboardOrientation(boolean bLandscape) {
		return;
	}
	
	/**
	 * Fixed to false, as is isOpenFeintOnline below.
	 */
	public boolean isOpenFeintApproved() {
		return false;
	}
	
	public void cancelFriendsRequest() {
	}
	
	public void exitApplication() {
		// Kills the process at once without finishing the activity, so onPause and onDestroy do
		// not run.
		Process.killProcess(Process.myPid());
	}
	
	public void buyLink() {
		Uri uri = Uri.parse("market://details?id=com.velvivia.jetcarstunts");
		// startActivity throws ActivityNotFoundException if no installed app can view this URI.
		startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
	}

	public void retrieveFriendsScores(int boardIndex) {
	}
	
	/**
	 * The score is in seconds; for example 125.5 gives 2 minutes, 5 seconds and 50 hundredths,
	 * formatted as "Time: 02.05.50".
	 */
	public void submitHighScore(int boardIndex, float score, int retryCount, byte[] ghost) {
		String leaderboardID = getLeaderboardID(boardIndex);
		String scoreMessage;
		// A retryCount of -1 means the message has no retry count.
		if (retryCount == -1) {
			
			int nMinutes = (int)score / 60;
			int nSeconds = (int)score % 60;
			int nHundredths = (int)(score * 100) % 100;
			
			scoreMessage = String.format("Time: %02d.%02d.%02d", nMinutes, nSeconds, nHundredths);
		} else {
			
			// Capped so the count fits the three-digit field; 1500 is shown as "Retry Count: 999".
			if (retryCount > 999)
				retryCount = 999;
			
			// Minutes are not capped, so 6000 seconds prints "100" in the two-digit field.
			int nMinutes = (int)score / 60;
			int nSeconds = (int)score % 60;
			int nHundredths = (int)(score * 100) % 100;
			
			scoreMessage = String.format("Retry Count: %03d  Time: %02d.%02d.%02d", retryCount, nMinutes, nSeconds, nHundredths);
		}
	}
	
	
	/**
	 * Indices 0 to 59 each map to a fixed ID string; any other index returns the empty string.
	 */
	private String getAchievementID(int nIndex) {
		String achievID = "";
		switch (nIndex) {
			case 0:
				achievID = "38733";
				break;
			case 1:
				achievID = "39723";
				break;
			case 2:
				achievID = "39903";
				break;
			case 3:
				achievID = "39913";
				break;
			case 4:
				achievID = "39923";
				break;
			case 5:
				achievID = "39933";
				break;
			case 6:
				achievID = "39943";
				break;
			case 7:
				achievID = "39963";
				break;
			case 8:
				achievID = "39983";
				break;
			case 9:
				achievID = "40033";
				break;
			case 10:
				achievID = "40053";
				break;
			case 11:
				achievID = "40073";
				break;
			case 12:
				achievID = "40093";
				break;
			case 13:
				achievID = "40123";
				break;
			case 14:
				achievID = "40133";
				break;
			case 15:
				achievID = "40143";
				break;
			case 16:
				achievID = "40153";
				break;
			case 17:
				achievID = "40163";
				break;
			case 18:
				achievID = "40183";
				break;
			case 19:
				achievID = "40193";
				break;
			case 20:
				achievID = "40203";
				break;
			case 21:
				achievID = "40233";
				break;
			case 22:
				achievID = "40243";
				break;
			case 23:
				achievID = "40273";
				break;
			case 24:
				achievID = "40293";
				break;
			case 25:
				achievID = "40303";
				break;
			case 26:
				achievID = "40313";
				break;
			case 27:
				achievID = "40323";
				break;
			case 28:
				achievID = "40333";
				break;
			case 29:
				achievID = "40343";
				break;
			case 30:
				achievID = "40353";
				break;
			case 31:
				achievID = "40393";
				break;
			case 32:
				achievID = "40383";
				break;
			case 33:
				achievID = "40373";
				break;
			case 34:
				achievID = "40423";
				break;
			case 35:
				achievID = "40413";
				break;
			case 36:
				achievID = "40403";
				break;
			case 37:
				achievID = "40433";
				break;
			case 38:
				achievID = "40443";
				break;
			case 39:
				achievID = "371214";
				break;
			case 40:
				achievID = "371224";
				break;
			case 41:
				achievID = "371234";
				break;
			case 42:
				achievID = "371244";
				break;
			case 43:
				achievID = "371254";
				break;
			case 44:
				achievID = "371264";
				break;
			case 45:
				achievID = "371024"; 
				break;
			case 46:
				achievID = "371054";
				break;
			case 47:
				achievID = "371124";
				break;
			case 48:
				achievID = "371154";
				break;
			case 49:
				achievID = "371184";
				break;
			case 50:
				achievID = "371034";
				break;
			case 51:
				achievID = "371064";
				break;
			case 52:
				achievID = "371134";
				break;
			case 53:
				achievID = "371164";
				break;
			case 54:
				achievID = "371194";
				break;
			case 55:
				achievID = "371044";
				break;
			case 56:
				achievID = "371074";
				break;
			case 57:
				achievID = "371144";
				break;
			case 58:
				achievID = "371174";
				break;
			case 59:
				achievID = "371204";
				break;
			default:
				break;
		
		}

		return achievID;
	}

	/**
	 * All three switches run in turn on the same index, but their ranges (0 to 35, 88 to 113 and
	 * 72 to 79) do not overlap, so at most one assigns; other indices return the empty string.
	 */
	private String getLeaderboardID(int nIndex) {
		String leaderboardID = "";
		switch (nIndex) {
			case 0:
				leaderboardID = "40943";
				break;
			case 1:
				leaderboardID = "40823";
				break;
			case 2:
				leaderboardID = "40803";
				break;
			case 3:
				leaderboardID = "40813";
				break;
			case 4:
				leaderboardID = "41013";
				break;
			case 5:
				leaderboardID = "40863";
				break;
			case 6:
				leaderboardID = "40873";
				break;
			case 7:
				leaderboardID = "40913";
				break;
			case 8:
				leaderboardID = "40853";
				break;
			case 9:
				leaderboardID = "40883";
				break;
			case 10:
				leaderboardID = "40903";
				break;
			case 11:
				leaderboardID = "40963";
				break;
			case 12:
				leaderboardID = "40893";
				break;
			case 13:
				leaderboardID = "40973";
				break;
			case 14:
				leaderboardID = "40923";
				break;
			case 15:
				leaderboardID = "40983";
				break;
			case 16:
				leaderboardID = "40993";
				break;
			case 17:
				leaderboardID = "41023";
				break;
			case 18:
				leaderboardID = "40933";
				break;
			case 19:
				leaderboardID = "41003";
				break;
			case 20:
				leaderboardID = "40953";
				break;
			case 21:
				leaderboardID = "41043";
				break;
			case 22:
				leaderboardID = "41033";
				break;
			case 23:
				leaderboardID = "41053";
				break;
			case 24:
				leaderboardID = "41063";
				break;
			case 25:
				leaderboardID = "41083";
				break;
			case 26:
				leaderboardID = "41143";
				break;
			case 27:
				leaderboardID = "41153";
				break;
			case 28:
				leaderboardID = "41073";
				break;
			case 29:
				leaderboardID = "41103";
				break;
			case 30:
				leaderboardID = "41113";
				break;
			case 31:
				leaderboardID = "41133";
				break;
			case 32:
				leaderboardID = "41123";
				break;
			case 33:
				leaderboardID = "41093";
				break;
			case 34:
				leaderboardID = "41163";
				break;
			case 35:
				leaderboardID = "40793";
				break;
			default:
				break;
		}

		// Second range, 88 to 113.
		switch (nIndex) {
			case 88:
				leaderboardID = "364153";
				break;
			case 89:
				leaderboardID = "364163";
				break;
			case 90:
				leaderboardID = "364173";
				break;
			case 91:
				leaderboardID = "364183";
				break;
			case 92:
				leaderboardID = "364193";
				break;
			case 93:
				leaderboardID = "364203";
				break;
			case 94:
				leaderboardID = "364213";
				break;
			case 95:
				leaderboardID = "364223";
				break;
			case 96:
				leaderboardID = "364233";
				break;
			case 97:
				leaderboardID = "364243";
				break;
			case 98:
				leaderboardID = "364253";
				break;
			case 99:
				leaderboardID = "364263";
				break;
			case 100:
				leaderboardID = "364273";
				break;
			case 101:
				leaderboardID = "364283";
				break;
			case 102:
				leaderboardID = "364293";
				break;
			case 103:
				leaderboardID = "364303";
				break;
			case 104:
				leaderboardID = "364313";
				break;
			case 105:
				leaderboardID = "364323";
				break;
			case 106:
				leaderboardID = "364333";
				break;
			case 107:
				leaderboardID = "364343";
				break;
			case 108:
				leaderboardID = "364353";
				break;
			case 109:
				leaderboardID = "364363";
				break;
			case 110:
				leaderboardID = "364373";
				break;
			case 111:
				leaderboardID = "364383";
				break;
			case 112:
				leaderboardID = "364393";
				break;
			case 113:
				leaderboardID = "364403";
				break;
			default:
				break;
		
		}
		
		// Third range, 72 to 79, checked after 88 to 113 even though it holds the lower indices.
		switch (nIndex) {
			case 72:
				leaderboardID = "364413";
				break;
			case 73:
				leaderboardID = "364423";
				break;
			case 74:
				leaderboardID = "364433";
				break;
			case 75:
				leaderboardID = "364443";
				break;
			case 76:
				leaderboardID = "364453";
				break;
			case 77:
				leaderboardID = "364463";
				break;
			case 78:
				leaderboardID = "364473";
				break;
			case 79:
				leaderboardID = "364483";
				break;
			default:
				break;
		
		}

		return leaderboardID;
	}
	
	/**
	 * Fixed at zero, which is what getChallengeStats reports.
	 */
	public int getNewChallengeCount() {
		return 0;
	}
	
	public String getUserName() {
		// Always the empty string.
		return "";
	}

	public boolean isOpenFeintOnline() {
		return false;
	}
}
