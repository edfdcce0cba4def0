package com.talletia.videoplayer;

/**
 * Held as a field by VideoBrowserActivity and never used.
 */
public class MenuListAdapter {
}
