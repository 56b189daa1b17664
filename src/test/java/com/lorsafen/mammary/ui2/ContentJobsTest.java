/*
 * Robolectric tests that drive the app's screens as a user would, against a demo backend that each
 * test builds and starts anew. Several tests first change the server's content, shop fields or app
 * info, then log in so that the app reads those changes. The helpers chain together: home logs in
 * through a stored account and returns the main screen, and Screens.follow returns each screen a
 * tap opened. tapItem clicks a row by its exact text, and awaitText polls until some text on the
 * screen contains a fragment.
 */
package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.utils.MyPrefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Content;

/** Notifications, help, web pages, updates and shortcuts, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ContentJobsTest {

    /**
     * Each test gets its own server, and the tests change its content, shops and appInfo before
     * the app first asks for them.
     */
    private BackendServer server;
    private MammaryApp app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        server.start(0);
        TestBackend.start(server);
        app = MammaryApp.instance;
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next setUp builds a server from fresh demo data.
        server.stop();
    }

    /** A later launch with the stored account and password: Splash, Welcome, then what Welcome opens. */
    static Activity launch(MammaryApp app) throws Exception {
        // The arguments are the shop code, the account name and the password, in the same order as
        // ReportJobsTest's call with org_code, user_name and the password.
        return Screens.launchStored(app, "8888", "13800000000", "123456");
    }

    /** Logs in as on a later launch and returns the home screen. */
    static Activity home(MammaryApp app) throws Exception {
        launch(app);
        // Screens.follow takes the screen Welcome opened, and settle lets the backend calls the
        // home screen started finish before the test reads it.
        Activity main = Screens.follow();
        TestBackend.settle();
        return main;
    }

    /** Taps a list row that shows the text: the nearest view around it that takes clicks. */
    static void tapItem(Activity activity, String text) {
        // find searches depth first and returns the first TextView whose whole text equals the
        // given text. The nearest ancestor that has a click listener is then used, because the
        // label inside a row usually has none.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        if (view == null) throw new AssertionError("no row shows " + text);
        view.performClick();
        // Idling the main looper runs the work the click posted, so the started activity is there
        // for the next Screens.follow.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // This is an exact match on the whole text, unlike awaitText, which accepts any fragment.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        // The children are searched in layout order, so when two rows share a text the first one
        // in the hierarchy wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the screen shows a text containing the part. */
    static void awaitText(Activity activity, String part) throws InterruptedException {
        // Matching against the string form of the whole list of texts lets a fragment match
        // anywhere on the screen.
        TestBackend.await(() -> Screens.texts(activity).toString().contains(part));
    }

    @Test
    public void notificationsOpenTheirArticleVideoOrDocumentAndAreMarkedRead() throws Exception {
        // The demo content's articles at indexes 6 and 7 are a video and a document, and their ids
        // become the payloads of the two added messages.
        Content.Article video = server.content.articles.get(6), manual = server.content.articles.get(7);
        server.content.addMessage(0, 4, "Watch the tutorial", "How to wear the sensors.", String.valueOf(video.id));
        server.content.addMessage(0, 4, "Read the manual", "The full manual.", String.valueOf(manual.id));
        Activity main = home(app);
        Screens.tap(main, R.id.ivNotify);
        Activity list = Screens.follow();
        // This message already comes with the demo data. Together with the two added ones it
        // accounts for the three read requests checked below.
        awaitText(list, "Test window changed");

        // Each tap starts from the list screen, so the list stays usable for the next tap after
        // the opened screen is followed.
        tapItem(list, "Test window changed");
        Activity article = Screens.follow();
        assertTrue(article instanceof ActivityHelpArticle_);
        awaitText(article, "Your next test window was moved");
        tapItem(list, "Watch the tutorial");
        Activity player = Screens.follow();
        assertTrue(player instanceof ActivityHelpVideo_);
        assertTrue(Screens.texts(player).contains("Wearing tutorial"));
        tapItem(list, "Read the manual");
        Activity document = Screens.follow();
        assertTrue(document instanceof ActivityHelpDocument_);
        assertTrue(Screens.texts(document).contains("https://media.example/help/manual.pdf"));
        // Every tapped notification sends one read request, and the server keeps one read entry
        // per message for the account.
        assertEquals(3, server.requestCount("/api/user/messageRead"));
        assertEquals(3, server.accounts.find("86", "13800000000").read_messages.size());
        // Three parents up from the title is the row view that holds the unread marker. After a
        // read the marker stays in the layout but is invisible.
        View row = (View) find(list.getWindow().getDecorView(), "Read the manual").getParent().getParent().getParent();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ivIsUnread).getVisibility());
    }

    @Test
    public void helpArticlesSearchWithHistoryProHelpAndCommonProblems() throws Exception {
        Activity main = home(app);
        Screens.tap(main, R.id.ivAboutDevice);
        Activity about = Screens.follow();
        awaitText(about, "Wearing the sensors");
        tapItem(about, "Wearing the sensors");
        awaitText(Screens.follow(), "the flat face against the skin");

        Screens.tap(about, R.id.ivAction);
        Activity search = Screens.follow();
        Screens.type(search, R.id.etSearch, "nothing like this");
        Screens.tap(search, R.id.ivSearch);
        awaitText(search, "nothing like this");
        Screens.type(search, R.id.etSearch, "battery");
        Screens.tap(search, R.id.ivSearch);
        awaitText(search, "Charging and battery");
        tapItem(search, "Charging and battery");
        awaitText(Screens.follow(), "until the light turns green");
        // The history is kept as a JSON array with the newest search first, so "battery" comes
        // before the earlier query that found nothing.
        assertEquals("[\"battery\",\"nothing like this\"]", new MyPrefs_(app).searchHistory().get());

        Screens.tap(main, R.id.ivProHelp);
        Activity pro = Screens.follow();
        Screens.tap(pro, R.id.tvHelpVideo);
        Activity videos = Screens.follow();
        awaitText(videos, "Wearing tutorial");
        // The video list leaves out the manual, which is a document. The help search below still
        // finds it.
        assertFalse(Screens.texts(videos).contains("User manual"));
        tapItem(videos, "Wearing tutorial");
        Activity player = Screens.follow();
        assertTrue(player instanceof ActivityHelpVideo_);
        assertEquals("https://media.example/help/wearing.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        Screens.tap(videos, R.id.ivAction);
        Activity helpSearch = Screens.follow();
        Screens.type(helpSearch, R.id.etSearch, "manual");
        Screens.tap(helpSearch, R.id.ivSearch);
        awaitText(helpSearch, "User manual");
        tapItem(helpSearch, "User manual");
        assertTrue(Screens.texts(Screens.follow()).contains("https://media.example/help/manual.pdf"));

        Screens.tap(main, R.id.ibHelp);
        Activity faq = Screens.follow();
        awaitText(faq, "How do I unbind a sensor?");
        GridView classes = faq.findViewById(R.id.gvClass);
        // This clicks the fourth category cell, with position 3 and id 3. Its list is then
        // narrowed by the search typed into the same screen.
        classes.performItemClick(classes.getChildAt(3), 3, 3);
        awaitText(faq, "I forgot my password");
        Screens.type(faq, R.id.etSearch, "phone");
        awaitText(faq, "How do I change my phone number?");
        assertFalse(Screens.texts(faq).contains("I forgot my password"));
    }

    @Test
    public void partnerVideoEnterpriseValuesAndLegalTexts() throws Exception {
        // These fields of shop 8888 are set before login, so the home and settings screens read
        // them from the shop data.
        server.shops.get("8888").video_address = "https://video.example/intro";
        server.shops.get("8888").qa_url = "https://faq.example/qa";
        server.shops.get("8888").operate_video = "https://video.example/howto";
        server.shops.get("8888").operate_book = "https://book.example/manual";
        server.shops.get("8888").refund_rule = "<p>Returns within 7 days.</p>";
        Activity main = home(app);
        Screens.tap(main, R.id.ivEntVideo);
        // The trailing "?" shows that the app appends query parameters to the partner's intro
        // address before it shows it.
        assertTrue(Screens.texts(Screens.follow()).toString().contains("https://video.example/intro?"));
        Screens.tap(main, R.id.ivEntValues);
        awaitText(Screens.follow(), "What we stand for.");
        // The values screen is opened a second time on its own, to check that it loads its text
        // without going through home.
        awaitText(Screens.open(ActivityEntValues_.class), "What we stand for.");

        Screens.tap(main, R.id.ivSettings);
        Activity settings = Screens.follow();
        Screens.tap(settings, R.id.rlUserAgreement);
        awaitText(Screens.follow(), "Read this before using the monitor.");
        Screens.tap(settings, R.id.rlFAQ);
        assertTrue(Screens.texts(Screens.follow()).toString().contains("https://faq.example/qa?"));
        Screens.tap(settings, R.id.rl_tutorial);
        Activity tutorial = Screens.follow();
        assertTrue(Screens.texts(tutorial).toString().contains("https://video.example/howto"));
        Screens.tap(tutorial, R.id.rb_manual);
        assertTrue(Screens.texts(tutorial).toString().contains("https://book.example/manual"));
        Screens.tap(settings, R.id.rl_return_policy);
        awaitText(Screens.follow(), "Returns within 7 days.");
    }

    @Test
    public void aNewerVersionOffersTheDownloadPage() throws Exception {
        // The server advertises a version that this test expects to be newer than the installed
        // one, which makes Welcome show the update dialog.
        server.appInfo.android_ver = "3.2.0.0";
        Activity welcome = launch(app);
        awaitText(welcome, welcome.getString(R.string.lbl_update_title));
        Screens.tap(welcome, R.id.dialog_update_app_version_confirm_bt);
        Intent browser = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The download page address carries the shop code. Welcome then finishes, because the
        // browser takes over.
        assertEquals("https://app-download.example/8888-download/", browser.getDataString());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aForcedUpdateRefusedClosesTheApp() throws Exception {
        server.appInfo.android_ver = "3.2.0.0";
        // With a forced update, refusing it closes the app with a toast.
        server.appInfo.force_update_android = true;
        Activity welcome = launch(app);
        awaitText(welcome, welcome.getString(R.string.lbl_update_title));
        Screens.tap(welcome, R.id.dialog_update_app_version_cancel_bt);
        assertTrue(welcome.isFinishing());
        assertEquals(welcome.getString(R.string.update_app_content_desc), ShadowToast.getTextOfLatestToast());
        // No login request reaches the server, so the version check runs and ends the launch
        // before any login.
        assertEquals(0, server.requestCount("/api/publics/login"));
    }

    @Test
    public void longPressShortcuts() throws Exception {
        Activity main = home(app);
        // Each long press opens a screen other than the one its button's name suggests: the bind
        // button opens device info, and the other two open each other's screens.
        main.findViewById(R.id.btnBind).performLongClick();
        assertTrue(Screens.nextStarted().getComponent().getClassName().endsWith("ActivityDeviceInfo_"));
        main.findViewById(R.id.btn_phrs).performLongClick();
        assertTrue(Screens.nextStarted().getComponent().getClassName().endsWith("ActivityMonitoringEnd_"));
        main.findViewById(R.id.btn_monitoring_end).performLongClick();
        assertTrue(Screens.nextStarted().getComponent().getClassName().endsWith("ActivityPHRS_"));

        Screens.tap(main, R.id.ivSettings);
        Activity settings = Screens.follow();
        settings.findViewById(R.id.tvVersionValue).performLongClick();
        ShadowLooper.idleMainLooper();
        // A long press on the version shows the backend host the app talks to, which here is the
        // test server's base address.
        assertEquals("host:" + server.baseUrl(), ShadowToast.getTextOfLatestToast());
        Screens.tap(main, R.id.iv_user_account);
        Screens.tap(Screens.follow(), R.id.rl_report_bill);
        Screens.tap(Screens.follow(), R.id.iv_top_up);
        Activity topUp = Screens.follow();
        topUp.findViewById(R.id.tvReceipt).performLongClick();
        // A long press on the receipt label fills the form with fixed test values.
        assertTrue(Screens.texts(topUp).containsAll(java.util.List.of("test", "2021-04-05", "123456")));

        // A long press on logout returns to login and clears the stored account and shop.
        settings.findViewById(R.id.tvLogout).performLongClick();
        ShadowLooper.idleMainLooper();
        Activity login = Screens.follow();
        assertTrue(login instanceof ActivityLogin_);
        assertFalse(new MyPrefs_(app).account().exists());
        assertFalse(new MyPrefs_(app).shopString().exists());
        // On the login screen, a long press on the logo fills in the account number, and a long
        // press on the key label fills in its own fixed value.
        login.findViewById(R.id.ivPartnerLogo).performLongClick();
        assertTrue(Screens.texts(login).contains("13800000000"));
        login.findViewById(R.id.tvLoginKey).performLongClick();
        assertTrue(Screens.texts(login).contains("90000000"));
    }
}
