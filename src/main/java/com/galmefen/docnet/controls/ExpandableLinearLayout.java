/*
 * Lays out a content view above a toggle handle and cuts the content to a set height until the
 * handle is tapped. The handle's click listener, set once after inflation, flips the expanded flag
 * and asks for a new layout. onMeasure then measures the content at its natural height to decide
 * whether the handle is needed and, while collapsed, measures again with the content's height
 * fixed. Nothing is cut until setCollapsedHeight gives a positive height.
 */
package com.galmefen.docnet.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child (the content) is cut to a collapsed height, and whose last
 * child (the handle) expands and collapses it. The handle shows only when the content is taller
 * than the collapsed height.
 */
public class ExpandableLinearLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    /**
     * Zero or less turns the cutting off and the layout measures as a plain LinearLayout.
     */
    private int collapsedHeight;
    private boolean expanded;
    private OnExpandListener listener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the height of the collapsed content and collapses it.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
        this.expanded = false;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With only one child, content and handle would be the same view, so no toggle is set.
        if (getChildCount() > 1) {
            getHandle().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    expanded = !expanded;
                    requestLayout();
                    if (listener != null) {
                        if (expanded) {
                            listener.onExpand(getHandle(), getContent());
                        } else {
                            listener.onCollapse(getHandle(), getContent());
                        }
                    }
                }
            });
        }
    }

    private View getContent() {
        return getChildAt(0);
    }

    private View getHandle() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() < 2 || collapsedHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getContent();
        // The height goes back to wrap on each pass, so the natural height is measured even after
        // an earlier pass fixed it.
        content.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        // The handle is made visible before measuring so its space is counted; it may be hidden
        // again below.
        getHandle().setVisibility(View.VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: with collapsedHeight 200, content measuring 150 hides the handle, while content
        // measuring 300 is fixed at 200 while collapsed.
        if (content.getMeasuredHeight() <= collapsedHeight) {
            getHandle().setVisibility(View.GONE);
        } else if (!expanded) {
            content.getLayoutParams().height = collapsedHeight;
        }
        // A second measure is needed because the first one was taken before the height or the
        // handle's visibility changed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
