package com.online.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.online.player.bean.ListViewData;
import com.talletia.videoplayer.MovieActivity;

public class MediaPlayHelper {

    public static void Play(Context ctx, String path, ListViewData data) {
        Intent intent = new Intent(ctx,MovieActivity.class);
        // The intent carries the stream URI as its data and the entry's name as Intent.EXTRA_TITLE,
        // which the player shows. The "Estream" extra marks it as online video.
        intent.setData(Uri.parse(path));
    	intent.putExtra("item",data);//自定义的listviewData数据
    	intent.putExtra(Intent.EXTRA_TITLE, data.name);
    	// 标记为在线视频
    	intent.putExtra("Estream","OnLineVideo");
        ctx.startActivity(intent);
    }
    
    public static void SimplePlay(Context ctx, String path, String name) {
    }

    public static void insertPlay(Context ctx, ListViewData data) {
        ZDDatabaseNew dataBase = new ZDDatabaseNew(ctx);
        // Records a history entry with the current time in milliseconds as vTime. If data.id is
        // already recorded, insertPlay skips the insert and returns RESULT_REDO.
        dataBase.insertPlay(data.id, null,
                data.name, null, 0, System.currentTimeMillis(),
                String.valueOf(data.rating), data.resUrl, data.imgpath);
        dataBase.close();
    }
}
