/*
 * On click, makes its level the adapter's selected index and refreshes the list.
 */
package app.contributions.ui;

import android.view.View;

public final class LevelClickListener implements View.OnClickListener {
    public final int level;
    public final DirectionAdapter adapter;

    public LevelClickListener(int level, DirectionAdapter adapter) {
        this.level = level;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the already selected level does nothing, avoiding a needless redraw.
        if (level != adapter.selectedIndex) {
            adapter.selectedIndex = level;
            adapter.notifyDataSetChanged();
        }
    }
}
