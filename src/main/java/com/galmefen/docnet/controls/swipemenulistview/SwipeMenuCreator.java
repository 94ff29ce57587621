package com.galmefen.docnet.controls.swipemenulistview;

/**
 * Callback that fills the given SwipeMenu; the second argument arrives untyped as Object.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu, Object site);
}
