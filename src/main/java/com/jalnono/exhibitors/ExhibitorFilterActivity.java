/*
 * Lets the user choose which exhibitor filter categories of one event are active, and sends that
 * choice back to the main activity. Category groups and their children are read from the local
 * ORMExhibitor store and shown in an expandable list. The selection is kept in two forms that
 * every toggle updates together: a flat list of category ids (result) and a map from group id to
 * the selected ids of that group. The flat list drives the adapter's checkmarks and the select-all
 * icon, and the map plus the formatted flat list are what RoutingManager receives on back or on
 * the confirm menu item. onCreate must run first, because it rebuilds result from the incoming map
 * before onResume and the menu read it.
 */
package com.jalnono.exhibitors;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.database.ORMevents;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.VolleyResponseAttendeeListener;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Dupla;
import com.jalnono.eccore.services.ExhibitorFilterService;
import com.jalnono.exhibitors.adapter.CustomExpandableListAdapter;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class ExhibitorFilterActivity.
 */
public class ExhibitorFilterActivity extends BaseActivity implements IMenuIconActionBar, VolleyResponseListener {

    /**
     * The expandable list adapter.
     */
    CustomExpandableListAdapter expandableListAdapter;

    /**
     * The expandable list view.
     */
    ExpandableListView expandableListView;

    /**
     * The filter groups.
     */
    ArrayList<Dupla> duplaGroups;

    /**
     * The expandable category list hm.
     */
    HashMap<String, ArrayList<Dupla>> expandableCategoryListHM;

    /**
     * The group id lists.
     */
    ArrayList<String> groupIdLists;

    /**
     * The expandable result category list hm.
     */
    HashMap<String, ArrayList<String>> expandableResultCategoryListHM;

    /**
     * The m event id.
     */
    String mEventId;

    /**
     * The result.
     */
    ArrayList<String> result = new ArrayList<String>();

    /**
     * The select all.
     */
    private boolean selectAll = false;

    /**
     * The number of filter categories of the event.
     */
    private int categoryCount = 0;

    @Override
    public void onBackPressed() {
        // Passes the current selection to the main activity before the default back handling
        // closes this one. The list's toString form, such as "[3, 7]", goes through
        // Utils.formatFilterResult, and the per-group map is passed as it is.
        RoutingManager.getInstance().openMainActivityAndExhibitors(this, Utils.formatFilterResult(result.toString()), expandableResultCategoryListHM);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_group);
        // The caller supplies the event id and a nested bundle whose "map" entry holds the
        // per-group selection from an earlier visit.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mEventId = (String) extras.get("eventId");
            Bundle bundle = extras.getBundle("bundle");
            expandableResultCategoryListHM = (HashMap<String, ArrayList<String>>) bundle.getSerializable("map");

        }
        // Rebuilds the flat selection from the incoming map. For example, {g1:[a, b], g2:[c]}
        // gives [a, b, c], in the map's key order, which a HashMap does not fix.
        if (expandableResultCategoryListHM != null) {
            result.clear();
            for (String key : expandableResultCategoryListHM.keySet()) {
                result.addAll(expandableResultCategoryListHM.get(key));
            }
        }
        hideActionbar(false);

        // set categoryActivity theme
        setActionBarStyle(mEventId, this);
        Utils.setStatusBarCustomColor(this, mEventId);

        // The total number of filter categories for the event. A selection of the same size counts
        // as "all selected" for the toggle and its icon.
        categoryCount = ORMExhibitor.getInstance(ExhibitorFilterActivity.this)
                                       .getFilterCategoryList(mEventId).size();

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        duplaGroups = ORMExhibitor.getInstance(ExhibitorFilterActivity.this)
                                  .getExhibitorsFilterGroupList(mEventId);

        // Maps each group id to its header title; the adapter reads it in getGroup.
        HashMap<String, String> expandableGroupLists = ORMExhibitor.getInstance(ExhibitorFilterActivity.this)
                                                                   .getExhibitorsFilterGroupListHM(mEventId);

        // Starts an empty map on a first visit, because the child-click and select-all handlers
        // write into it without a null check.
        if (expandableResultCategoryListHM == null) {
            expandableResultCategoryListHM = new HashMap<String, ArrayList<String>>();
        }
        // Maps each group id to its category entries. A child position in the list is an index
        // into the entry list of that group.
        expandableCategoryListHM = ORMExhibitor.getInstance(ExhibitorFilterActivity.this)
                                               .getExhibitorsFilterCategoryListMS(mEventId);

        // The order of this list fixes the group positions: group position i shows group
        // groupIdLists.get(i).
        groupIdLists = ORMExhibitor.getInstance(ExhibitorFilterActivity.this)
                                   .getExhibitorsFilterGroupIdList(mEventId);

        // The adapter keeps references to these same list and map objects, so positions here and
        // in the adapter agree.
        expandableListAdapter = new CustomExpandableListAdapter(mEventId,
                this, groupIdLists, expandableGroupLists, expandableCategoryListHM);


        expandableListView.setAdapter(expandableListAdapter);

        // This method is called when the group is
        // expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // This method is called when the group is
        // collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Rebuilds the options menu, which runs onCreateOptionsMenu again and recomputes
                // the select-all icon.
                invalidateOptionsMenu();
            }
        });

        // This method is called when the child
        // in any group is clicked; it toggles the category selection
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Toggles the tapped category in both result and the group's entry in the map, so they
            // stay in step. For example, with nothing selected, tapping c in g2 gives result [c]
            // and {g2:[c]}; tapping it again removes c from both and leaves g2 mapped to an empty
            // list.
            @Override
            public boolean onChildClick(ExpandableListView listView,
                                        View view, int groupPosition,
                                        int childPosition, long id) {

                if (expandableCategoryListHM != null) {


                    String groupId = groupIdLists.get(groupPosition);
                    Dupla selected = expandableCategoryListHM.get(groupId).get(childPosition);

                    if (selected != null) {
                        if (result.contains(selected.getId())) {
                            result.remove(selected.getId());
                        } else {
                            result.add(selected.getId());
                        }
                    }

                    // This new one-element list is stored only when the group has no entry in the
                    // map yet.
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(selected.getId());
                    if (expandableResultCategoryListHM.containsKey(groupId)) {
                        if (expandableResultCategoryListHM.get(groupId).contains(selected.getId())) {
                            expandableResultCategoryListHM.get(groupId).remove(selected.getId());
                        } else {
                            expandableResultCategoryListHM.get(groupId).add(selected.getId());
                        }
                    } else {
                        expandableResultCategoryListHM.put(groupId, ids);
                    }
                    // The select-all toggle follows the selection, as its icon does.
                    selectAll = result.size() == categoryCount;
                    // The menu rebuild picks up the new icon, and the adapter refresh redraws the
                    // checkmarks from the updated result.
                    invalidateOptionsMenu();
                    expandableListAdapter.refresh(result);
                }

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        // The request goes onto the shared Volley queue only when Utils.isOnline reports a
        // connection. The callbacks given here do not touch the selection.
        if (Utils.isOnline(this)) {
            VolleyConnector.getInstance(ExhibitorFilterActivity.this).getRequestQueue()
                           .add(ExhibitorFilterService.getRequest(ExhibitorFilterActivity.this, new VolleyResponseAttendeeListener() {

                               @Override
                               public void onError(VolleyError error) {
                               }

                               @Override
                               public void onError(String error) {
                               }

                               @Override
                               public void onResponse(Object object, int id) {
                               }
                           }, mEventId));
        }
        // Expands every group so that all categories are visible at once. This relies on the
        // adapter being set a few steps above.
        int count = expandableListView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
        // Sets the initial toggle state. For example, with 5 categories and all 5 ids in result,
        // the next tap of select-all clears everything.
        selectAll = result != null && result.size() == categoryCount;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflates the shared menu, hides search, and shows the select-all item and the check item
        // that confirms the filter. Each icon is tinted for the event through Styles.
        getMenuInflater().inflate(com.jalnono.eccore.R.menu.main, menu);

        final MenuItem menuSearch = menu.findItem(R.id.s_action_search);
        final MenuItem menuItemTime = menu.findItem(R.id.s_action_filterbytime);
        final MenuItem menuSelectAll = menu.findItem(R.id.s_action_filter);
        menuSelectAll.setVisible(true);
        menuSearch.setVisible(false);
        menuItemTime.setVisible(true);

        // This first icon comes from selectAll; the second setIcon further down replaces it.
        menuSelectAll
                .setIcon(
                        Styles.getInstance().getDrawableBarTintColorEvent(
                                selectAll?getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_all)
                                        : getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_none),
                                mEventId, getApplicationContext()));

        menuItemTime
                .setIcon(
                        Styles.getInstance().getDrawableBarTintColorEvent(
                                getResources().getDrawable(R.drawable.ic_check_black_24dp),
                                mEventId, ExhibitorFilterActivity.this));



        // Clears everything when selectAll is set. Otherwise it selects every category and, for
        // each group, puts all of its child ids into the map, e.g. g1 with children a and b
        // becomes g1:[a, b].
        menuSelectAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // Boolean.TRUE.equals autoboxes the primitive, so this is the same as testing
                // selectAll directly.
                if(Boolean.TRUE.equals(selectAll)){
                    result.clear();
                    expandableResultCategoryListHM.clear();
                    menuSelectAll
                            .setIcon(
                                    Styles.getInstance().getDrawableBarTintColorEvent(
                                            getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_none),
                                            mEventId, getApplicationContext()));
                }else{
                    result.clear();
                    // The select-all list comes from getFilterCategoryList, the same source that
                    // fixed categoryCount, so the sizes match after this.
                    result.addAll(ORMExhibitor.getInstance(getApplicationContext()).getFilterCategoryList(mEventId));
                    for (String key : expandableCategoryListHM.keySet()) {
                        ArrayList<Dupla> list = expandableCategoryListHM.get(key);
                        ArrayList<String> ids = new ArrayList<String>();
                        for (Dupla dupla : list) {
                            ids.add(dupla.getId());
                        }
                        expandableResultCategoryListHM.put(key, ids);
                    }
                    menuSelectAll
                            .setIcon(
                                    Styles.getInstance().getDrawableBarTintColorEvent(
                                            getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_all),
                                            mEventId, getApplicationContext()));
                }




                // Removes the brackets from the list form, so "[a, b]" becomes "a, b".
                String strService = result.toString();
                strService = strService.replace("[", "");
                strService = strService.replace("]", "");

                // Flipped after the branch, because the branch had to read the previous state.
                selectAll = !selectAll;
                if (expandableListAdapter != null)
                    expandableListAdapter.refresh(result);

                return true;

            }
        });


        // Sends the selection to the main activity in the same way as back does, but without
        // calling finish here.
        menuItemTime.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                RoutingManager.getInstance().openMainActivityAndExhibitors(getApplicationContext(), Utils.formatFilterResult(result.toString()), expandableResultCategoryListHM);

                return true;
            }
        });



        // The icon is set a second time, now from the result size against categoryCount. This
        // last call decides what is shown, over the one derived from selectAll above.
        menuSelectAll
                .setIcon(
                        Styles.getInstance().getDrawableBarTintColorEvent(
                                (result != null && result.size() == categoryCount)?getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_all)
                                        : getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_check_none),
                                mEventId, getApplicationContext()));


        // Sets the action-bar menu icon using the id of the event record that ORMevents loads for
        // mEventId.
        setMenuIcon(getSupportActionBar(), ExhibitorFilterActivity.this, ORMevents.getInstance(ExhibitorFilterActivity.this).getEventById(mEventId).getId());

        // Returning true makes the menu visible.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.VolleyResponseListener#onError(java.lang.String)
     */
    @Override
    public void onError(String error) {
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.IMenuIconActionBar#onMenuClicked()
     */
    @Override
    public void onMenuClicked() {
        // Saves the menu state and closes this screen before the main activity opens with its
        // menu.
        saveState(StaticResources.STATE_MENU);
        finish();
        RoutingManager.getInstance().openMainActivityAndMenu(ExhibitorFilterActivity.this, 14);
    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.interfaces.VolleyResponseListener#onResponse(java.lang.Object, int)
     */
    @Override
    public void onResponse(Object response, int requestType) {

    }

    /*
     * (non-Javadoc)
     * @see com.jalnono.eccore.base.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // Pushes the current selection into the adapter every time the screen returns to the
        // foreground. The adapter always exists by then, because onCreate runs before onResume.
        expandableListAdapter.refresh(result);

        super.onResume();
    }

}
