package com.velvivia.jetcarstuntslite;

/**
 * Native methods bind by their JNI names, built from package, class and method name, so renaming
 * any of these breaks the link unless the native side registers them explicitly. A missing symbol
 * only throws UnsatisfiedLinkError when that method is first called.
 */
public class JetCarStuntsLib {

    /******************************************************************/
    /*                    GAME METHODS                                */
    /******************************************************************/
  
//Intended to signal timing to the C++ code. The C++ native code processes 
//the various game systems. usecs is the number of microseconds since the 
//last call to step.
    public native static void step(JetCarStuntsActivity activity, int usecs);

    /**
     * Static methods like this receive the class, not an instance, on the native side. The
     * activity is passed explicitly so native code has an object to call back into.
     */
    public native static void onSurfaceChanged(JetCarStuntsActivity activity, 
            int w, int h);
    /**
     * The lifecycle calls carry no activity, so native code gets no object reference through them.
     */
    public native static void onPause();
    public native static void onResume();
    public native static void onDestroy();

    /** 
     * Triggered at the point of the call to this JNI method, the game is assumed
     * to be paused. 
     */
    public native static void GameDisplayConnectivityMessage(
            JetCarStuntsActivity activity, String message);

    /**
     * The game attempts to restart the user previous moment
     */
    public native static void GameChallengeRestart(JetCarStuntsActivity activity);  
    
    /**
     * View selected replay
     * 
     * @param data the sequence of events to replay
     * @param playerName the name of the player
     */    
    public native static void GameViewReplay(JetCarStuntsActivity activity, 
            byte[] data, String playerName);  
     
    /**************************************************************************/
    /*                                MENUS                                   */
    /**************************************************************************/
 
    /**
     * End menu call every time when some menu ends
     */
    public native static void MenuGoBack(JetCarStuntsActivity activity);    
        
    /**
     * Native library wants to start the menu that
     * allow to select friend, and the previous actions turned out successfully
     */
    public native static void MenuChallengeFriendDone(JetCarStuntsActivity activity);     
    
    /**
     * Native library wants to start the menu that
     * allow to select  friend, and the previous actions 
     * were completed as unsuccessfully
     */
    public native static void MenuChallengeFriendDoneCanceled(
            JetCarStuntsActivity activity); 
    
    /**
     * Native library wants to start the menu that
     * allow to select  friend, and the previous actions 
     * were completed as unsuccessfully because the user is offline
     */
    public native static void MenuChallengeFriendErrorOffline(
            JetCarStuntsActivity activity);

    /******************************************************************/
    /*       DISPLAY MESSAGES RELATED TO ONLINE FEATURES              */
    /******************************************************************/
  
    /**
     * Sets the "no friends are using this game" message.
     */
    public native static void OnlineConnectivityFriendsNotApproved(
            JetCarStuntsActivity activity);
  
    /**
     * Sets the "you're playing as guest" message.
     */
    public native static void OnlineConnectivityDisableFriendsScores(
            JetCarStuntsActivity activity);
    
    /**
     * Sets the "you're offline. setting personal top score was offline" message.
     */    
    public native static void OnlineConnectivitySetOpenFeintTheir(
            JetCarStuntsActivity activity);  
   
    /**
     * Allows inform about the number of new challenge
     * received form friends
     */       
    public native static void OnlineConnectivitySetNewChallenges(
            JetCarStuntsActivity activity, int NewChallenges);  
    
    /**
     * Allows set number of friends for current
     * OpenFeint user
     */   
    public native static void OnlineConnectivitySetNumberOfFriends(
            JetCarStuntsActivity activity, int iNumberOfFriends);    
    
    /**
     * Allows set friends`s current friend show cont for current
     * OpenFeint user
     */     
    public native static void OnlineConnectivitySetFriendsScores(
            JetCarStuntsActivity activity, 
            int iFriendsNumber, 
            int iFriendsScore, 
            String strFriendsName, 
            String strFriendsPic, 
            int iFriendsRank);    
    
    /**
     * Sets the "you're offline. attempt to get friend's score was offline" message.
     */    
    public native static void OnlineConnectivityFriendsOffline(
            JetCarStuntsActivity activity);  
 
    /**
     * Trys to get friends code, in case if it is available - this function
     * sets friends top scrores withing the game
     * iCallCounter - special parameter, define how often this function
     * has been call previously if previous call failed
     */     
    public native static void OnlineConnectivityTryToGetFriendsScores(
            JetCarStuntsActivity activity, int iCallCounter);
    
    /**************************************************************************************/
    /*                                OPENGL/REFLECTION/FILE                              */
    /**************************************************************************************/
  
    public native static void sensorUpdate(float x, float y, float z);  
    /**
     * None of these methods is overloaded, so the JNI name does not encode parameters. Changing a
     * parameter list still links, but the native code then reads its arguments wrongly with no
     * error. Keep the Java and native signatures matched by hand.
     */
    public native static void touchMoved(JetCarStuntsActivity activity, 
            int x, int y, int id, int numTaps);
    public native static void touchBegan(JetCarStuntsActivity activity, 
            int x, int y, int id, int numTaps);
    public native static void touchEnded(JetCarStuntsActivity activity, 
            int x, int y, int id, int numTaps);

    /**
     * Tells the native library where user files are stored
     */
    public native static void setUserFilesPath(String path);

  //Audio
  public native static void fillAudioBuffer(short[] buffer, int iSize);

  //Load the shared libraries
  static {
      // This runs once, when the class is first initialized, before any native method can be
      // called. If the library fails to load, initialization throws, and later uses of this class
      // fail with NoClassDefFoundError.
      System.loadLibrary("jetcarstunts");	
  }
}
