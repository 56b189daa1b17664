/*
 * Robolectric tests that put two of the app's list adapters into a RecyclerView hosted by a bare
 * Activity, then read the rows that get laid out. setUp makes a fresh activity and list before
 * each test, and each test picks its own layout manager and adapter. row() drains the main looper
 * before looking up a view holder, so queued layout and adapter updates have run first. The first
 * test drives load-more through a listener that counts its calls in requests. The second counts
 * the image adapter's items and taps its add tile.
 */
package com.lorsafen.mammary.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.utils.CustomLoadMoreView;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list adapters in a RecyclerView: AdapterAboutDevice shows its items and pages through
 * load-more; ImagePickerAdapter shows the add tile while below its maximum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterTest {
    private Activity activity;
    private RecyclerView rv;
    /**
     * Number of load-more requests seen so far; JUnit builds a new instance for each test method,
     * so it starts at zero every time.
     */
    private int requests = 0;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window that can
        // hold the list.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        // Tall enough for every row and the footer to be laid out.
        activity.setContentView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5000));
    }

    /**
     * Builds count items numbered from `from`; e.g. page(3, 2) gives Title 3 and Title 4, which
     * land at positions 3 and 4 after the first page of three.
     */
    private static List<AboutDevice> page(int from, int count) {
        List<AboutDevice> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            AboutDevice item = new AboutDevice();
            item.title = "Title " + i;
            item.remark = "Remark " + i;
            list.add(item);
        }
        return list;
    }

    private View row(int position) {
        // Runs pending main-looper work first. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and the .itemView call would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aboutDeviceShowsItemsAndLoadsNextPage() {
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts empty; setNewData below supplies the first page.
        final AdapterAboutDevice adapter = new AdapterAboutDevice(activity, R.layout.item_about_device, new ArrayList<>());
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Like ActivityAboutDevice.loadData: page 2 is appended, then page 3 comes back empty.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requests++;
                // First request: append page 2 and mark it loaded, so the footer can ask again.
                // Second request: end loading, which makes the footer show its end state instead
                // of asking a third time.
                if (requests == 1) {
                    adapter.addData(page(3, 2));
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreComplete();
                    adapter.loadMoreEnd();
                }
            }
        }, rv);
        rv.setAdapter(adapter);
        adapter.setNewData(page(0, 3));
        // Marking the first page complete lets the footer, once laid out, fire the listener.
        adapter.loadMoreComplete();

        assertEquals("Title 0", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Remark 2", ((TextView) row(2).findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivThumb).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.ivThumb).getVisibility());

        // The footer asked for page 2, got it, asked again and was told there is no more.
        assertEquals(2, requests);
        // 6 = 3 first-page items + 2 from the second request + 1 footer row; getItem(4) is the
        // second item of page(3, 2), "Title 4".
        assertEquals(6, adapter.getItemCount());
        assertEquals("Title 4", adapter.getItem(4).title);
        assertEquals("Title 4", ((TextView) row(4).findViewById(R.id.tvTitle)).getText().toString());
        // The footer is the row after the five data rows, at position 5.
        View footer = row(5);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_load_more_end).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.ll_load_more_loading).getVisibility());
    }

    @Test
    public void imagePickerAdapterShowsAddTileBelowMax() {
        // Four columns, so the one picture and the add tile share the first row.
        rv.setLayoutManager(new GridLayoutManager(activity, 4));
        List<ImageItem> images = new ArrayList<>();
        ImageItem picked = new ImageItem();
        picked.path = "/sdcard/DCIM/receipt.jpg";
        images.add(picked);
        // The last argument is the maximum of 4 pictures.
        ImagePickerAdapter adapter = new ImagePickerAdapter(activity, images, 4);
        // -99 is a marker: any call to the listener overwrites it, so the assertion can tell the
        // add tile reported -1.
        final int[] clicked = {-99};
        adapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        rv.setAdapter(adapter);

        // 2 = the one picked picture + the add tile shown while below the maximum.
        assertEquals(2, adapter.getItemCount());
        View addTile = row(1);
        assertEquals(View.VISIBLE, addTile.findViewById(R.id.tv_add).getVisibility());
        addTile.performClick();
        assertEquals(-1, clicked[0]);

        for (int i = 0; i < 3; i++) {
            images.add(new ImageItem());
        }
        adapter.setImages(images);
        // With 4 pictures the maximum is reached and the count stays 4, with no add tile.
        assertEquals(4, adapter.getItemCount());
    }
}
