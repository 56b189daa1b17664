/*
 * Covers app start from the splash screen: the first-run agreement guide, silent login with stored
 * credentials, the login form, and the language chosen before login. Each test uses a
 * BackendServer built from demo data. State from an earlier run is simulated by writing MyPrefs_
 * directly before launch, so the screen that follows the splash depends on what
 * storeShopAndAccount wrote. Assertions look both at the screens and at what the server received,
 * through request counts and the last parameters or bodies of a request.
 */
package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The jobs from the app's start, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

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
        server.stop();
    }

    private Activity launch() throws Exception {
        // Opens the splash and returns the screen it leads to, which depends on the stored prefs.
        Screens.open(ActivitySplash_.class);
        return Screens.follow();
    }

    @Test
    public void firstLaunchShowsTheAgreementAndAgreeingStoresTheClipboardShop() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A shop code on the clipboard is picked up when the user agrees.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "1008"));
        Activity guide = launch();
        assertTrue(guide instanceof ActivityNewbieGuide_);
        assertTrue(Screens.texts(guide).contains(guide.getString(R.string.lbl_btn_agree)));

        Screens.tap(guide, R.id.tv_hint_notice);
        Activity agreement = Screens.follow();
        TestBackend.await(() -> Screens.texts(agreement).toString().contains("Read this before using the monitor"));
        Screens.tap(guide, R.id.tv_hint_privacy);
        Activity privacy = Screens.follow();
        TestBackend.await(() -> Screens.texts(privacy).toString().contains("How your data is kept"));

        Screens.tap(guide, R.id.btn_agree);
        // The shop comes from a request, so its name, code and stored JSON are awaited.
        TestBackend.await(() -> "Pro shop".equals(app.shopInfo.shop_name));
        assertEquals("1008", app.shopInfo.idCode);
        TestBackend.await(() -> new MyPrefs_(app).shopString().get().contains("\"idCode\":\"1008\""));
    }

    @Test
    public void refusingTheAgreementCloses() throws Exception {
        Activity guide = launch();
        Screens.tap(guide, R.id.btn_refuse);
        assertTrue(guide.isFinishing());
        // Refusing closes the guide before any token request is made.
        assertEquals(0, server.requestCount("/api/publics/getToken"));
    }

    private void storeShopAndAccount(boolean withPassword) {
        MyPrefs_ prefs = new MyPrefs_(app);
        // shopString is JSON holding the default shop's idCode and name; the other values are put
        // one by one.
        prefs.edit().shopString().put("{\"idCode\":\"8888\",\"shop_name\":\"Default shop\"}").apply();
        prefs.account().put("13800000000");
        prefs.countryCode().put("86");
        // Without a stored password the launch stops at login.
        if (withPassword) prefs.password().put("123456");
    }

    @Test
    public void laterLaunchWithStoredPasswordLogsInSilently() throws Exception {
        storeShopAndAccount(true);
        Activity welcome = launch();
        assertTrue(welcome instanceof ActivityWelcome_);
        Activity main = Screens.follow();
        assertTrue(main instanceof ActivityMain_);
        assertTrue(app.logined());
        // Silent login fetches appInfo exactly once.
        assertEquals(1, server.requestCount("/api/publics/appInfo"));
        // Home is the root screen: Welcome closes under it.
        assertTrue(welcome.isFinishing());
        // The app's main activity is this same home screen.
        assertSame(main, app.getMainActivity());
    }

    @Test
    public void aPasswordTheUserNoLongerSavesIsForgotten() throws Exception {
        // The password saved earlier was changed since, so the silent login fails and Login opens.
        storeShopAndAccount(true);
        // Changing the server's password makes the stored one fail.
        server.accounts.find("86", "13800000000").password = "changed";
        launch();
        Activity login = Screens.follow();
        assertTrue(login instanceof ActivityLogin_);
        // Tapping the box turns saving off, as the missing password pref after login shows.
        Screens.tap(login, R.id.cbxSavePassword);
        Screens.type(login, R.id.etPassword, "changed");
        TestBackend.await(() -> login.findViewById(R.id.btnLogin).isEnabled());
        Screens.tap(login, R.id.btnLogin);
        assertTrue(Screens.follow() instanceof ActivityMain_);
        assertFalse(new MyPrefs_(app).password().exists());
    }

    @Test
    public void laterLaunchWithoutPasswordOpensLogin() throws Exception {
        storeShopAndAccount(false);
        launch();
        assertTrue(Screens.follow() instanceof ActivityLogin_);
        assertFalse(app.logined());
    }

    @Test
    public void languageChosenBeforeLoginReloadsTheScreenAndGoesWithRequests() throws Exception {
        Activity guide = launch();
        Screens.tap(guide, R.id.iv_settings);
        Activity settings = Screens.follow();
        // With nothing stored, the language named is the phone's, which the screens show.
        assertTrue(Screens.texts(settings).contains("English"));
        Screens.tap(settings, R.id.rl_language);
        Screens.tap(settings, R.id.rlLangJP);
        Activity reloaded = Screens.current(ActivityNewbieSettings_.class);
        // The old settings object still shows English while the reloaded one shows the Japanese
        // label, so the change rebuilt the screen.
        assertTrue(Screens.texts(settings).contains("Language"));
        assertTrue(Screens.texts(reloaded).contains("言語"));
        // Japanese goes to the server as "jp" in the lan parameter.
        TestBackend.await(() -> "jp".equals(server.lastParam("/api/publics/shopQuery", "lan")));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aTraditionalChinesePhoneIsServedInTraditionalChinese() throws Exception {
        Activity guide = launch();
        Screens.tap(guide, R.id.iv_settings);
        Activity settings = Screens.follow();
        assertTrue(Screens.texts(settings).containsAll(List.of("語言", "繁體中文")));
        // The zh-rTW phone locale goes to the server as "ch".
        TestBackend.await(() -> "ch".equals(server.lastParam("/api/publics/shopQuery", "lan")));
    }

    @Test
    public void settingsBeforeLoginOpenAgreementsAndDialTheShopsPhones() throws Exception {
        storeShopAndAccount(false);
        launch();
        Activity login = Screens.follow();
        // Waits until the app holds a token before opening settings.
        TestBackend.await(() -> app.getTokenObject() != null);
        Screens.tap(login, R.id.iv_settings);
        Activity settings = Screens.follow();
        Screens.tap(settings, R.id.rl_privacy_policy);
        Activity privacy = Screens.follow();
        TestBackend.await(() -> Screens.texts(privacy).toString().contains("How your data is kept"));

        // The phone number is shown only after the shop data arrives, so it is awaited.
        TestBackend.await(() -> Screens.texts(settings).contains("4008008888"));
        Screens.tapText(settings, "4008008888");
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
    }

    @Test
    public void loginChecksItsFieldsAndOpensTheMainScreen() throws Exception {
        storeShopAndAccount(false);
        // Removes the stored account so only the shop and country remain.
        new MyPrefs_(app).account().remove();
        launch();
        Activity login = Screens.follow();
        TestBackend.await(() -> app.getTokenObject() != null);

        // The country list searches by name or code.
        Screens.tap(login, R.id.tvCountryCode);
        Screens.type(login, R.id.etSearch, "+852");
        Screens.tap(login, R.id.ivSearch);
        // The list is in the language the screens show.
        Screens.tapText(login, "Hong Kong +852");
        assertEquals("+852", ((TextView) login.findViewById(R.id.tvCountryCode)).getText().toString());
        Screens.tap(login, R.id.tvCountryCode);
        Screens.type(login, R.id.etSearch, "+86");
        Screens.tap(login, R.id.ivSearch);
        // The current token is kept so the wait below can see it replaced.
        Object before = app.getTokenObject();
        Screens.tapText(login, "Mainland China +86");
        // A new country means a new host, and a new token from it.
        TestBackend.await(() -> app.getTokenObject() != before);
        TestBackend.settle();

        // A password under four characters keeps the button off; an unknown account is named.
        Screens.type(login, R.id.etMobile, "13899999999");
        Screens.type(login, R.id.etPassword, "123");
        // A three-character password keeps the button off.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        TestBackend.await(() -> Screens.texts(login).contains("account does not exist"));
        Screens.type(login, R.id.etPassword, "123456");
        // Even a long enough password leaves the button off while the account is unknown.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());

        Screens.type(login, R.id.etMobile, "13800000000");
        Screens.type(login, R.id.etPassword, "wrong");
        TestBackend.await(() -> login.findViewById(R.id.btnLogin).isEnabled());
        Screens.tap(login, R.id.btnLogin);
        TestBackend.await(() -> Screens.texts(login).contains("wrong password"));

        Screens.type(login, R.id.etPassword, "123456");
        Screens.tap(login, R.id.btnLogin);
        Activity main = Screens.follow();
        assertTrue(main instanceof ActivityMain_);
        assertTrue(login.isFinishing());
        assertSame(main, app.getMainActivity());
        // Requests carry the screens' language, "en" here.
        assertEquals("en", server.lastParam("/api/publics/login", "lan"));
        assertEquals("13800000000", new MyPrefs_(app).account().get());
        // The country code is sent as user_prefix, digits only: "86" for +86.
        assertEquals("86", server.lastBody("/api/publics/login").replaceAll(".*\"user_prefix\":\"(\\d+)\".*", "$1"));
    }
}
