// Stand-in for Flipboard bottomsheet's MenuSheetView: a list (optional title, then the menu's
// visible items) whose rows call the listener.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class MenuSheetView extends LinearLayout {
    /**
     * Only LIST exists in this stub; the library also has GRID.
     */
    public enum MenuType { LIST }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final Menu menu;
    private final CharSequence title;
    private final OnMenuItemClickListener listener;

    /**
     * The menuType argument is ignored here, and every menu is shown as a list.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        menu = new PopupMenu(context, this).getMenu();
        this.title = title;
        this.listener = listener;
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    public void updateMenu() {
        removeAllViews();
        if (title != null) {
            addView(row(title));
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                TextView row = row(item.getTitle());
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setOnClickListener(v -> listener.onMenuItemClick(item));
                addView(row);
            }
        }
    }

    private TextView row(CharSequence text) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        row.setCompoundDrawablePadding(padding);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
