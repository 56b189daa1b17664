/*
 * Drives the logged-in screens through Robolectric against a BackendServer built by
 * BackendServer.demo() in each setUp and stopped in tearDown. setUp gives the default shop (code
 * 8888) help links and a refund rule, then logs in the demo account and keeps its home screen in
 * main. Each test taps views through Screens and waits on background answers with
 * TestBackend.await and settle. It then checks both the screens and the server's own records, such
 * as request counts and stored accounts.
 */
package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.ui2.frag.FragMain_;
import com.lorsafen.mammary.ui2.frag.FragRecord_;
import com.lorsafen.mammary.ui2.frag.FragmentDevice_;
import com.lorsafen.mammary.ui2.frag.FragmentReport_;
import com.lorsafen.mammary.ui2.frag.FragmentTemp_;
import com.lorsafen.mammary.utils.MyPrefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.Account;
import backend.BackendServer;
import backend.Shop;
import backend.Task;

/** The home screen, settings, the password, profile and customer service after login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Created from the demo data before each test and stopped after it.
     */
    private BackendServer server;
    private MammaryApp app;
    /**
     * Home screen of the logged-in demo account; the logout test replaces it after logging in
     * again.
     */
    private Activity main;
    /**
     * The intent the home screen used to open settings, kept so that the settings result can later
     * be handed back to main.
     */
    private Intent toSettings;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        Shop shop = server.shops.get("8888");
        // Set before the server starts and before login, so the shop the app loads at login
        // already holds them; the help-page test looks for these texts.
        shop.qa_url = "https://help.example/faq";
        shop.refund_rule = "<p>Unopened monitors can be returned within 7 days.</p>";
        shop.operate_video = "https://help.example/video";
        shop.operate_book = "https://help.example/manual";
        server.start(0);
        TestBackend.start(server);
        app = MammaryApp.instance;
        // Logs in with the demo account's number and password; the logout test logs in again with
        // the same pair.
        main = AccountJobsTest.launchLoggedIn(app, "13800000000", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Settings as the home screen opens it, for result 304. */
    private Activity openSettings() throws Exception {
        Screens.tap(main, R.id.ivSettings);
        // Reads back the intent the tap started and opens it as a live activity, keeping the
        // intent for returnResult.
        toSettings = AccountJobsTest.started();
        return Screens.open(toSettings);
    }

    @Test
    public void settingsOpenTheLanguagesNotificationsAgreementsAndHelpPages() throws Exception {
        Activity settings = openSettings();
        Screens.tap(settings, R.id.rlUserAgreement);
        Activity notice = Screens.follow();
        // The agreement text comes from the server, so the test waits for it instead of asserting
        // at once.
        TestBackend.await(() -> Screens.texts(notice).toString().contains("Read this before using the monitor"));
        Screens.tap(settings, R.id.rlNotification);
        assertTrue(Screens.follow() instanceof ActivitySettingsNotification_);
        Screens.tap(settings, R.id.rlFAQ);
        Activity faq = Screens.follow();
        // The assertion expects the shop's link followed by '?', so the page's address carries a
        // query after the link set in setUp.
        assertTrue(Screens.texts(faq).toString().contains("https://help.example/faq?"));
        Screens.tap(settings, R.id.rl_tutorial);
        Activity tutorial = Screens.follow();
        assertTrue(Screens.texts(tutorial).toString().contains("https://help.example/video?"));
        Screens.tap(settings, R.id.rl_return_policy);
        Activity policy = Screens.follow();
        assertTrue(Screens.texts(policy).toString().contains("Unopened monitors can be returned within 7 days."));

        // The language: the settings reload at once, the home screen when they close.
        Screens.tap(settings, R.id.rlLanguage);
        Screens.tap(settings, R.id.rlLangJP);
        // Picking Japanese rebuilds settings, so the current ActivitySettings_ is looked up again
        // rather than using the old settings object.
        assertTrue(Screens.texts(Screens.current(ActivitySettings_.class)).contains("言語"));
        // Back on the rebuilt settings sets its result; returnResult hands it to main through the
        // intent saved in openSettings, and main then shows its Japanese label.
        Activity reloaded = Screens.current(ActivitySettings_.class);
        reloaded.onBackPressed();
        AccountJobsTest.returnResult(main, toSettings, reloaded);
        assertTrue(Screens.texts(Screens.current(ActivityMain_.class)).contains("ホーム"));
    }

    @Test
    public void logOutGoesBackToLoginAndTheLongPressForgetsTheAccount() throws Exception {
        Activity settings = openSettings();
        Screens.tap(settings, R.id.tvLogout);
        // Logout asks for confirmation before anything happens.
        Screens.tap(settings, R.id.btnConfirm);
        assertTrue(Screens.follow() instanceof ActivityLogin_);
        assertTrue(settings.isFinishing());
        // The home screen of the account that left does not stay under the login screen.
        assertTrue(main.isFinishing());
        // The logout request goes out in the background, so its count is awaited rather than read
        // at once.
        TestBackend.await(() -> server.requestCount("/api/publics/loginOut") == 1);
        assertFalse(app.logined());
        // Plain logout keeps the stored account number, unlike the long press below, which empties
        // it.
        assertEquals("13800000000", new MyPrefs_(app).account().get());

        main = AccountJobsTest.launchLoggedIn(app, "13800000000", "123456");
        // Counted before settings opens, so the wait below ends only on the refresh that settings
        // itself sends.
        int queries = server.requestCount("/api/publics/shopQuery");
        Activity again = openSettings();
        // Settings refreshes the shop when it opens; its answer would store the shop again.
        TestBackend.await(() -> server.requestCount("/api/publics/shopQuery") > queries);
        // Lets that answer be stored before the long press clears the prefs; otherwise it could
        // write the shop back after the clearing.
        TestBackend.settle();
        // A long press on logout, not a tap, is the path that forgets the account.
        again.findViewById(R.id.tvLogout).performLongClick();
        assertTrue(Screens.follow() instanceof ActivityLogin_);
        MyPrefs_ prefs = new MyPrefs_(app);
        // Account, password and shop are each reset to an empty string.
        assertEquals("", prefs.account().get());
        assertEquals("", prefs.password().get());
        assertEquals("", prefs.shopString().get());
    }

    @Test
    public void personalInformationIsShownAndEdited() throws Exception {
        Activity settings = openSettings();
        Screens.tap(settings, R.id.rlPrefect);
        Activity info = Screens.follow();
        assertTrue(Screens.texts(info).contains("Demo User"));
        Screens.tap(info, R.id.tvAction);
        Activity edit = Screens.follow();
        // An empty nickname is refused with a toast before anything is sent.
        Screens.type(edit, R.id.etNickname, "");
        Screens.tap(edit, R.id.btnConfirm);
        assertEquals(edit.getString(R.string.please_perfect_info_first), ShadowToast.getTextOfLatestToast());

        Screens.type(edit, R.id.etNickname, "Hua");
        Screens.type(edit, R.id.etWeight, "52");
        Screens.type(edit, R.id.et_email, "hua@mail.example");
        Screens.tap(edit, R.id.tv_birthday);
        // Months are zero-based here: month 2, day 14 is stored as 1988-03-14, as asserted below.
        AccountJobsTest.pickDate(1988, 2, 14);
        // Ticking the smoking box is stored on the server as smoking_history 1.
        Screens.tap(edit, R.id.cbxSmokingHistory);
        Screens.tap(edit, R.id.btnConfirm);
        // Waiting for the edit screen to finish gives the save time to reach the server before its
        // account is read.
        TestBackend.await(edit::isFinishing);
        Account demo = server.accounts.find("86", "13800000000");
        assertEquals("Hua", demo.nickname);
        assertEquals("1988-03-14", demo.birthday);
        assertEquals("52", demo.weight);
        assertEquals(1, demo.smoking_history);

        // Back on the read-only screen, which refills itself when it shows again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        // The info screen is paused and resumed by hand so that its refill runs and the new
        // nickname and email can be read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        assertTrue(Screens.texts(info).contains("Hua"));
        assertTrue(Screens.texts(info).contains("hua@mail.example"));
    }

    @Test
    public void customerServiceDialsTheShopsPhonesAndFeedbackGoesWithPictures() throws Exception {
        Screens.tap(main, R.id.ivContactUs);
        Activity contact = Screens.follow();
        // Tapping the shop's number starts ACTION_DIAL with a tel: URI, which opens the dialer
        // without placing the call.
        Screens.tapText(contact, "4008008888");
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());

        Screens.tap(contact, R.id.btnFeedback);
        Activity feedback = Screens.follow();
        // Submitting with no content is refused with a toast.
        Screens.tap(feedback, R.id.btnSubmit);
        assertEquals(feedback.getString(R.string.please_input_suggestions_and_submit), ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = feedback.findViewById(R.id.rvAddImage);
        // The last tile of the picture list is tapped as the add tile, which starts the picker.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        // The picker's answer comes back with request code 1004, the same code the receipt forms
        // in ShopJobsTest use, carrying two pictures.
        shadowOf(feedback).receiveResult(AccountJobsTest.started(), 1004,
                AccountJobsTest.picked(AccountJobsTest.qrPicture("receipt 1"), AccountJobsTest.qrPicture("receipt 2")));
        // Each picture is uploaded on its own, so two upload requests mark both done; settle then
        // lets their answers reach the screen.
        TestBackend.await(() -> server.requestCount("/api/user/uploadImage") == 2);
        TestBackend.settle();
        Screens.type(feedback, R.id.etContent, "The left sensor lost contact twice.");
        Screens.type(feedback, R.id.etContact, "hua@mail.example");
        Screens.tap(feedback, R.id.btnSubmit);
        TestBackend.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_succeeded), ShadowToast.getTextOfLatestToast());
        // The server numbers the uploads in order, so the two pictures come back as 1.png and
        // 2.png, and both must travel with the feedback text.
        String sent = server.uploads.feedback.get(0).toString();
        assertTrue(sent, sent.contains("The left sensor lost contact twice.")
                && sent.contains("/uploads/images/1.png") && sent.contains("/uploads/images/2.png"));
    }
    @Test
    public void mainScreenShowsTheShopsHomeAndReportFragments() throws Exception {
        // Two more accounts on shop codes 1008 and 8850, logged in below as the Pro and Med parts.
        server.addUser("86", "13800000001", "123456", "1008");
        server.addUser("86", "13800000002", "123456", "8850");

        // Lite (the demo account's shop): the device home with its own chart tab, all and valid daily reports.
        Activity lite = main;
        assertTrue(tab(lite, "home") instanceof FragmentDevice_);
        assertTrue(Screens.texts(lite).contains(lite.getString(R.string.lbl_ivContactUs)));
        Screens.tap(lite, R.id.rb_temp);
        assertTrue(tab(lite, "temp") instanceof FragmentTemp_);
        Screens.tap(lite, R.id.rb_report);
        assertTrue(tab(lite, "report") instanceof FragmentReport_);
        // Back on home first, so that the contact button is on screen; tapping it starts
        // ActivityContactUs_.
        Screens.tap(lite, R.id.rb_home);
        Screens.tap(lite, R.id.ivContactUs);
        assertEquals(ActivityContactUs_.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Tabs tapped faster than the server answers: each answer still reaches its tab.
        tapTabsBeforeTheAnswers(lite, server.accounts.find("86", "13800000000"));
        assertTrue(Screens.texts(lite).contains(lite.getString(R.string.lbl_ivContactUs)));
        Screens.tap(lite, R.id.rb_report);
        // The invalid report from the one-minute session arrives only after the answer, so its
        // label is awaited.
        TestBackend.await(() -> Screens.texts(lite).contains(lite.getString(R.string.report_data_show_invalid)));
        Screens.tap(lite, R.id.rb_temp);
        assertTrue(Screens.texts(lite).contains(lite.getString(R.string.syn_time_empty)));

        // Pro: FragMain holds the chart, so no chart tab; the months with their daily reports.
        Activity pro = AccountJobsTest.launchLoggedIn(app, "13800000001", "123456");
        // Logging in the second account switches the app's shop to code 1008.
        assertEquals("1008", app.shopInfo.idCode);
        assertTrue(tab(pro, "home") instanceof FragMain_);
        // With the chart in FragMain_, rb_temp is hidden; tapTabsBeforeTheAnswers skips hidden
        // tabs for that reason.
        assertEquals(View.GONE, pro.findViewById(R.id.rb_temp).getVisibility());
        TestBackend.await(() -> Screens.texts(pro).contains(pro.getString(R.string.bind_device)));
        Screens.tap(pro, R.id.rb_report);
        assertTrue(tab(pro, "report") instanceof FragRecord_);
        tapTabsBeforeTheAnswers(pro, server.accounts.find("86", "13800000001"));
        assertTrue(Screens.texts(pro).contains(pro.getString(R.string.bind_device)));
        Screens.tap(pro, R.id.rb_report);
        assertTrue(Screens.texts(pro).contains("No valid data"));

        // Med: FragMain and the months with their daily reports.
        Activity med = AccountJobsTest.launchLoggedIn(app, "13800000002", "123456");
        assertTrue(tab(med, "home") instanceof FragMain_);
        Screens.tap(med, R.id.rb_report);
        assertTrue(tab(med, "report") instanceof FragRecord_);
        tapTabsBeforeTheAnswers(med, server.accounts.find("86", "13800000002"));
        Screens.tap(med, R.id.rb_report);
        assertTrue(Screens.texts(med).contains("No valid data"));
    }

    /**
     * A minute's session ended yesterday (an invalid report), then each shown tab tapped in turn,
     * ending on home, while the server holds its answers (it answers under its own lock).
     */
    private void tapTabsBeforeTheAnswers(Activity main, Account user) throws Exception {
        // The next task id is one past the list size; start is one day (86,400 seconds) before
        // now, in seconds, and end is 60 seconds after start.
        Task task = new Task(user.tasks.size() + 1, System.currentTimeMillis() / 1000 - 86400, user.time_zone);
        task.end = task.start + 60;
        user.tasks.add(task);
        // Holding the server's lock keeps every answer back until all taps are done, so each tab's
        // answer arrives after the user has moved on.
        synchronized (server) {
            for (int id : new int[]{R.id.rb_report, R.id.rb_home, R.id.rb_temp, R.id.rb_report, R.id.rb_temp, R.id.rb_home}) {
                // Hidden tabs are skipped, as Pro's rb_temp is.
                if (main.findViewById(id).getVisibility() == View.VISIBLE) Screens.tap(main, id);
            }
        }
        // Once the lock is released the answers come in; settle lets them reach the tabs before
        // the caller checks the screens.
        TestBackend.settle();
    }

    private static Fragment tab(Activity main, String tag) {
        // Finds a tab fragment by its tag, such as "home", "temp" or "report"; FragmentManager
        // returns null when no fragment has that tag.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void passwordIsChangedAfterLoginAndTheUserLogsInAgain() throws Exception {
        // Nothing in the app starts this screen: opened directly.
        Activity change = Screens.open(ActivityChangePassword_.class);
        // Mismatched entries "abcd" and "abce" give a toast and leave the submit button disabled.
        Screens.type(change, R.id.newPasswordEt1, "abcd");
        Screens.type(change, R.id.newPasswordEt2, "abce");
        Screens.tap(change, R.id.submitBt);
        assertEquals(change.getString(R.string.password_not_inconsistent_please_reset), ShadowToast.getTextOfLatestToast());
        assertFalse(change.findViewById(R.id.submitBt).isEnabled());
        Screens.type(change, R.id.newPasswordEt1, "changed1");
        Screens.type(change, R.id.newPasswordEt2, "changed1");
        Screens.tap(change, R.id.submitBt);
        // A successful change sends the user to login and closes both the change screen and the
        // home screen.
        assertTrue(Screens.follow() instanceof ActivityLogin_);
        // The server now holds the new password, so later logins must use it.
        assertEquals("changed1", server.accounts.find("86", "13800000000").password);
        assertTrue(main.isFinishing());
        assertTrue(change.isFinishing());
    }

}
