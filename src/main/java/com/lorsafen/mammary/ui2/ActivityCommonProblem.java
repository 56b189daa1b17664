/*
 * Shows an FAQ screen. On start it fetches the FAQ categories into a grid with one selected cell,
 * then fetches the questions for the selected category and the current search keyword into an
 * expandable list. Tapping a grid cell sets selectdClassId, and editing the search box sets
 * keyword; both then rerun getFAQDetail, which empties the list before it sends its request. Both
 * requests need an access token; without one they ask the app for a token and return without
 * retrying. The view fields are assigned by the subclass before onAfterViews runs.
 */
package com.lorsafen.mammary.ui2;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterFAQDataExpand;
import com.lorsafen.mammary.bean.FAQClass;
import com.lorsafen.mammary.bean.FAQItem;
import com.lorsafen.mammary.bean.PFAQItem;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommonProblem extends BaseActivity {
    Toolbar toolbar;
    AdapterFAQDataExpand mDetailAdapter;
    /**
     * Filled in loadFAQDetail together with childList: parentList holds the returned items, and
     * childList holds each item's content at the same index.
     */
    ArrayList<FAQItem> parentList;
    ArrayList<String> childList;
    RadioButtonAdapter mClassAdapter;
    TextView tvResultEmpty;
    EditText etSearch;
    ImageView ivSearch;
    ExpandableListView elvFAQ;
    GridView gvClass;
    /**
     * FAQ分类列表
     */
    private List<FAQClass> mFAQClassList = new ArrayList<>();
    /**
     * Category id sent with every question request. It is set to the first category when the
     * categories load, and to the tapped category on each grid click.
     */
    int selectdClassId;
    /**
     * 搜索关键词
     */
    String keyword = "";
    /**
     * FAQ页码，默认1
     */
    int pageIndex = 1;
    {
        // An instance initializer runs before any constructor body, so both lists exist before
        // loadFAQDetail clears and fills them.
        parentList = new ArrayList<>();
        childList = new ArrayList<>();
    }

    /**
     * Order matters: the adapters are created in initView before getFAQClass, because the category
     * callback calls into mClassAdapter.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initView();
        getFAQClass();
    }

    private void initView() {
        etSearch.setFilters(new InputFilter[]{new EmojiFilter()});
        mClassAdapter = new RadioButtonAdapter(context);
        gvClass.setAdapter(mClassAdapter);
        gvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reloads the stored list with the tapped position as the selection, then sets the
                // adapter again so that every cell redraws. For example, tapping position 2 shows
                // ivSelected only on cell 2 and clears it on the cell that was selected before.
                mClassAdapter.loadData(mFAQClassList, position);
                gvClass.setAdapter(mClassAdapter);
                mClassAdapter.notifyDataSetChanged();

                // getItem returns list.get(position), the same list mFAQClassList that was just
                // loaded, so the cast to FAQClass holds.
                FAQClass faqClass = (FAQClass) mClassAdapter.getItem(position);
                Log.e(TAG, position + "：" + faqClass.getType_name());
                selectdClassId = faqClass.getId();
                getFAQDetail();
            }
        });

        mDetailAdapter = new AdapterFAQDataExpand(context);
        elvFAQ.setAdapter(mDetailAdapter);

        // Returning false keeps the default expand and collapse. The check runs before that
        // toggle, so a group that is about to collapse shows vLine and one that is about to expand
        // hides it.
        elvFAQ.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                View ll = view.findViewById(R.id.vLine);
                if (expandableListView.isGroupExpanded(i)) {
                    ll.setVisibility(View.VISIBLE);
                } else {
                    ll.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * Loads the categories. The same timestamp is passed to MD5Utils.getSign and sent with the
     * request, along with the access token.
     */
    private void getFAQClass() {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }

        // The dialog is shown only for the category request, and it is dismissed in both the error
        // and the next callback.
        showDefaultProgressDialog();

        long currentServerTimeMillis = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentServerTimeMillis, "\"{}\"");
        mApp.getHttpBuilder()
                .getService()
                .questionClass("{}", currentServerTimeMillis,
                        "/api/publics/questionClass",
                        "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang,
                        sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<List<FAQClass>>() {
                    @Override
                    public void error(Throwable t) {
                        dismissDefaultProgressDialog();
                        showNetError(t);
                    }

                    @Override
                    public void next(List<FAQClass> faqClassList) {
                        dismissDefaultProgressDialog();
                        // On a null list it shows a toast, and the previous categories and grid
                        // stay as they were.
                        if (faqClassList == null) {
                            showToast(R.string.sever_error);
                        } else {
                            // The list is stored so that later grid clicks can reload the adapter
                            // with it.
                            mFAQClassList = faqClassList;
                            loadFAQClass(faqClassList);
                        }
                    }
                });
    }

    private void loadFAQClass(List<FAQClass> faqClassList) {
        // Position 0 is marked as selected. When the list is empty, no question request is sent
        // and the question list keeps its contents.
        mClassAdapter.loadData(faqClassList, 0);
        mClassAdapter.notifyDataSetChanged();

        if (!faqClassList.isEmpty()) {
            selectdClassId = faqClassList.get(0).getId();
            getFAQDetail();
        }
    }


    /**
     * Clears the old results first, so they do not stay on screen while the request is in flight.
     * Without a token this only asks for one and returns. pageIndex is never changed here, so only page 1
     * is ever asked for.
     */
    private void getFAQDetail() {
        if (mDetailAdapter != null) {
            mDetailAdapter.clear();
            mDetailAdapter.notifyDataSetChanged();
        }

        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }

        long currentServerTimeMillis = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentServerTimeMillis, "\"{}\"");

        mApp.getHttpBuilder()
                .getService()
                .question("{}", currentServerTimeMillis,
                        "/api/publics/question",
                        "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang,
                        sign,
                        keyword,
                        selectdClassId,
                        pageIndex)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PFAQItem>() {
                    @Override
                    public void error(Throwable t) {
                        // No dialog was shown for this request, so on error only the message
                        // appears. The list stays empty because getFAQDetail cleared it before the
                        // request.
                        showNetError(t);
                    }

                    @Override
                    public void next(PFAQItem faqItems) {
                        loadFAQDetail(faqItems);
                    }
                });
    }

    private void loadFAQDetail(PFAQItem faqItems) {
        // With no data, the empty message shows only when a keyword was typed. For example, the
        // keyword "abc" is formatted into search_help_result_empty. Without a keyword, both views
        // are hidden.
        if (faqItems == null || faqItems.data == null || faqItems.data.isEmpty()) {
            if (!TextUtils.isEmpty(keyword)) {
                String s = getString(R.string.search_help_result_empty);
                tvResultEmpty.setText(String.format(s, keyword));
                tvResultEmpty.setVisibility(View.VISIBLE);
            } else {
                tvResultEmpty.setVisibility(View.GONE);
            }
            elvFAQ.setVisibility(View.GONE);
        } else {
            elvFAQ.setVisibility(View.VISIBLE);
            tvResultEmpty.setVisibility(View.GONE);
            // Clearing before addAll keeps results from piling up across requests.
            parentList.clear();
            childList.clear();
            parentList.addAll(faqItems.data);
            for (int i = 0; i < parentList.size(); i++) {
                childList.add(parentList.get(i).getContent());
            }

            if (mDetailAdapter != null) {
                mDetailAdapter.setGroupData(faqItems.data);
            }
            mDetailAdapter.notifyDataSetChanged();
            // Scrolls back to the first group for each new result set.
            elvFAQ.setSelection(0);
        }
    }

    /**
     * Runs after every edit, including the clear done by ivSearch. It swaps the icon, stores the
     * text as keyword and sends a new request, so typing "ab" sends one request for "a" and one
     * for "ab".
     */
    public void onAfterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(etSearch.getText())) {
            ivSearch.setImageResource(R.drawable.icon_searchbar_cancel);
        } else {
            ivSearch.setImageResource(R.drawable.icon_searchbar_search);
        }

        keyword = s.toString();
        getFAQDetail();
    }

    void ivContactUs() {
        ActivityContactUs_.intent(context).start();
    }

    void ivSearch() {
        // Setting empty text fires the text watcher, which resets keyword to "" and requests the
        // questions of the selected category again.
        etSearch.setText("");
        ivSearch.setImageResource(R.drawable.icon_searchbar_search);
    }

    /**
     * Holds an id and a text through plain getters and setters.
     */
    private class GridViewItem {

        int id;
        String text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Grid adapter over a list of FAQClass with one selected position. loadData replaces the list
     * reference and the selection together, and the caller must then call notifyDataSetChanged.
     */
    public class RadioButtonAdapter extends BaseAdapter {
        private List<FAQClass> list = new ArrayList<>();
        private LayoutInflater inflater;
        private int selectPosition;
        public RadioButtonAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void loadData(List<FAQClass> id, int position) {
            this.list = id;
            this.selectPosition = position;
        }

        public void setSelectPosition(int position) {
            this.selectPosition = position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no view to recycle. Otherwise the
            // ViewHolder stored in the tag is reused, which avoids repeated findViewById calls.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_faq_class, null);
                viewHolder.rbName = convertView.findViewById(R.id.rbName);
                viewHolder.ivSelected = convertView.findViewById(R.id.ivSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FAQClass faqc = list.get(position);
            viewHolder.rbName.setText(faqc.getType_name());
            // The selected cell shows ivSelected and marks rbName as selected. Other cells use
            // INVISIBLE rather than GONE, so every cell keeps the same layout.
            if (position == selectPosition) {
                viewHolder.ivSelected.setVisibility(View.VISIBLE);
                viewHolder.rbName.setSelected(true);
            } else {
                viewHolder.ivSelected.setVisibility(View.INVISIBLE);
                viewHolder.rbName.setSelected(false);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView rbName;
            ImageView ivSelected;
        }
    }

}
