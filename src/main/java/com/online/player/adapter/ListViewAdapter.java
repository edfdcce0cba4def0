/*
 * Binds each ListViewData to a row inflated from listview_subitem, showing the name, either the
 * subtitle or the rating, a rounded placeholder icon, the remote image, a type label and a play
 * button. A row's child views are found once through ViewCache, which is stored as the row's tag
 * and read back when the list recycles the row. mFlag picks whether the rating bar or the subtitle
 * shows. The play button's click handler either opens the item in the Sohu app through an intent
 * or plays its resUrl through MediaPlayHelper.
 */
package com.online.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.online.player.bean.ListViewData;
import com.online.player.bean.ListViewDataHelper;
import com.online.player.util.FileInfo;
import com.online.player.util.ImageDownloader;
import com.online.player.util.MediaPlayHelper;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.VideoBitmap;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<ListViewData>{
	private final Activity activity;
	private final ImageDownloader imageDownloader;
	/**
	 * Display mode: 1 shows the subtitle; 2 shows the rating unless the item's c is C_JUJI, which
	 * shows the subtitle instead. Any other value leaves both visibilities as the recycled row had
	 * them.
	 */
	public int mFlag;
	
	public ListViewAdapter(Activity activity, List<ListViewData> items, int flag) {
		// Resource id 0 because getView inflates each row itself instead of relying on the
		// ArrayAdapter default layout.
		super(activity, 0, items);
		this.activity = activity;
		imageDownloader = new ImageDownloader(activity);
		mFlag = flag;
	}

	public View getView(int position, View convertView, ViewGroup parrent) {
		ViewCache viewCache;
		
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.listview_subitem, null);
			
			// The tag keeps the cache with the row view, so a recycled row skips the findViewById
			// lookups.
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache)convertView.getTag();
		}
		final ListViewData item = getItem(position);
		
		TextView name = viewCache.getName();
		name.setText(item.name);
		TextView subName = viewCache.getSubName();
		subName.setText(item.subName);
		RatingBar rateBar = viewCache.getRatingBar();
			
			
		rateBar.setRating(item.rating);
		// Kept unfocusable so the rating bar does not take focus away from the list row itself.
		rateBar.setFocusable(false);
		
		if (mFlag == 1) {
			rateBar.setVisibility(View.GONE);
			subName.setVisibility(View.VISIBLE);
		} else if  (mFlag == 2 && item.c != ListViewDataHelper.C_JUJI) {
			rateBar.setVisibility(View.VISIBLE);
			subName.setVisibility(View.GONE);
		} else if(mFlag == 2 && item.c == ListViewDataHelper.C_JUJI){		
			rateBar.setVisibility(View.GONE);
			subName.setVisibility(View.VISIBLE);	
		}
		
			
	

		ImageView imageView = viewCache.getImage();
		imageView.setDrawingCacheEnabled(true);
		
		// The placeholder is decoded and rounded on every bind and set as the background, so it
		// shows behind the image until the download fills it.
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.listview_icon);
		b = com.talletia.videoplayer.VideoBitmap.getRoundedCornerBitmap(b);
		Drawable d = new BitmapDrawable(b);
		imageView.setBackgroundDrawable(d);
		
	
		// Recycled rows issue a new request for the current item's imgpath.
		imageDownloader.downloadCDN(item.imgpath, imageView);
		
		Log.v("tbz", "imageView width = " + imageView.getWidth() + ", height = " + imageView.getHeight());
		ImageView imageLableView = viewCache.gettableImage();
		ImageButton go = viewCache.getGo();
		// The listener captures the final item, so each bind replaces it with one that acts on the
		// row's current data.
		go.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				if (item.c == ListViewDataHelper.C_SOHU) {
					try {
						// getPackageInfo throws NameNotFoundException when the package is absent,
						// which moves control to the catch branch that copies and installs the
						// bundled sohu.apk instead.
						activity.getPackageManager().getPackageInfo("com.sohu.sohuvideo", 0);
						Intent intentSohu = new Intent();
				        intentSohu.setAction("com.sohu.sohuvideo.openapi");
				        intentSohu.putExtra("thirdapp", 1);
				        intentSohu.putExtra("partnerno", "308");
				        // The item's resUrl is sent as the subject id.
				        intentSohu.putExtra("subjectid", item.resUrl);

				        activity.startActivity(intentSohu);
					} catch (PackageManager.NameNotFoundException e) {
						FileInfo.CopyAndInstallAPK(activity.getBaseContext(), "sohu.apk");
					}
				} else {
					MediaPlayHelper.Play(activity, item.resUrl, item);
				}
			}
		});
		
		
		// Reset on every bind because the tag 2 and other branches below disable the button and
		// swap its background, and a recycled row would otherwise keep that state.
		go.setFocusable(false);
		go.setEnabled(true);
		go.setBackgroundResource(R.drawable.selector_go);	

		
		// Tag 1 labels a movie, 2 a series, and any other value a feature.
		if (item.tag == 1) {
			imageLableView.setImageResource(R.drawable.ic_movie);
			go.setVisibility(View.VISIBLE);
		} else if (item.tag == 2) {			
			imageLableView.setImageResource(R.drawable.ic_series);
			go.setEnabled(false);
			go.setBackgroundResource(R.drawable.play_juji);
		} else {
			imageLableView.setImageResource(R.drawable.ic_features);
			go.setEnabled(false);
			go.setBackgroundResource(R.drawable.play_zhuanti);
		}
		go.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Holds lazily found child views of one row; each getter looks its view up on the first call
	 * and returns the stored reference afterwards.
	 */
	class ViewCache {
		private ImageView image;
		private ImageView tableImage;
		private TextView name;
		private TextView subName;
		private RatingBar rateBar;
		private ImageButton go;
		private View baseView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getName() {
			if (name == null) {
				name = (TextView)baseView.findViewById(R.id.item_name);
			}
			return name;
		}
		
		public TextView getSubName() {
			if (subName == null) {
				subName = (TextView)baseView.findViewById(R.id.item_subname);
			}
			return subName;
		}
		
		public RatingBar getRatingBar() {
			if (rateBar == null) {
				rateBar = (RatingBar)baseView.findViewById(R.id.item_star);
			}
			return rateBar;
		}
		
		public ImageView getImage() {
			if (image == null) {
				image = (ImageView)baseView.findViewById(R.id.item_icon);
			}
			return image;
		}
		
		public ImageView gettableImage() {
			if (tableImage == null) {
				tableImage = (ImageView)baseView.findViewById(R.id.item_table);
			}
			return tableImage;
		}
		public ImageButton getGo() {
			if (go == null) {
				go = (ImageButton)baseView.findViewById(R.id.item_go);
			}
			return go;
		}
	}
}
