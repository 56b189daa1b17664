/*
 * Fetches the organisation's doctor list from the server, shows it in a pull-to-refresh list and
 * lets the user narrow it by area or open one doctor. getData signs and sends the request,
 * loadData rebuilds the full list and the area grouping from each response, and refreshList pushes
 * the chosen list to the adapter. Tapping a doctor opens the detail screen with request code 97.
 * onDoctorSelectedResult passes an OK result on to this screen's caller and closes it.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterDoctor;
import com.lorsafen.mammary.bean.Doctor;
import com.lorsafen.mammary.bean.DoctorList;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class ActivityDoctorSelect extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    TextView tvTitle;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;


    String queryPhone = "";
    String queryName = "";

    AdapterDoctor mAdapter;

    ArrayList<Doctor> allItems = new ArrayList<>();
    /**
     * Area to doctors, sorted by area because it is a TreeMap; a null area is stored under the
     * empty string.
     */
    TreeMap<String, ArrayList<Doctor>> doctorMap = new TreeMap<>();
    /**
     * Labels for the area chooser: index 0 is the select-all label, then the map keys in sorted
     * order, so a chooser index i above 0 names key i.
     */
    ArrayList<String> keys = new ArrayList<>();
    int currentIndex = 0;
    OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int index, Object object) {
            currentIndex = index;
            String item = (String) object;

            // Index 0 shows every doctor; any other index looks up the chosen label in doctorMap.
            // Example: areas B, A and null give keys [all, "", A, B], so index 2 shows area A.
            if (currentIndex == 0) {
                refreshList(allItems);
            } else {
                refreshList(doctorMap.get(item));
            }
        }
    };

    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<Doctor> list = new ArrayList<>();
        mAdapter = new AdapterDoctor(context, R.layout.item_doctor, list);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Doctor item = mAdapter.getItem(position);
                Log.e(TAG, "onItemClick position:" + position + " id:" + item.id);
                onDoctorClick(item);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Doctor item = mAdapter.getItem(position);
                Log.e(TAG, "onItemChildClick position:" + position + " id:" + item.id);
            }
        });
        // Load more re-runs the whole query, since the request carries no page; loadData then
        // replaces the list and marks loading ended.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, recyclerView);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        getData();
    }

    public void onDoctorClick(Doctor item) {
        ActivityDoctorDetail_.intent(this).item(item).startForResult(97);
    }

    void getData() {
        // With no token yet, asks for one and returns without sending; the list stays as it was
        // until getData runs again.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        showDefaultProgressDialog();

        JsonObject object = new JsonObject();
        object.addProperty("org_code", mApp.shopInfo.idCode);
        object.addProperty("phone", queryPhone);
        object.addProperty("en_name", queryName);

        // The signature covers the access token, this timestamp and the exact JSON body text, so
        // the body must not change after signing and the same time is sent with it.
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, object.toString());
        subscription = mApp.getHttpBuilder().getService()
                .getDoctorList(object,
                        time,
                        "/api/doctor/lists",
                        "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang,
                        sign)
                .subscribe(new RxSubscriber<DoctorList>() {


                    @Override
                    public void error(Throwable throwable) {
                        dismissDefaultProgressDialog();
                        showNetError(throwable);
                        // A failed request clears the list through the null branch of loadData.
                        loadData(null);
                    }

                    @Override
                    public void next(DoctorList dto) {
                        dismissDefaultProgressDialog();
                        loadData(dto);
                    }
                });
    }

    void loadData(DoctorList dto) {
        swipeRefreshLayout.setRefreshing(false);
        // Every response rebuilds the list and grouping from scratch and resets the area choice to
        // all.
        allItems.clear();
        doctorMap.clear();
        keys.clear();
        currentIndex = 0;
        // Empty result: shows no rows and ends load more so the adapter stops asking.
        if (dto == null || dto.data == null) {
            mAdapter.setNewData(new ArrayList<>());
            mAdapter.loadMoreComplete();
            mAdapter.loadMoreFail();
            mAdapter.loadMoreEnd();
            return;
        }

        allItems.addAll(dto.data);
        // Group doctors by area for the area filter
        for (Doctor item : dto.data) {
            String area = item.area == null ? "" : item.area;
            if (!doctorMap.containsKey(area)) {
                doctorMap.put(area, new ArrayList<>());
            }
            ArrayList<Doctor> list = doctorMap.get(area);
            list.add(item);
        }
        keys.add(getString(R.string.select_all));
        keys.addAll(doctorMap.keySet());

        // Shows the response list itself; allItems is a separate copy kept for the all choice.
        refreshList(dto.data);
    }

    void refreshList(ArrayList<Doctor> list) {
        mAdapter.setNewData(list);
        mAdapter.loadMoreComplete();
        mAdapter.loadMoreEnd();
    }

    void iv_filter() {
        showSelectItem(keys, currentIndex, getString(R.string.select_area), listener);
    }

    @Override
    public void onRefresh() {
        getData();
    }


    void onDoctorSelectedResult(int resultCode, Intent intent) {
        // Only an OK result from the detail screen is forwarded, carrying its doctorId and
        // isAgreed extras; a cancel leaves this list open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
