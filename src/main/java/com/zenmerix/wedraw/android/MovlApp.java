/*
 * Holds app-wide state for the life of the process: one gateway, the player profile, the analytics
 * tracker and a cache of draw-view events. The gateway is built from the stored server name and
 * the debug flag, and the profile is mirrored between fields and default shared preferences. A
 * gateway listener added in onCreate keeps the game data from the latest onStateChange event,
 * which the game screens read to route or render. The draw-event cache outlives individual
 * activities, so a recreated drawing screen can repaint its canvas.
 */
package com.zenmerix.wedraw.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zenmerix.wedraw.android.component.DrawViewEvent;
import com.zenmerix.wedraw.android.gateway.Gateway;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;
import com.zenmerix.wedraw.android.gateway.IGatewayEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for app-wide objects
 */
public class MovlApp extends Application
{
    public static final String FB_APP_ID = "YOUR_FB_APP_ID";
    public static final String DEFAULT_SERVER_NAME = "server.example";
    public static final String LOG_TAG = "WeDraw";

    static final String SERVER_NAME_KEY = "serverName";
    private static final String PLAYER_NAME_KEY = "playerName";
    private static final String PLAYER_AVATAR_URL_KEY = "playerAvatarUrl";
    private static final String LOGIN_TYPE_KEY = "loginType";
    private static final String EXTERNAL_USER_ID_KEY = "xUserId";

    private static final boolean DEVELOPER_MODE = false;
    
    private ConnectivityManager cMgr;
    private SharedPreferences prefs;

    private Gateway gateway;
    private String playerName;
    private String playerAvatarUrl;
    private String serverName;
    /**
     * True only for debuggable builds, and passed to the Gateway constructor once.
     */
    private boolean debugMode;
    private String loginType;
    private String externalUserId;

    protected GoogleAnalyticsTracker tracker;    // Google Analytics tracker

    /**
     * Replaced on every onStateChange event, and null until the first one arrives.
     */
    private GameData gameDataFromLastStateEvent;

    // For draw view after orientation changes
    private List<DrawViewEvent> drawViewEventCache;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Enable debug mode for debuggable builds
        int flags = getApplicationInfo().flags;
        // Tests the FLAG_DEBUGGABLE bit of the manifest flags; any other bits are ignored.
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            debugMode = true;
        }

        cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Initialize prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set server name
        serverName = prefs.getString(SERVER_NAME_KEY, DEFAULT_SERVER_NAME);
        // Name and avatar default to null when never saved; login type and external user id
        // default to "1".
        playerName = prefs.getString(PLAYER_NAME_KEY, null);
        playerAvatarUrl = prefs.getString(PLAYER_AVATAR_URL_KEY, null);
        loginType = prefs.getString(LOGIN_TYPE_KEY, "1");
        externalUserId = prefs.getString(EXTERNAL_USER_ID_KEY, "1");

        // The gateway is built once with the server name read here, so a later change to the
        // stored name is not seen by it during this process.
        gateway = new Gateway(serverName, debugMode);
        // Registered for the whole process, so it records state changes even while no game screen
        // is resumed.
        gateway.addEventListener("onStateChange", new IGatewayEventListener()
        {
            public void handleEvent(GatewayEvent event)
            {
                gameDataFromLastStateEvent = getGameDataFromEvent(event);
            }
        });

        drawViewEventCache = new ArrayList<DrawViewEvent>();

        // init google-analytics
        tracker = GoogleAnalyticsTracker.getInstance();
        // Starts the tracker with a dispatch period argument of 20, using this application as
        // context.
        tracker.start(MovlActivity.ANALYTICS_ACCOUNT_ID, 20, this);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // Shuts down the one gateway when the application is told to terminate.
        gateway.shutdown();
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }

    public Gateway getGateway()
    {
        return gateway;
    }

    public String getPlayerAvatarUrl()
    {
        return playerAvatarUrl;
    }

    public String getServerName()
    {
        return serverName;
    }

    public String getPlayerName()
    {
        return playerName;
    }

    public String getLoginType()
    {
        return loginType;
    }

    public String getExternalUserId()
    {
        return externalUserId;
    }

    public SharedPreferences getPrefs()
    {
        return prefs;
    }

    public GoogleAnalyticsTracker getTracker()
    {
        return tracker;
    }

    public GameData getGameDataFromLastStateEvent()
    {
        return gameDataFromLastStateEvent;
    }

    /**
     * Returns the live list, not a copy; PlayGameDrawActivity passes it straight to DrawView.draw
     * to repaint.
     */
    public List<DrawViewEvent> getDrawViewEventCache()
    {
        return drawViewEventCache;
    }

    public void clearDrawViewEventCache()
    {
        drawViewEventCache.clear();
    }

    public void addDrawViewEventToCache(DrawViewEvent drawEvent)
    {
        drawViewEventCache.add(drawEvent);
    }

    /**
     * Putting null removes each key, so the next start falls back to the defaults. Name and avatar
     * then read as null, but login type and external id read as "1", while the fields here stay
     * null until then.
     */
    public void clearPlayer()
    {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PLAYER_NAME_KEY, null);
        e.putString(PLAYER_AVATAR_URL_KEY, null);
        e.putString(LOGIN_TYPE_KEY, null);
        e.putString(EXTERNAL_USER_ID_KEY, null);
        // commit writes synchronously before the fields are cleared.
        e.commit();

        playerName = null;
        playerAvatarUrl = null;
        loginType = null;
        externalUserId = null;
    }

    /**
     * Preferences are written first and then the fields, so the getters and the next process start
     * see the same profile.
     */
    public void updatePlayer(String name, String iconUrl, String loginType, String externalUserId)
    {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PLAYER_NAME_KEY, name);
        e.putString(PLAYER_AVATAR_URL_KEY, iconUrl);
        e.putString(LOGIN_TYPE_KEY, loginType);
        e.putString(EXTERNAL_USER_ID_KEY, externalUserId);
        e.commit();

        playerName = name;
        playerAvatarUrl = iconUrl;
        this.loginType = loginType;
        this.externalUserId = externalUserId;
    }

    /**
     * Each param is cast to String and passed to GameData in the order id, userId, userName,
     * round, word; the word comes from the "word" param.
     */
    private GameData getGameDataFromEvent(GatewayEvent event)
    {
        String id = (String) event.getParam("id");
        String userName = (String) event.getParam("userName");
        String userId = (String) event.getParam("userId");
        String round = (String) event.getParam("round");
        String drawWord = (String) event.getParam("word");
        return new GameData(id, userId, userName, round, drawWord);
    }

    /**
     * True only when an active network exists and its state is CONNECTED; a connecting or missing
     * network gives false.
     */
    public boolean connectionPresent()
    {
        NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
        if (netInfo == null)
            return false;
        return netInfo.getState() != null && netInfo.getState().equals(NetworkInfo.State.CONNECTED);
    }

    /**
     * Prefer IPv4 for network connections
     */
    static
    {
        // Runs when the class loads, before onCreate builds the gateway, so network code in this
        // process sees these properties.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }
}
