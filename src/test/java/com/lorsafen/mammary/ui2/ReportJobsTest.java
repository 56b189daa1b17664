package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.bean.MensesDay;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.IService;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.model.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Task;

/** Reports, monthly records and the health log, from readings the app uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private BackendServer server;
    private MammaryApp app;
    private Account user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        server.start(0);
        TestBackend.start(server);
        app = MammaryApp.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user of the shop with both sensors bound (binding is another job's). */
    private Account user(String shop) {
        user = server.addUser("86", "139" + shop + "0000", "123456", shop);
        user.mac_l = "AA:BB:CC:00:00:01";
        user.mac_r = "AA:BB:CC:00:00:02";
        return user;
    }

    /** Logs in as the user with the stored password, as a later launch does, and returns the home screen. */
    private ActivityMain_ home() throws Exception {
        Screens.launchStored(app, user.org_code, user.user_name, "123456");
        ActivityMain_ main = (ActivityMain_) Screens.follow();
        // The history upload waits for the user's profile.
        TestBackend.await(() -> app.getUserInfo().isLogined());
        return main;
    }

    private <T> T call(rx.Observable<BaseBean<T>> request) {
        BaseBean<T> answer = request.toBlocking().first();
        assertEquals(answer.getMessage(), 0, answer.getError());
        return answer.getData();
    }

    /**
     * A night's monitoring as the app records it: a task created and ended through the app's
     * service, with readings every 10 minutes for the hours given uploaded from the app's history
     * table in between.
     */
    private void measure(int daysAgo, int hours, double left, double right) throws Exception {
        IService service = app.getHttpBuilder().getService();
        String token = app.getTokenObject().getAccess_token();
        JsonObject empty = new JsonObject();
        long ts = StringUtils.getHttpTimeMillis();
        Report created = call(service.startMonitoring(empty, ts, "/api/report/create_report", "100001", token, "1.0",
                Constant.Lang, MD5Utils.getSign(token, ts, empty.toString())));
        long start = System.currentTimeMillis() / 1000 - daysAgo * 86400L - hours * 3600L - 60;
        Task task = user.tasks.get(user.tasks.size() - 1);
        task.start = start;
        for (int lr = 0; lr <= 1; lr++) {
            List<DeviceInfo> infos = new ArrayList<>();
            for (long t = start + 30; t < start + hours * 3600L + 30; t += 600) {
                infos.add(DeviceInfo.buildByCSV(String.valueOf(t), String.valueOf(lr == 1 ? left : right), "50", "25", "0"));
            }
            app.dbManager.addHistory(infos, lr == 1 ? user.mac_l : user.mac_r, lr);
        }
        app.dbManager.start();
        // The app deletes the rows the server took.
        TestBackend.await(() -> app.dbManager.getLeftCount() + app.dbManager.getRightCount() == 0);
        JsonObject end = new JsonObject();
        end.addProperty("taskid", created.taskid);
        ts = StringUtils.getHttpTimeMillis();
        call(service.endMonitoring(end, ts, "/api/report/end_report", "100001", token, "1.0",
                Constant.Lang, MD5Utils.getSign(token, ts, end.toString())));
        task.end = start + hours * 3600L + 60;
    }

    /** Ten short sessions within the last night's: too few readings, so ten more invalid reports. */
    private void shortSessions() {
        Task last = user.tasks.get(user.tasks.size() - 1);
        for (int i = 1; i <= 10; i++) {
            Task task = new Task(user.tasks.size() + 1, last.start + i * 60L, user.time_zone);
            task.end = task.start + 60;
            user.tasks.add(task);
        }
    }

    private static final String LEVEL_3 = "A noticeable difference between the sides. Measure again in your next window.";
    private static final String TOO_FEW = "Too few valid readings for an assessment. Wear both sensors for a full night and measure again.";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // saving the image decodes it into the media store
    public void dailyReportsOpenAsDetailInvalidAndRhythmAndAreMarkedRead() throws Exception {
        user("8888");
        ActivityMain_ main = home();
        measure(2, 2, 36.4, 36.3);
        shortSessions();
        measure(1, 7, 36.6, 36.1);

        // A Lite shop's report tab lists all its reports, newest (the valid one) first; an invalid one says why.
        Screens.tap(main, R.id.rb_report);
        TestBackend.await(() -> Screens.texts(main).contains(LEVEL_3));
        assertTrue(Screens.texts(main).contains(TOO_FEW));
        assertEquals(1, Collections.frequency(Screens.texts(main), main.getString(R.string.report_data_show)));
        Screens.tapText(main, main.getString(R.string.report_data_show));
        Activity detail = Screens.follow();
        assertTrue(detail instanceof ActivityReportDetail_);
        // Readings every 10 minutes for 7 hours span 6 h 50 min.
        assertTrue(Screens.texts(detail).containsAll(List.of(LEVEL_3, "6", "50")));
        TestBackend.await(() -> user.tasks.get(11).read);
        assertFalse(user.tasks.get(0).read);

        Screens.tap(detail, R.id.ivShare);
        Intent share = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String url = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(url.startsWith(server.baseUrl() + "report?"));

        // The rhythm page shows the report page; a long press on its chart saves the image.
        Screens.tap(detail, R.id.btnReportRhythm);
        Activity rhythm = Screens.follow();
        assertTrue(Screens.texts(rhythm).contains(url));
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("level: 3"));
        WebView web = rhythm.findViewById(R.id.webView);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                page.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WebView hands a long press to its engine, which then calls the view's listener.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        Screens.tap(rhythm, R.id.btnConfirm);
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(rhythm.getString(R.string.save_img_succeed)));
        File saved = new File(ShadowToast.getTextOfLatestToast().toString().replaceAll("^[^:]*:", ""));
        assertTrue(saved.length() > 0);

        // The same list opens an invalid report, and loads its second page at its end.
        Screens.tapText(main, main.getString(R.string.report_data_show_invalid));
        Activity invalid = Screens.follow();
        assertTrue(invalid instanceof ActivityReportDetailInvalid_);
        TestBackend.await(() -> user.tasks.get(10).read);
        RecyclerView all = main.findViewById(R.id.rvAll);
        assertEquals(10 + 1, all.getAdapter().getItemCount()); // a page and the load-more footer
        all.scrollToPosition(10);
        TestBackend.await(() -> all.getAdapter().getItemCount() == 12 + 1);
    }

    @Test
    public void monthlyReportIsMadeOnRequestAndOpens() throws Exception {
        user("1008");
        ActivityMain_ main = home();
        measure(45, 2, 36.4, 36.3);
        shortSessions();
        measure(1, 7, 36.6, 36.1);

        // A Pro shop's report tab lists the months; an earlier month without a valid report is refused.
        Screens.tap(main, R.id.rb_report);
        TestBackend.await(() -> Screens.texts(main).contains("Create report"));
        Screens.tapText(main, "No valid data");
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No valid daily report"));

        // The month with a valid report is made on request and opens; the list then offers it.
        Screens.tapText(main, "Create report");
        Activity monthly = Screens.follow();
        assertTrue(monthly instanceof ActivityReportMonthly_);
        String made = user.monthly_reports.keySet().iterator().next();
        assertTrue(Screens.texts(monthly).contains(server.baseUrl() + "report?user=" + user.id + "&month=" + made));
        TestBackend.await(() -> Screens.texts(main).contains("View report"));
        Screens.tap(monthly, R.id.btn_report_rhythm);
        assertTrue(Screens.follow() instanceof ActivityReportRhythm_);

        // The earlier month lists all eleven of its reports, each of which opens.
        ExpandableListView months = main.findViewById(R.id.eListView);
        months.performItemClick(months.getChildAt(1), 1, 1);
        assertEquals(11, months.getExpandableListAdapter().getChildrenCount(1));
        months.performItemClick(months.getChildAt(12), 12, 12);
        assertTrue(Screens.follow() instanceof ActivityReportDetailInvalid_);
        TestBackend.await(() -> user.tasks.get(0).read);

        // A month holding one report opens it in the Med and Pro detail.
        months.performItemClick(months.getChildAt(0), 0, 0);
        Activity detail = Screens.follow();
        assertTrue(detail instanceof ActivityReportDetailPro_);
        TestBackend.await(() -> user.tasks.get(11).read);
    }

    /** A press as a finger makes it: the screen saves only changes the user pressed. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void menstrualCalendarAndHealthLogAreSavedAndShownAgain() throws Exception {
        user("8888").health_scale = "https://survey.example/health-scale";
        ActivityMain_ main = home();
        Screens.tap(main, R.id.btn_phrs);
        Activity phrs = Screens.follow();
        LocalDate today = LocalDate.now();
        String day = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        TestBackend.await(() -> day.equals(server.lastBody("/api/user/getUserHealthyDay") == null ? null
                : server.lastBody("/api/user/getUserHealthyDay").replaceAll(".*\"date\":\"(\\d+)\".*", "$1")));

        // A long press marks today as a menses day; its pain rating and a breast box are kept.
        GridView calendar = phrs.findViewById(R.id.gv_menses_calendar);
        int cell = 0;
        while (!today.toString().equals(((MensesDay) calendar.getAdapter().getItem(cell)).getKey())) cell++;
        calendar.getOnItemLongClickListener().onItemLongClick(calendar, null, cell, cell);
        TestBackend.await(() -> ((Switch) phrs.findViewById(R.id.sw_period_modify)).isChecked());
        assertTrue(user.menses.containsKey(today.toString()));
        ((RatingBar) phrs.findViewById(R.id.rb_period_pain)).setRating(3);
        TestBackend.await(() -> user.menses.get(today.toString()).get("paint").getAsInt() == 3);
        press(phrs.findViewById(R.id.cbx_recent_mammary_2));
        TestBackend.await(() -> user.healthy_days.containsKey(day)
                && "0,1,0,0,0,0,0,0,0,".equals(user.healthy_days.get(day).get("breast_recent").getAsString()));

        // Opened again, the screen shows what the server kept.
        phrs.finish();
        Screens.tap(main, R.id.btn_phrs);
        Activity again = Screens.follow();
        TestBackend.await(() -> ((CheckBox) again.findViewById(R.id.cbx_recent_mammary_2)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_period_modify)).isChecked());
        assertEquals(3f, ((RatingBar) again.findViewById(R.id.rb_period_pain)).getRating(), 0f);

        // The health sheet (its settings row is always hidden, so opened directly) shows the
        // user's questionnaire page, which closes it through the bridge when done.
        Activity sheet = Screens.open(ActivityHealthSheet_.class, ActivityHealthSheet_.intent(main).url(app.getUserInfo().health_scale).get());
        WebView page = sheet.findViewById(R.id.webView);
        assertEquals(user.health_scale, shadowOf(page).getLastLoadedUrl());
        ((ActivityHealthSheet.Js2Android) shadowOf(page).getJavascriptInterface("android")).webappcall("{}");
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void homeShowsWhenToTestNextAndExplainsIt() throws Exception {
        // The window is day 7 to day 10 of the cycle that began with the last period.
        LocalDate lastPeriod = LocalDate.now().minusDays(3);
        user("8888").last_menses_date = lastPeriod.toString();
        ActivityMain_ main = home();
        DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("dd-MM");
        String window = lastPeriod.plusDays(6).format(dayMonth) + " ~ " + lastPeriod.plusDays(9).format(dayMonth);
        TestBackend.await(() -> Screens.texts(main).contains(window));

        Screens.tap(main, R.id.iv_tv_next_test_date);
        TestBackend.await(() -> Screens.texts(main).contains("Next test date"));
    }
}
