/*
 * Lets the user search help content by keyword and keeps a history of past keywords. Typing only
 * stores the keyword; tapping the search icon or a history entry calls search. That call records
 * the keyword, sends a signed request to either the about-device or the help endpoint, and shows
 * the results through loadData. History is stored in preferences as a JSON string array, loaded on
 * start and rewritten after each change. Tapping a result opens the article, video or document
 * screen for its type.
 */
package com.lorsafen.mammary.ui2;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterSearchHelp;
import com.lorsafen.mammary.adapter.AdapterSearchHistory;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.PAboutDevice;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

public class ActivitySearchHelp extends BaseActivity {

    /**
     * Sent as the type filter with each search; isAboutDevice picks which endpoint is called.
     */
    String type = "";
    boolean isAboutDevice = true;
    /**
     * Newest keyword first and without duplicates; updateSearchHistory keeps this order and
     * persists it.
     */
    ArrayList<String> searchHistory = new ArrayList<>();
    @ViewById
    Toolbar toolbar;
    @ViewById
    ImageView ivSearch;
    @ViewById
    RecyclerView rvHistory, rvResult;
    @ViewById
    LinearLayout llHistory, llResult;
    @ViewById
    EditText etSearch;
    @ViewById
    TextView tvResultEmpty;

    AdapterSearchHistory mAdapterSearchHistory;
    AdapterSearchHelp mAdapterSearchHelp;
    String keyword = "";
    /**
     * Page number sent with each search; results are replaced, not extended, because search clears
     * the adapter first.
     */
    int pageIndex = 1;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        loadPref();
        initView();
    }

    /**
     * Leaves the empty list in place when nothing is saved or the JSON cannot be parsed, so a bad
     * saved value does not stop the screen from opening.
     */
    private void loadPref() {
        try {
            String prefs = myPrefs.searchHistory().get();
            if (!TextUtils.isEmpty(prefs)) {
                searchHistory = new Gson().fromJson(prefs, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        llResult.setVisibility(View.GONE);
        mAdapterSearchHistory = new AdapterSearchHistory(context);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(mAdapterSearchHistory);
        mAdapterSearchHistory.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position, Object data) {
                String keyword = (String) data;
                // The adapter's position argument is read as an action code: 0 deletes the
                // keyword, and any other value searches for it again.
                if (position == 0) {
                    onDeleteClick(keyword);
                } else {
                    onHistoryClick(keyword);
                }
            }
        });
        mAdapterSearchHistory.addItem(searchHistory);

        mAdapterSearchHelp = new AdapterSearchHelp(context);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        rvResult.setAdapter(mAdapterSearchHelp);
        mAdapterSearchHelp.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position, Object data) {
                if (data == null) return;
                AboutDevice item = (AboutDevice) data;
                onResultClick(item);
            }
        });
        // One decoration instance serves both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvResult.addItemDecoration(itemDecoration);
        rvHistory.addItemDecoration(itemDecoration);
    }

    private void onDeleteClick(String keyword) {
        searchHistory.remove(keyword);
        // An empty keyword makes updateSearchHistory skip insertion, but it still refreshes the
        // list and saves the reduced history.
        updateSearchHistory("");
    }

    private void onHistoryClick(String keyword) {
        this.keyword = keyword;
        search(keyword);
    }

    private void onResultClick(AboutDevice item) {
        // A null or empty type opens the article screen, the same as "art". Types other than art,
        // video and pdf do nothing. Video and pdf get the attachment, as in onAboutDeviceDataClick.
        if (TextUtils.isEmpty(item.type)) {
            ActivityHelpArticle_.intent(this).title(item.title).content(item.content).start();
        } else {
            switch (item.type) {
                case "art":
                    ActivityHelpArticle_.intent(this).title(item.title).content(item.content).start();
                    break;
                case "video":
                    ActivityHelpVideo_.intent(this).title(item.title).content(item.attachment).start();
                    break;
                case "pdf":
                    ActivityHelpDocument_.intent(this).title(item.title).content(item.attachment).start();
                    break;
            }
        }
    }

    @AfterTextChange(R.id.etSearch)
    public void onAfterTextChanged(Editable s) {
        // Only stores the text; no request is made until the search icon is tapped.
        keyword = s.toString();
        ivSearch.setImageResource(R.drawable.icon_searchbar_search);
    }

    @Click
    void ivSearch() {
        search(keyword);
    }

    private void search(String key) {
        // Cleared first so old results do not remain if this search fails or returns nothing.
        mAdapterSearchHelp.clear();
        // An empty keyword sends no request and is not recorded; loadData then hides the
        // empty-result message and shows the history.
        if (TextUtils.isEmpty(key)) {
            loadData(null, key);
            return;
        }
        // The keyword enters the history before the request, so it is kept even if the request
        // fails.
        updateSearchHistory(key);
        showDefaultProgressDialog();
        JsonObject jsonObject = new JsonObject();
        String aboutDevice = isAboutDevice ? "/api/publics/aboutDevice" : "/api/publics/help";
        long httpTimeMillis = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, the timestamp and the body JSON; key, type and
        // pageIndex are sent as separate arguments and are not part of it.
        String sign2 = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTimeMillis, jsonObject.toString());
        subscription = mApp.getHttpBuilder().getService().aboutDevice(jsonObject, httpTimeMillis, aboutDevice, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign2, key, type, pageIndex)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<PAboutDevice>() {
                    @Override
                    public void error(Throwable e) {
                        dismissDefaultProgressDialog();
                        showNetError(e);
                        // On failure the screen falls back to the no-results view for this
                        // keyword.
                        loadData(null, key);
                    }

                    @Override
                    public void next(PAboutDevice result) {
                        dismissDefaultProgressDialog();
                        loadData(result, key);
                    }
                });
    }

    private void updateSearchHistory(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // Moves a repeated keyword to the front: with [a, b, c], searching c gives [c, a, b].
            // The list has no size limit.
            if (searchHistory.contains(keyword)) {
                searchHistory.remove(keyword);
            }
            searchHistory.add(0, keyword);
        }
        mAdapterSearchHistory.clear();
        mAdapterSearchHistory.addItem(searchHistory);
        try {
            myPrefs.searchHistory().put(new Gson().toJson(searchHistory));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(PAboutDevice result, String keyword) {
        llResult.setVisibility(View.VISIBLE);
        // A null result, null data and an empty list are all treated as no results.
        if (result == null || result.data == null || result.data.isEmpty()) {
            if (!TextUtils.isEmpty(keyword)) {
                String text = getString(R.string.search_help_result_empty);
                tvResultEmpty.setText(String.format(text, keyword));
                tvResultEmpty.setVisibility(View.VISIBLE);
            } else {
                tvResultEmpty.setVisibility(View.GONE);
            }
            rvResult.setVisibility(View.GONE);
            llHistory.setVisibility(View.VISIBLE);
        } else {
            rvResult.setVisibility(View.VISIBLE);
            tvResultEmpty.setVisibility(View.GONE);
            llHistory.setVisibility(View.GONE);
            // Appends to the list; search cleared the adapter beforehand, so only this response is
            // shown.
            mAdapterSearchHelp.addItem(result.data);
        }
    }

}
