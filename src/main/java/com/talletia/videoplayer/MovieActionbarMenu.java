/*
 * Provides a custom action-bar view with lock, screenshot and Dolby buttons that forwards taps to
 * an ActionbarMenuOverlay.Listener. onCreateActionView inflates the layout and attaches a click
 * handler to each button. It also attaches a shared touch listener that highlights a button while
 * it is pressed, then applies the capture display setting. Each click handler checks for a null
 * listener, so taps before setListener is called are dropped.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

public class MovieActionbarMenu extends ActionProvider implements
        ActionbarMenuOverlay {
    protected static final String TAG = "Videoapp-MovieActionProvider";
    private ImageView menuView;
    private ImageView lockView;
    private ImageView cameraMenuView;
    private ImageView dolbyView;
    private ContextWrapper mContextWrapper;
    public Listener mListener;
    private int backgroundID;

    /**
     * Creates a new instance. ActionProvider classes should always implement a
     * constructor that takes a single Context parameter for inflating from
     * menu XML.
     *
     * @param context Context for accessing resources.
     */
    @SuppressLint("NewApi")
    public MovieActionbarMenu(Context context) {
        super(context);
        // The cast requires the Context to be a ContextWrapper, such as an Activity; any other
        // Context throws a ClassCastException.
        mContextWrapper = (ContextWrapper) context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContextWrapper).inflate(
                R.layout.movie_action_provider, null);
        // This is set before any touch can arrive, because the shared touch listener reads it on
        // ACTION_DOWN.
        backgroundID = android.R.color.background_light;

        lockView = (ImageView) view.findViewById(R.id.popup_lock_view);
        lockView.setOnTouchListener(mTouchListner);
        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "shown onlock!");
                if (mListener != null) {
                    mListener.onLock();
                }
            }
        });
        cameraMenuView = (ImageView) view.findViewById(R.id.popup_camera_view);
        cameraMenuView.setOnTouchListener(mTouchListner);
        cameraMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "screenshot!");
                if (mListener != null) {
                    mListener.doScreenShot();
                }
            }
        });

        dolbyView = (ImageView) view.findViewById(R.id.popup_dolby_view);
        // Dolby is hidden only when neither flag is set. The click handler below is attached
        // either way.
        if (!MovieUtils.supportDolby && !MovieUtils.supportDSDolby) {
            dolbyView.setVisibility(View.GONE);
        }

        dolbyView.setOnTouchListener(mTouchListner);
        dolbyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.startDolby();
                }
            }
        });


        // Applies the capture setting to the freshly inflated view. Later calls reapply it, and
        // before inflation the null check makes the call do nothing.
        refreshCameraView();

        return view;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = Utils.checkNotNull(listener);
    }

    public void refreshCameraView() {
        // 是否显示拍摄 shot 菜单
        boolean displayView = MovieUtils
                .getSettingCfg_DisPlayCapture(mContextWrapper);
        if (cameraMenuView != null) {
            cameraMenuView.setVisibility(displayView ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnTouchListener mTouchListner = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The highlight is set on ACTION_DOWN and cleared on any other action, including MOVE,
            // so it disappears at the first movement. Returning false leaves the event to the
            // click listener, so clicks still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(backgroundID);
            } else {
                v.setBackground(null);
            }
            return false;
        }
    };

}
