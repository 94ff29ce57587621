/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind the content by
 * layout id or View, reaching the menu itself, and switching between content, menu and secondary
 * menu.
 */
package com.galmefen.docnet.controls.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.galmefen.docnet.controls.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View view);

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean enabled);

}
