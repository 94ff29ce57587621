/*
 * Turns a ListView into one whose rows slide sideways to show a menu of buttons. setAdapter hides
 * the app's adapter behind MenuAdapter, which wraps each row view in a SwipeMenuLayout holding the
 * menu that the SwipeMenuCreator fills. On touch-down, onInterceptTouchEvent records the start
 * point and the row under it and closes any other open row. Once a move counts as a horizontal
 * swipe, the list takes the gesture, and onTouchEvent slides that row and snaps it open or shut on
 * release. touchedLayout and openLayout are shared by these handlers and the adapter's click
 * callback, so at most one row is tracked as open.
 */
package com.galmefen.docnet.controls.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu of buttons when swiped sideways. The menu of each row is made
 * by the SwipeMenuCreator from the adapter's item.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Returning false closes the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, Object itemData, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Sign applied to every horizontal distance: with 1, a drag to the left counts as positive
     * (down x 300, current x 200 gives 100), and -1 mirrors it.
     */
    private int swipeDirection = 1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private ListAdapter innerAdapter;
    /**
     * Row under the last touch-down, or null when the touch began off a row; every swipe step is
     * gated on it.
     */
    private SwipeMenuLayout touchedLayout;
    /**
     * Row left with its menu open after the last gesture; it is closed when a later touch-down
     * lands on another row.
     */
    private SwipeMenuLayout openLayout;
    private float downX;
    private float downY;
    /**
     * Set once the current gesture passes isSwipe, and reset on each down and on up or cancel.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        // The list only sees the wrapper. A null adapter clears the list rather than being
        // wrapped, because MenuAdapter calls innerAdapter on every method.
        super.setAdapter(adapter == null ? null : new MenuAdapter());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position, while getChildAt wants an index among
            // visible children: position 12 with first visible 10 is child 2.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // Touching the open row itself keeps it open, so a drag can continue from its open
            // offset.
            if (openLayout != null && openLayout != touchedLayout) {
                openLayout.closeMenu();
                openLayout = null;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event)) {
            // Returning true takes the gesture from the row's child views, so the following events
            // arrive in onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = (downX - event.getX()) * swipeDirection;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Example with a slop of 24: dx 40 and dy 10 is a swipe, while dx 20 or dx 40 with dy 60
        // is not.
        return touchedLayout != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchedLayout == null) {
            return super.onTouchEvent(event);
        }
        float dx = (downX - event.getX()) * swipeDirection;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSwipe(event)) {
                    swiping = true;
                    if (onSwipeListener != null) onSwipeListener.onSwipeStart(touchedLayout.getPosition());
                }
                if (swiping) {
                    // An open row starts from its menu width, so the drag continues from where the
                    // menu stands: width 200, dragging right by 50 gives swipe(-50 + 200) = 150.
                    touchedLayout.swipe(dx + (touchedLayout == openLayout ? touchedLayout.getMenuWidth() : 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps open when the content has moved left past half the menu: width 200 and
                    // translation -120 opens (120 > 100), -80 closes.
                    if (-touchedLayout.getContentView().getTranslationX() > touchedLayout.getMenuWidth() / 2f) {
                        touchedLayout.openMenu();
                        openLayout = touchedLayout;
                    } else {
                        touchedLayout.closeMenu();
                        openLayout = null;
                    }
                    if (onSwipeListener != null) onSwipeListener.onSwipeEnd(touchedLayout.getPosition());
                    // A cancel copy goes to the base list so it ends its own handling of this
                    // gesture rather than acting on the release; the copy comes from the
                    // MotionEvent pool and is returned by recycle.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Wraps each row of the app's adapter with its swipe menu.
     */
    private class MenuAdapter extends BaseAdapter implements SwipeMenuLayout.OnMenuItemClickListener {

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the inner adapter, so its change notifications reach the
            // list without passing through the wrapper.
            innerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            innerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return innerAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return innerAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return innerAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, and the inner adapter always gets null, so each call
            // builds a new row whose menu and position match this item.
            View content = innerAdapter.getView(position, null, parent);
            SwipeMenuLayout layout = new SwipeMenuLayout(content, getContext());
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                // Without a creator the row gets an empty menu.
                menuCreator.create(menu, getItem(position));
            }
            layout.setMenu(menu, position);
            layout.setOnMenuItemClickListener(this);
            return layout;
        }

        @Override
        public void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            // The menu stays open only when a listener exists and returns true; otherwise it
            // closes and openLayout is cleared.
            boolean keepOpen = onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(
                    layout.getPosition(), menu, getItem(layout.getPosition()), index);
            if (!keepOpen) {
                layout.closeMenu();
                openLayout = null;
            }
        }
    }
}
