/*
 * Backs the album grid. Each cell is inflated or reused, filled from the Album at its position and
 * wired so that its check box writes the album's checked state. Covers load lazily: the first
 * getView for an album starts a thread that downloads its thumbnail. The result is stored in the
 * covers map on the UI thread, and notifyDataSetChanged() then makes the grid call getView again
 * to show it. setActivity swaps the activity used both for inflating cells and for runOnUiThread,
 * while the loaded covers stay.
 */
package com.zenronex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.listeners.PictureRequestListener;
import com.zenronex.model.Album;
import com.zenronex.model.Albums;
import com.zenronex.network.ImageDownloader;

import java.util.HashMap;

/**
 * One grid cell per album, in getAllAlbums() order: its cover, its name and its check box.
 */
public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private Albums albums;
	private ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Covers by album; an album maps to null while its cover is loading.
	 */
	private HashMap<Album, Bitmap> covers = new HashMap<Album, Bitmap>();

	public ImageAdapter(Activity activity, Albums albums) {
		this.activity = activity;
		this.albums = albums;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return albums.getAlbumsListSize();
	}

	public Object getItem(int position) {
		return albums.getAllAlbums().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		// A recycled cell is reused as it is, so every view in it is set again below, including a
		// click listener bound to the new album.
		if (cell == null) {
			cell = activity.getLayoutInflater().inflate(R.layout.album_cell, parent, false);
		}
		final Album album = (Album) getItem(position);
		((TextView) cell.findViewById(R.id.albumName)).setText(album.getName());
		CheckBox checkBox = (CheckBox) cell.findViewById(R.id.itemCheckBox);
		checkBox.setChecked(album.getChecked());
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					album.setChecked();
				} else {
					album.setUnchecked();
				}
			}
		});
		// The test is containsKey, not get: the null that loadCover puts in marks a load in
		// flight, so scrolling back over a loading cell does not start a second download.
		if (!covers.containsKey(album)) {
			loadCover(album);
		}
		((ImageView) cell.findViewById(R.id.albumCover)).setImageBitmap(covers.get(album));
		return cell;
	}

	/* Fetches the cover off the UI thread, then redraws the grid with it. */
	private void loadCover(final Album album) {
		covers.put(album, null);
		final PictureRequestListener listener = new PictureRequestListener() {
			@Override
			public void onComplete(final Bitmap bitmap) {
				super.onComplete(bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A failed download stores null, which still counts as present. That
						// album's cover is then never fetched again, and its cell shows no image.
						covers.put(album, bitmap);
						notifyDataSetChanged();
					}
				});
			}
		};
		new Thread() {
			public void run() {
				listener.onComplete(imageDownloader.downloadBitmap(album.getThumbnailUri()));
			}
		}.start();
	}
}
