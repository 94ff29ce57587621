/*
 * Lets the user pick one staff unit from a searchable list loaded page by page. Scrolling to the
 * end and each edit of the search box call loadPage, which starts a StaffUnitListLoadRequestTask
 * for a page and the current search text. Its answer comes to onPerformerListLoadRequestComplete,
 * which appends the units not excluded by restrictList. The loading and lastPageLoaded flags allow
 * one request at a time and stop paging after a short or failed page. units and the adapter's
 * captions grow in the same order, so a tapped position picks the matching unit.
 */
package com.galmefen.docnet.controls;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.StuffUnitInfo;
import com.galmefen.docnet.services.StaffUnitListLoadRequestTask;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The staff unit picker: a search box over a list that loads page by page as it is scrolled.
 * Units whose IDs are in the "restrictList" argument are left out. The chosen unit goes to the
 * listener set, or else to the activity that shows the picker.
 */
public class StaffUnitListDialogFragment extends DialogFragment implements
        StaffUnitListLoadRequestTask.PerformerListLoadRequestCompleteListener {

    public interface PerformersDialogListener {
        void onFinishEditDialog(PerformersDialogResultInfo performersDialogResult);
    }

    public static class PerformersDialogResultInfo {
        private final StuffUnitInfo stuffUnit;

        PerformersDialogResultInfo(StuffUnitInfo stuffUnit) {
            this.stuffUnit = stuffUnit;
        }

        public StuffUnitInfo getStuffUnit() {
            return stuffUnit;
        }
    }

    /**
     * A page with fewer than this many units is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private PerformersDialogListener listener;
    private ArrayList<StuffUnitInfo> units = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private HashSet<Long> restrictList;
    private String searchText = "";
    /**
     * The page most recently requested; the scroll listener asks for the one after it.
     */
    private int pageNum;
    private boolean loading;
    private boolean lastPageLoaded;

    public void setOnFinishEditDialogListener(PerformersDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_staff_units, container, false);
        if (getArguments() != null) {
            restrictList = (HashSet<Long>) getArguments().getSerializable("restrictList");
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.listStaffUnits);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With no listener set, the activity showing the picker must implement
                // PerformersDialogListener, or this cast fails.
                PerformersDialogListener target = listener != null ? listener : (PerformersDialogListener) getActivity();
                target.onFinishEditDialog(new PerformersDialogResultInfo(units.get(position)));
                dismiss();
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; e.g. first 10, 10 visible and 20 in all
                // gives 20 >= 20. An empty list is skipped, since onCreateView already asks for
                // page 0.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(pageNum + 1);
                }
            }
        });
        ((EditText) view.findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString().trim();
                units.clear();
                adapter.clear();
                lastPageLoaded = false;
                // Clearing loading lets the request for the new text start at once.
                loading = false;
                loadPage(0);
            }
        });
        loadPage(0);
        return view;
    }

    private void loadPage(int page) {
        // Scroll calls that arrive while a request is out, or after the last page, do nothing.
        if (loading || lastPageLoaded) {
            return;
        }
        loading = true;
        pageNum = page;
        new StaffUnitListLoadRequestTask(getActivity(), this).Execute(page, searchText);
    }

    @Override
    public void onPerformerListLoadRequestComplete(ArrayList<StuffUnitInfo> list, boolean hasErrors) {
        loading = false;
        // Example: a page of 20 keeps paging open, while a page of 7 or an error ends it; the size
        // is taken before filtering, so excluded units don't end paging early.
        lastPageLoaded = hasErrors || list.size() < PAGE_SIZE;
        for (StuffUnitInfo unit : list) {
            // A null restrictList excludes nothing.
            if (restrictList == null || !restrictList.contains(unit.getID())) {
                units.add(unit);
                adapter.add(unit.getCaption());
            }
        }
    }
}
