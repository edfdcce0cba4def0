/*
 * Builds the popup menu for one video row in MediaStore and carries out its actions: delete after
 * a confirmation dialog, a details dialog, sharing through a chooser, and rename. Callers get an
 * instance from getInstance, which keeps one cached instance and one context in static fields and
 * replaces them when a different context asks. The menu's click handler reads the id that
 * makePopMenu stored and runs the chosen action against the video row with that _ID. Rename spans
 * renameVideo (query and dialog), mTextWatcher (enables OK only for non-blank text) and renameItem
 * (file move and MediaStore update), which the dialog field links.
 */
package com.talletia.videoplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.util.Utils;
import com.talletia.videoplayer.util.ZteDrm;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopMenuOperation
{
    private static final String TAG = "Videoapp-PopMenuOperation";

    /**
     * Row id of the last makePopMenu call on this instance.
     */
    private long mId;
    /**
     * Static, so every instance and getInstance share whatever context the constructor received
     * last.
     */
    private static Context mContext;
    private static PopMenuOperation mPopMenuOperation = null;
    /**
     * The current rename dialog; mTextWatcher reaches its OK button through this field.
     */
    AlertDialog dialog;



    public PopMenuOperation(Context context)
    {
        this.mContext = context;
    }

    public static PopMenuOperation getInstance(Context caller)
    {

        // The cached instance is reused only while the caller equals the stored context; another
        // activity gets a fresh instance, which also replaces the shared context.
        if (mContext == null || !caller.equals(mContext))
        {
           
            mPopMenuOperation = new PopMenuOperation(caller);
        } 
        return mPopMenuOperation;
    }
    public PopupMenu makePopMenu(View v, final long id)
    {
        PopupMenu popupMenu = null;

        popupMenu = new PopupMenu(mContext, v);

        Menu menu = popupMenu.getMenu();
        // The click handler reads this field, not the final id parameter, so each menu acts on the
        // id from the most recent makePopMenu call on this instance.
        mId = id;
        popupMenu.getMenuInflater().inflate(R.menu.video_list_popupmenu, menu);
        MenuItem share = menu.findItem(R.id.context_menu_share); 
        // DRM-protected items hide Share; Delete, Details and Rename stay visible.
        boolean isDrm= ZteDrm.getInstance(mContext).checkIsDRMfromFilesResolver(id);
       
        if(isDrm )
        {
        share.setVisible(false);
        }

        /* 注册menu里面的item被选中时的监听器 */
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.context_menu_delete:
                      deleteItem(mContext.getContentResolver(),  mId);
                        break;

                    case R.id.context_menu_details:
                        videoInfo(mContext, mId);
                        break;

                    case R.id.context_menu_share:
                        shareItem(mContext, mId);
                        break;

                    case R.id.context_menu_rename:
                        renameVideo(mContext, mId);
                        break;
                    default:
                        break;
                }
                // Returning true marks every item click as handled, including unknown ids.
                return true;
            }

        });
        return popupMenu;
    }

    private void deleteItem(final ContentResolver resolver, final long id)
    {
        DialogInterface.OnClickListener ConfirmOnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The file is deleted only from the positive button; Cancel does nothing, and
                // AlertDialog buttons dismiss the dialog in either case.
                Utils.deleteFileVideo(mContext, id);
            }

        };

        DialogInterface.OnClickListener CancelOnClickListener = new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
            }
        };
        AlertDialog mConfirmDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.popup_delete)
                .setMessage(R.string.video_deleted)
                .setPositiveButton(R.string.ok, ConfirmOnClickListener)
                .setNegativeButton(R.string.cancel, CancelOnClickListener)
                .create();
        mConfirmDialog.show();

    }

    /**
     * 视频单个分享：获取要分享的路径，创建意图，设置分享文件的数据和类型及分享行为，
     * 通过Intent启动选择器。
     */
    void shareItem(Context context, long id)
    {
        /* shareUri - 视频路径 */
        Uri shareUri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

        /* Intent - 分享 */
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND).setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Needed because startActivity may be called from a context that is not an Activity, where
        // Android requires a new task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shareDialogTitle = context.getResources().getString(
                R.string.share);
        context.startActivity(Intent.createChooser(shareIntent,
                shareDialogTitle));
    }

    private void renameVideo(Context contex_rename, long id)
    {
          String[] cols = new String[] { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATE_TAKEN, };
        // The id is a long concatenated into the selection, so it matches at most the one row with
        // that _ID.
        String WhereClause = MediaStore.Video.Media._ID + " = " + id;

        Cursor cursor = null;
        String mCurrentVideoId = null;
        String mCurrentVideoData = null;
        String mCurrentVideoName = null;
     
                
        try
        { 
        	cursor = Utils.query(contex_rename,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, WhereClause, null,
                    null);
            if (cursor != null && cursor.moveToFirst())
            {
                mCurrentVideoId = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                mCurrentVideoData = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                mCurrentVideoName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even if a column lookup throws.
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    Log.d(TAG,"renameVideo:Exception"+e);
                }
            }
        }

       // If no row matched, mCurrentVideoId is still null and there is nothing to rename.
       if (mCurrentVideoId == null)
           return;
       // The values are copied into finals so the OK listener can capture them after this method
       // returns.
       final long mRenameId=Long.parseLong(mCurrentVideoId);
       final String mOriginalName=mCurrentVideoName;
       final String mRenameData=mCurrentVideoData;
      View rename_layout = LayoutInflater.from(contex_rename).inflate(R.layout.video_rename,
              null);
     final EditText ev = (EditText) rename_layout
              .findViewById(R.id.edittext);
      // The text is set before the watcher is added, because the watcher reads the dialog field,
      // which is only assigned at create(); as a result OK starts enabled whatever the title is.
      ev.setText(mOriginalName);
      ev.selectAll();
      ev.addTextChangedListener(mTextWatcher);   
      AlertDialog.Builder builder = new AlertDialog.Builder(contex_rename);
      builder.setTitle(R.string.rename_file)
          .setView(rename_layout)
         
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
          { 
             public void onClick(DialogInterface dialog, int whichbutton)
          {
          
                 renameItem(mContext,mRenameId,mOriginalName,mRenameData,ev);
         }
         })
         .setNegativeButton(android.R.string.cancel, null);
      dialog=builder.create();
     // 弹出对话框并显示打开软件盘
      dialog.show();
      Window window = dialog.getWindow();
      // Keeps the soft keyboard open so the selected name can be overtyped at once.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    // 监听器
    private TextWatcher mTextWatcher = new TextWatcher(){
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String typedname = s.toString();  // 实时抓取键入的重命名字符
            // Trimming makes a name of spaces alone count as blank, for example "   " disables OK.
            if (typedname.trim().length() == 0) {        // 若键入名称为空白，关闭“确定”按钮
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);                
            }
            else {                                       // 开启“确定”按钮
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
        public void afterTextChanged(Editable arg0) {
        }
    };
    protected void renameItem(Context contex_rename, final Long mRenameId,  final String mOriginalName, final String mRenameData, EditText ev) {
        
// The checks run in order: a blank original title returns silently, a blank new name shows a
// toast, an unchanged name reports success without touching the file, and only a real change moves
// the file.
String rename_name = ev.getText().toString();
        if (mOriginalName.trim().length()==0)
        {
             return;
        }
        else if (rename_name.trim().length()==0)
          {
               Toast.makeText(contex_rename,contex_rename.getString(R.string.video_rename_not_null),Toast.LENGTH_SHORT).show();
         }
      
      else if (rename_name.equals(mOriginalName))
        {
             Toast.makeText(
                     contex_rename,
                    contex_rename.getString(R.string.video_rename_success) + " " +rename_name,
                     Toast.LENGTH_SHORT).show();
        }
        else
        {
           // Example: data /sdcard/Movies/a.mp4 and new name b give toname b.mp4 and toPath
           // /sdcard/Movies/b.mp4, in the same folder.
           File fromFile= new File(mRenameData);
           // Keeps the old extension, if the file name has one.
           String toname  =  rename_name+ getExtension(mRenameData);
           String toPath  =  fromFile.getParent() + "/" + toname;
        // before rename, check the name is valid with Utils.isValidFilename
         if (toPath !=null && toPath.length()>0)
          {
            // The name is checked before any file access, so an invalid name never reaches
            // renameTo.
            if (!Utils.isValidFilename(rename_name))
             {
                 Toast.makeText(contex_rename,contex_rename.getString(R.string.video_rename_invalid),Toast.LENGTH_SHORT).show();
              }
            else
           {
              File file = new File(toPath);
      
             // before changing it, check whether the dest file exists.

              if (file.exists())
              { 
                // An existing target is reported, and the file is not overwritten.
                Toast.makeText(contex_rename,contex_rename.getString(R.string.video_rename_exist)+" "+rename_name,Toast.LENGTH_SHORT).show();            
              }
             else
              {
               ContentResolver resolver = contex_rename.getContentResolver();
               ContentValues values = new ContentValues(1);
               // description: update media info
                if (fromFile.renameTo(new File(toPath)))    // try to rename
              {
                   // MediaStore is updated only after renameTo succeeds, so the row's TITLE (no
                   // extension), DATA (full path) and DISPLAY_NAME (with extension) follow the
                   // file that now exists.
                   values.put(MediaStore.Video.Media.TITLE, rename_name);
                   values.put(MediaStore.Video.Media.DATA, toPath);
                   values.put(MediaStore.Video.Media.DISPLAY_NAME, toname);
                   resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values, MediaStore.Video.Media._ID + "=?",new String[] { Long.valueOf(mRenameId).toString() });
                   // Notifies observers registered on the media root URI that media content
                   // changed.
                   resolver.notifyChange(Uri.parse("content://media"), null);
                   Toast.makeText(
                            contex_rename,
                            contex_rename.getString(R.string.video_rename_success) + " " +rename_name,
                            Toast.LENGTH_SHORT).show();                    
                }
               else
                {
                  Toast.makeText(contex_rename,contex_rename.getString(R.string.video_rename_failed),Toast.LENGTH_SHORT).show();
                                        
             }
          }
     
        }
      }  
    }
  } 
    private static String getExtension(String filePath) {
        // Returns from the last dot of the file name on, dot included, e.g. ".mp4"; a file name
        // without a dot gives "".
        int dot = filePath.lastIndexOf(".");
        // Comparing with the last slash ignores dots in folder names: "/movies.v2/clip" has its
        // last dot at 7 and its last slash at 10, so it returns "".
        return dot > filePath.lastIndexOf("/") ? filePath.substring(dot) : "";
    }
/**
 * videoInfo() is to show the details of a video.
 */
    void videoInfo(Context context, long id)
    {
        String[] cols = new String[] { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATE_TAKEN, };
        String WhereClause = MediaStore.Video.Media._ID + " = " + id;

        // Queries the single row with this _ID, reading the same columns as renameVideo.
        Cursor cursor = Utils.query(context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, WhereClause, null,
                null);
        // A missing row (an empty or null cursor) shows no details.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return;
        }
        String mCurrentVideoName = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        long mCurrentVideoSize = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        String mCurrentVideoMimetype = cursor
                .getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        // The cast binds before the division, so the millisecond value is narrowed to int and then
        // divided into whole seconds.
        int mCurrentVideoDuration = (int) cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
        long mCurrentVideoDataTaken = cursor.getLong(cursor
                .getColumnIndexOrThrow(VideoColumns.DATE_TAKEN));
        String mCurrentVideoData = cursor.getString(cursor
                .getColumnIndexOrThrow(VideoColumns.DATA));

        // Every column is read before this close, so nothing below touches the cursor.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        // The stored path goes through Utils.getSavedPathInfo before display.
        mCurrentVideoData = Utils.getSavedPathInfo(mContext,
                mCurrentVideoData);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.video_info_tx, null);

        TextView tv5 = (TextView) layout.findViewById(R.id.video_path);
        // The path view gets setText, which replaces its text; the other fields use append, which
        // keeps any text the layout already puts in them.
        tv5.setText(mCurrentVideoData);

        TextView tv6 = (TextView) layout.findViewById(R.id.video_title);
        tv6.append(mCurrentVideoName);

        int h, m, s;
        // Example: 3725 s gives h = 1, m = (3725 - 3600)/60 = 2 and s = 3725 - 3720 = 5; with 125
        // s, h is 0 and the shorter minutes-seconds format is chosen.
        h = mCurrentVideoDuration / 3600;
        m = (mCurrentVideoDuration - h * 3600) / 60;
        s = mCurrentVideoDuration - (h * 3600 + m * 60);

        String strDurinfo;
        if (h == 0)
        {
            strDurinfo = String.format(context.getString(R.string.details_ms),
                    m, s);
        }
        else
        {
            strDurinfo = String.format(context.getString(R.string.details_hms),
                    h, m, s);
        }

        TextView tv2 = (TextView) layout.findViewById(R.id.video_duration);
        tv2.append(strDurinfo);

        String fileSz;
        // A negative size shows as blank; otherwise Formatter renders it in human-readable units.
        if (mCurrentVideoSize < 0)
        {
            fileSz = "";
        }
        else
        {

            fileSz = Formatter.formatFileSize(context, mCurrentVideoSize);
        }

        TextView tv3 = (TextView) layout.findViewById(R.id.video_size);
        tv3.append(fileSz);
        // description:Format the time is12 /24 hour
        String strTimeFormat = Settings.System.getString(
                 mContext.getContentResolver(),
                 android.provider.Settings.System.TIME_12_24);
        String datetaken=null;
        TextView tv4 = (TextView) layout.findViewById(R.id.video_datetaken);

          Log.e("sw", "mCurrentVideoDataTaken=" + mCurrentVideoDataTaken);
          // DATE_TAKEN is read as milliseconds since the epoch, which is what Date expects.
          java.util.Date date2 = new java.util.Date(mCurrentVideoDataTaken);

          // With no 12/24 system setting, the locale's medium date with short time is used.
          if (strTimeFormat == null)        
          {                   
            Log.e("TAG", "strTimeFormat == null");     
            DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
            tv4 = (TextView) layout.findViewById(R.id.video_datetaken);
   
            Date dateTime = new java.util.Date(mCurrentVideoDataTaken);    
            datetaken = dateTimeFormat.format(dateTime);   
            Log.e("sw", "datetaken=" + datetaken);    
         }      
          else
          {
            // "24" uses HH (0 to 23), while "12" below uses hh with the a marker for AM or PM.
            if (strTimeFormat.equals("24"))
            {  
               Log.e("TAG", "24 -----");        
           DateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss"); 
           datetaken = dateTimeFormat.format(date2);  
         }          
          
            if (strTimeFormat.equals("12"))        
        {  
                Log.e("TAG", "12 ----");          
          DateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");        
          datetaken = dateTimeFormat.format(date2);      
          }
          }

        // With the feature on, the AM/PM markers are lowercased before display.
        boolean needTimeConvertion=VideoFeature.GetFeature("ADD_TIME_FORMAT_CONVERTION");        
        if(needTimeConvertion)       
        { 
        String datataken2 = datetaken.replace("PM", "pm");          
        datataken2 = datataken2.replace("AM", "am");                           
        tv4.append(datataken2);
        }       
        else       
        {       
        tv4.append(datetaken);     
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle(R.string.details).setView(layout)
                .setPositiveButton(R.string.close, null);
        // The Close button has no listener, so it only dismisses the dialog.
        b.show();
    }
}
