/*
 * Gives a menu item a custom action view made from an inflated icon-and-label layout. The view
 * carries the given click listener, and the item is then made visible.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.videoplayer.config.VideoFeature;

public class Videomenu {
    public static void bindActionMenuItem(Context context, MenuItem menuItem,
            View.OnClickListener mOnClickListener, int title, int drawable) {
        Bitmap bitmap = VideoBitmap.getBitmap(context, drawable);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with no parent means the view gets its layout parameters only when the menu
        // attaches it.
        View view = inflater.inflate(R.layout.action_icon_text_button, null);

        // The label text is set only when the ICON_WITHOUT_TEXT feature is off; otherwise the
        // title view keeps whatever the layout defines.
        if (!VideoFeature.GetFeature("ICON_WITHOUT_TEXT")) {
            TextView label = (TextView) view.findViewById(android.R.id.title);
            label.setText(title);
        }

        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        icon.setImageBitmap(bitmap);

        view.setOnClickListener(mOnClickListener);

        menuItem.setActionView(view);
        menuItem.setVisible(true);
    }
}
