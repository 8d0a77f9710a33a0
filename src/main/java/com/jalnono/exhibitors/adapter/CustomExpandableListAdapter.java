/*
 * Supplies the two-level filter list: groups are identified by their position in a list of group
 * ids, each group's title and children are looked up by that id in two maps, and each child shows
 * a checkmark when its id is in a selection list. The caller owns the id list and both maps.
 * refresh replaces the selection and redraws the rows, and it is the only way the checkmarks
 * change.
 */
package com.jalnono.exhibitors.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.model.Dupla;
import com.jalnono.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Maps group id to that group's category entries; a group with no key is treated as having no
     * children.
     */
    HashMap<String, ArrayList<Dupla>> mExpandableCategory;
    HashMap<String, String> mExpandableGroupLists;
    private ArrayList<String> groupIdList;
    private Context mContext;
    private String mEventId;
    /**
     * Holds its own copy of the selected ids. Later changes to the caller's list show only after
     * the next refresh.
     */
    private ArrayList<String> mCategoriesListSelected = new ArrayList<String>();


    public CustomExpandableListAdapter(String mEventId, Context context, ArrayList<String> groupIdList,
                                       HashMap<String, String> mExpandableGroupLists, HashMap<String, ArrayList<Dupla>> expandableCategoryListHM) {
        this.mContext = context;
        this.groupIdList = groupIdList;
        this.mExpandableGroupLists = mExpandableGroupLists;
        this.mEventId = mEventId;
        this.mExpandableCategory = expandableCategoryListHM;
    }

    @Override
    public Dupla getChild(int listPosition, int expandedListPosition) {
        // Turns the group position into a group id first, then takes the child at its index in
        // that group's list.
        String id = groupIdList.get(listPosition);

        return this.mExpandableCategory.get(id).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Dupla dupla = getChild(listPosition, expandedListPosition);
        // Reuses the recycled row and inflates a new one only when none is given.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_explanable_list, null);
        }
        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(dupla.getValue());

        CustomImageView imageView = (CustomImageView) convertView
                .findViewById(R.id.category_selected);
        // Shows the selected or unselected check icon depending on whether the child's id is in
        // the current selection, drawn with the grey color string.
        imageView.setImageColorDrawable(mCategoriesListSelected.contains(dupla.getId()) ? mContext.getResources().getDrawable(R.drawable.ic_check_sel) : mContext.getResources().getDrawable(R.drawable.ic_check_unsel), "#767676");

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        String id = groupIdList.get(listPosition);
        // A group id with no entry in the map shows no children instead of failing.
        if (mExpandableCategory.get(id) == null) return 0;
        return this.mExpandableCategory.get(id).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.mExpandableGroupLists.get(this.groupIdList.get(listPosition).toString());
    }

    @Override
    public int getGroupCount() {
        return this.groupIdList.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The header title must be present in the title map for this group's id, because toString
        // is called on the value found there.
        String listTitle = getGroup(listPosition).toString();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_explanable_group_header, null);
        }

        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * A null argument leaves the current selection and the rows as they are. Otherwise the
     * selection is replaced, and notifyDataSetChanged makes the visible rows rebind with the new
     * checkmarks.
     */
    public void refresh(ArrayList<String> result) {
        if (result != null) {
            if (mCategoriesListSelected != null)
                mCategoriesListSelected.clear();
            else
                mCategoriesListSelected = new ArrayList<String>();

            mCategoriesListSelected.addAll(result);
            notifyDataSetChanged();
        }

    }
}
