/*
 * Places a menu behind an activity's content and slides the content sideways to show it.
 * attachToActivity moves the activity's views into the above layer, and setMenu inflates the menu
 * into the behind layer using mode and behindWidth as they stand at that call, so those must be
 * set first. show settles the open or closed state, both for toggle and at the end of a drag.
 * During a drag, onInterceptTouchEvent decides when to take the touch stream from the children and
 * onTouchEvent moves the content with the finger.
 */
package com.galmefen.docnet.controls.slidingmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind an activity's content and is shown by sliding the content aside, by
 * toggle() or by dragging the content sideways.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_MS = 250;

    /**
     * The menu layer, added first so that it draws under the content layer.
     */
    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private float fadeDegree;
    /**
     * Set at the start of show, before any animation has finished.
     */
    private boolean menuShowing;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // While closed the menu is invisible, so it neither draws nor receives touches.
        behind.setVisibility(View.INVISIBLE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidth(int shadowWidth) {
        // The width is applied as the content layer's elevation in pixels, which draws its shadow
        // over the menu.
        above.setElevation(shadowWidth);
    }

    /**
     * How much the menu is dimmed while it slides in, from 0 to 1.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setBehindWidth(int behindWidth) {
        this.behindWidth = behindWidth;
    }

    /**
     * Moves the activity's content into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // Children are always taken from index 0, since each removal shifts the rest down; this
        // keeps their order.
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
        // A behindWidth of 0 or less gives a full-width menu, so a narrower one needs
        // setBehindWidth before this call.
        LayoutParams lp = new LayoutParams(behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, mode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
        behind.addView(menu, lp);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        show(!menuShowing, animate);
    }

    private void show(boolean showMenu, boolean animate) {
        menuShowing = showMenu;
        // Example: with behindWidth 300, a LEFT menu moves the content to 300 and a RIGHT menu to
        // -300; closing returns it to 0.
        float target = showMenu ? (mode == LEFT ? behindWidth : -behindWidth) : 0;
        if (showMenu) {
            behind.setVisibility(View.VISIBLE);
            // The menu starts dimmed by fadeDegree, e.g. 0.3 gives alpha 0.7, and brightens to 1
            // as it opens.
            behind.setAlpha(1 - fadeDegree);
        }
        if (animate) {
            above.animate().translationX(target).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // menuShowing is read when the animation ends, so a toggle made during it
                    // decides the final visibility.
                    behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
                }
            });
            behind.animate().alpha(showMenu ? 1 : 1 - fadeDegree).setDuration(ANIMATION_MS);
        } else {
            above.setTranslationX(target);
            behind.setAlpha(1);
            behind.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // In margin mode a drag may start only within four touch slops of the left edge;
                // full-screen mode allows it anywhere.
                boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || downX < slop * 4;
                // The move must pass the touch slop and be more sideways than vertical, and it
                // must start in the allowed area unless the menu is already open; other moves stay
                // with the children.
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY) && (fromEdge || menuShowing)) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        if (mode == RIGHT) {
            // For a RIGHT menu the sign is flipped, so a positive dx always means opening.
            dx = -dx;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float start = menuShowing ? behindWidth : 0;
                // Example: with the menu open, behindWidth 300 and a drag of -100, the offset is
                // 200; it is held between 0 and behindWidth.
                float offset = Math.max(0, Math.min(behindWidth, start + dx));
                behind.setVisibility(View.VISIBLE);
                above.setTranslationX(mode == LEFT ? offset : -offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half the width the menu snaps open, otherwise closed; e.g. with behindWidth
                // 300, an offset of 160 opens it.
                show(Math.abs(above.getTranslationX()) > behindWidth / 2f, true);
                break;
        }
        return true;
    }
}
