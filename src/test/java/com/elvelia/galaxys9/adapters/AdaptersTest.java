/*
 * Checks that ChangeEmojiAdapter and ShowWallpaperAdapters mark exactly the chosen row. The mark
 * is checked both in the rows the HListView builds and when a single row view is recycled through
 * every position. It also checks that dataChange moves the mark. Both adapters start with row 1
 * chosen and are moved to row 2.
 */
package com.elvelia.galaxys9.adapters;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.models.EmojiModel;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // Rows as the app's HListView shows them, plus each position drawn into a recycled row.
    private String marks(HListView list, BaseAdapter adapter, int markId) {
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        String shown = "", recycled = "";
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown += rows.getChildAt(i).findViewById(markId).getVisibility() == View.VISIBLE ? i : "";
            // Passing the previous row as convertView reuses one view for every position, so a
            // mark left visible from the row before would show up as an extra digit and break the
            // equality below.
            row = adapter.getView(i, row, rows);
            recycled += row.findViewById(markId).getVisibility() == View.VISIBLE ? i : "";
        }
        assertEquals(shown, recycled);
        return shown;
    }

    private void assertMarkMoves(BaseAdapter adapter, int markId, IntConsumer dataChange) {
        HListView list = new HListView(app, null);
        list.setAdapter(adapter);
        // The adapter is set only once, so the second read relies on dataChange updating the rows
        // the list already holds.
        assertEquals("1", marks(list, adapter, markId));
        dataChange.accept(2);
        assertEquals("2", marks(list, adapter, markId));
    }

    @Test
    public void rowsMarkTheChosenOneAndDataChangeMovesIt() {
        // Distinct drawables so assertSame can tell which face a row shows.
        ColorDrawable[] faces = {new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3)};
        EmojiModel[] emoji = new EmojiModel[3];
        for (int i = 0; i < 3; i++) {
            emoji[i] = new EmojiModel(faces[i], null);
        }
        ChangeEmojiAdapter emojiAdapter = new ChangeEmojiAdapter(app, Arrays.asList(emoji), 1);
        assertMarkMoves(emojiAdapter, R.id.imgEmojiChoice, emojiAdapter::dataChange);
        // A null parent is enough for getView to build a standalone row for this check.
        ImageView face = emojiAdapter.getView(2, null, null).findViewById(R.id.imgChangeEmoji);
        assertSame(faces[2], face.getDrawable());
        ShowWallpaperAdapters wallpapers = new ShowWallpaperAdapters(app, Arrays.asList(
                "wallpapers/wallpaper_1.png", "wallpapers/wallpaper_2.png", "wallpapers/wallpaper_3.png"), 1);
        assertMarkMoves(wallpapers, R.id.imgChecked, wallpapers::dataChange);
    }
}
