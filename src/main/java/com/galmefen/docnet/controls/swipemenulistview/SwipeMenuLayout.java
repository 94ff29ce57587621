/*
 * Wraps a list row so that a row of menu buttons lies under its right end and is uncovered by
 * moving the row's content left. setMenu rebuilds the buttons from a SwipeMenu for the row's
 * position and then closes the menu. swipe, openMenu and closeMenu move only the content view,
 * limited by the menu width from the last measure. A tapped button passes the layout, its menu and
 * the button's index to the listener.
 */
package com.galmefen.docnet.controls.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A list row wrapped with its swipe menu: the menu's buttons lie behind the row's content at its
 * right edge and show when the content is moved left.
 */
public class SwipeMenuLayout extends FrameLayout {

    public interface OnMenuItemClickListener {
        void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private final View contentView;
    private final LinearLayout menuView;
    private SwipeMenu menu;
    private int position;
    private OnMenuItemClickListener listener;

    public SwipeMenuLayout(View contentView, Context context) {
        super(context);
        this.contentView = contentView;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // The menu is added first so the content, added after it, covers it until moved.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public int getPosition() {
        return position;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the menu's buttons for the row at that position.
     */
    public void setMenu(SwipeMenu menu, int position) {
        this.menu = menu;
        this.position = position;
        // Old buttons are removed first, since a recycled row gets a new menu for a new position.
        menuView.removeAllViews();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            // A final copy of the index lets each button's click listener report its own place in
            // the menu.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
                    }
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        // A reused row starts closed, whatever offset its earlier row had.
        closeMenu();
    }

    public int getMenuWidth() {
        // Zero until the menu has been measured, so swipe and openMenu don't move the content
        // before then.
        return menuView.getMeasuredWidth();
    }

    /**
     * Moves the content left by offset pixels, no further than the menu is wide.
     */
    public void swipe(float offset) {
        // Example: with a 240-pixel menu, an offset of 300 moves the content to -240, and a
        // negative offset leaves it at 0.
        contentView.setTranslationX(-Math.max(0, Math.min(getMenuWidth(), offset)));
    }

    public void openMenu() {
        contentView.animate().translationX(-getMenuWidth()).setDuration(200);
    }

    public void closeMenu() {
        // Cancelling first keeps a running openMenu animation from overwriting the reset to 0.
        contentView.animate().cancel();
        contentView.setTranslationX(0);
    }
}
