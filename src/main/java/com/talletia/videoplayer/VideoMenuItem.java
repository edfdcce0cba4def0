/*
 * Pairs a menu entry's title resource id with its icon resource id.
 */
package com.talletia.videoplayer;

public class VideoMenuItem {
    VideoMenuItem(int titleid, int iconid) {
        titleId = titleid;
        iconId = iconid; 
    }
    
    public int titleId;
    public int iconId;    

}
