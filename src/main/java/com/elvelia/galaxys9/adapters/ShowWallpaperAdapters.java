/*
 * Fills the horizontal wallpaper list with thumbnails that Glide loads from asset file names, and
 * shows a check mark on the item at posImageSelected. Rows are reused through a ViewHolder in the
 * view's tag, and dataChange moves the mark and triggers a redraw.
 */
package com.elvelia.galaxys9.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvelia.galaxys9.R;

import java.util.List;

public class ShowWallpaperAdapters extends BaseAdapter {

	private Context context;
	private List<String> listImage;
	private LayoutInflater layoutInflater;
	private int posImageSelected;

	public ShowWallpaperAdapters(Context mcontext, List<String> mlistImage,
			int pos) {
		this.context = mcontext;
		this.listImage = mlistImage;
		this.posImageSelected = pos;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listImage.size();
	}

	@Override
	public Object getItem(int i) {
		return listImage.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		ImageView imgWallpaper, imgChecked;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.item_list_wallpaper, parent,
					false);
			viewHolder.imgWallpaper = view.findViewById(R.id.imgWallpaper);
			viewHolder.imgChecked = view.findViewById(R.id.imgChecked);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Both branches set visibility because a reused row may still carry the mark from another
		// position.
		if (posImageSelected == position) {
			viewHolder.imgChecked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgChecked.setVisibility(View.GONE);
		}
		// Glide gets the recycled ImageView on every bind, so the new load replaces whatever the
		// row showed before.
		Glide.with(context).load("file:///android_asset/" + listImage.get(position))
				.into(viewHolder.imgWallpaper);
		return view;
	}

	/**
	 * SetWallpagerActivity calls this with the tapped index on each tap, and the list then redraws
	 * with the mark moved.
	 */
	public void dataChange(int pos) {
		posImageSelected = pos;
		notifyDataSetChanged();
	}
}
