/*
 * Holds only string constants: one path key and three bucket names.
 */
package com.talletia.videoplayer.util;

public class BucketNames {
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String IMPORTED = "Imported";
    public static final String EDITED_ONLINE_PHOTOS = "EditedOnlinePhotos";
    public static final String DOWNLOAD = "download";
}
