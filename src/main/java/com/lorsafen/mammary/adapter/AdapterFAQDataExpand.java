/*
 * Feeds questions and answers to an expandable list in which each FAQItem is both a group, showing
 * its title, and that group's only child, showing its content. setGroupData appends each item to
 * helpList and a one-element list holding that same item to childList, so group and child indexes
 * stay paired. clear empties both lists together. The list view reads rows back through the
 * standard callbacks, and each row caches its views in a holder kept as the view tag.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.FAQItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterFAQDataExpand extends BaseExpandableListAdapter {
    private List<FAQItem> helpList = new ArrayList<FAQItem>();
    /**
     * Entry i holds only the item of group i when filled through setGroupData.
     */
    private List<List<FAQItem>> childList = new ArrayList<List<FAQItem>>();

    private Context context;

    public AdapterFAQDataExpand(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return helpList == null ? 0 : helpList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return helpList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupViewHolder = null;
        // New rows inflate the layout and store their looked-up views in a GroupHolder tag;
        // recycled rows reuse the stored holder.
        if (convertView == null) {
            groupViewHolder = new GroupHolder();
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.use_help_parent_item, null);
            groupViewHolder.vLine = convertView.findViewById(R.id.vLine);
            groupViewHolder.tvGroupTitle = convertView.findViewById(R.id.tvGroupTitle);
            groupViewHolder.llUseHelpParent = convertView.findViewById(R.id.llUseHelpParent);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupHolder)convertView.getTag();
        }

        final FAQItem pitem = helpList.get(groupPosition);

        // The title is trimmed before display; a null title throws here.
        groupViewHolder.tvGroupTitle.setText(pitem.getTitle().trim());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder childViewHolder = null;
        if (convertView == null) {
            childViewHolder = new ChildHolder();

            LayoutInflater mInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.use_help_child_item, null);

            // tvTempValue holds the tvChildContent view that shows the answer text.
            childViewHolder.tvTempValue = convertView.findViewById(R.id.tvChildContent);
            childViewHolder.llUseHelpChild = convertView.findViewById(R.id.llUseHelpChild);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildHolder)convertView.getTag();
        }

        final FAQItem pitem = childList.get(groupPosition).get(childPosition);

        // The content is trimmed before display; a null content throws here.
        childViewHolder.tvTempValue.setText(pitem.getContent().trim());


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This is 1 for each group added by setGroupData.
        return childList.get(groupPosition).size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {

        View vLine;
        TextView tvGroupTitle;
        LinearLayout llUseHelpParent;
    }

    private class ChildHolder {

        TextView tvTempValue;
        LinearLayout llUseHelpChild;
    }

    /**
     * Appends without clearing, so calling it twice shows every item twice unless clear runs
     * first.
     */
    public void setGroupData(List<FAQItem> data) {
        for (int i = 0; i < data.size(); i++) {
            List<FAQItem> arrayList = new ArrayList<>();
            arrayList.add(data.get(i));
            childList.add(arrayList);
            helpList.add(data.get(i));
        }
    }

    public void clear(){
        helpList.clear();
        childList.clear();
    }
}
