/*
 * Stand-in for the unserved it.sephiroth.android.library.widget (HListView) library: the base of
 * HListView, here a horizontal scroll container, and its item-click callback.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * In this stub the base is a HorizontalScrollView, while the library's AdapterView extends
 * ViewGroup.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
