package com.galmefen.docnet.controls.swipemenulistview;

/**
 * Callback that fills the given SwipeMenu for the adapter's item, which arrives untyped as Object.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu, Object item);
}
