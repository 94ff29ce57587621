package com.galmefen.docnet.fragments;

import android.support.v4.app.Fragment;

/**
 * The card's documents pane.
 */
public class CardDocFragment extends Fragment {
}
