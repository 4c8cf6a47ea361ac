/*
 * Feeds a list of emoji drawables to an AdapterView and shows a check mark on the single item at
 * posImageSelected. Rows are inflated once and reused through a ViewHolder kept in the view's tag,
 * and dataChange moves the mark and asks the list to redraw.
 */
package com.elvelia.galaxys9.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.models.EmojiModel;

import java.util.List;

public class ChangeEmojiAdapter extends BaseAdapter {

	private Context context;
	private List<EmojiModel> listEmoji;
	private LayoutInflater layoutInflater;
	/**
	 * Index of the marked item; any value outside 0 to size-1 marks none.
	 */
	private int posImageSelected;

	public ChangeEmojiAdapter(Context mcontext, List<EmojiModel> mlistemoji,
			int pos) {
		this.context = mcontext;
		this.listEmoji = mlistemoji;
		this.posImageSelected = pos;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listEmoji.size();
	}

	@Override
	public Object getItem(int i) {
		return listEmoji.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		ImageView imgChangeEmoji, imgEmojiChoice;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled rows carry their holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater
					.inflate(R.layout.item_change_emoji, parent, false);
			viewHolder.imgChangeEmoji = view.findViewById(R.id.imgChangeEmoji);
			viewHolder.imgEmojiChoice = view.findViewById(R.id.imgEmojiChoice);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.imgChangeEmoji.setImageDrawable(listEmoji.get(position)
				.getDrawableSRC());
		// Visibility is set in both branches because a recycled row may still show the mark from
		// its previous position.
		if (posImageSelected == position) {
			viewHolder.imgEmojiChoice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgEmojiChoice.setVisibility(View.GONE);
		}
		return view;
	}

	public void dataChange(int pos) {
		posImageSelected = pos;
		notifyDataSetChanged();
	}
}
