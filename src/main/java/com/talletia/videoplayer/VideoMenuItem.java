package com.talletia.videoplayer;

/**
 * Holds a title id and an icon id for one menu entry.
 */
public class VideoMenuItem {
    VideoMenuItem(int titleid, int iconid) {
        titleItems = titleid;
        iconItems = iconid; 
    }
    
    public int titleItems;
    public int iconItems;    

}
