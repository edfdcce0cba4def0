package com.online.player.util;

/**
 * This class contains the flags for debugging.
 */
public class DebugFlags {

    // TAG string for all logging
    public static final String LOGTAG = "EStream";

    /**
     * Every flag here is a compile-time constant, so code guarded by a flag is compiled in or
     * dropped with no runtime switch.
     */
    public static final boolean NETWORK = true;
    
    public static final boolean HUATE = true;
    
    // ConnectionThread
    public static final boolean CONNECTION_THREAD = true;
    
    // LoadListener
    public static final boolean LOAD_LISTENER = true;
    
    // FrameLoader
    public static final boolean FRAME_LOADER = true;
    
    // RequestQueue
    public static final boolean REQUEST_QUEUE = true;
    
    // UrlUtil
    public static final boolean URL_UTIL = true;
    
    // SystemFacade
    public static final boolean SYSTEM_FACADE = true;
    
    // CookieManager
    public static final boolean COOKIE_MANAGER = true;
    
    // CookieSyncManager
    public static final boolean COOKIE_SYNC_MANAGER = true;
    
    // CacheManager
    public static final boolean CACHE_MANAGER = true;
    
    // CallbackProxy
    public static final boolean CALLBACK_PROXY = true;
    
    // WebSyncManager
    public static final boolean WEB_SYNC_MANAGER = true;

    /**
     * Flags are true, so all guarded logging stays enabled.
     */
    public static final boolean HEADS = true;
}
