/*
 * Checks with Robolectric that the screens reached from the logged-in home can be seen and used,
 * against a demo BackendServer made for each test and handed to TestBackend. Each test opens or
 * follows screens through the Screens, AccountJobsTest and ContentJobsTest helpers and taps
 * controls. It then checks visibility, labels, hints, password masking, button enablement and the
 * pages that web views were sent to. The private helpers below walk a view tree for tap targets,
 * fetch a web view's last URL over HTTP, send a real touch through the decor view, and compute a
 * WCAG contrast ratio.
 */
package com.lorsafen.mammary.ui2;

import static com.lorsafen.mammary.ui2.ContentJobsTest.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.bean.InsuranceSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.BackendServer;

/** The screens a person reaches from the launcher on the start command's screen can be seen and used. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsableScreensTest {

    /**
     * Made by BackendServer.demo() in each setUp and stopped in each tearDown, so accounts,
     * coupons and shops a test adds are built on a fresh demo server.
     */
    private BackendServer server;
    private MammaryApp app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        server.start(0);
        TestBackend.start(server);
        // The app Robolectric created for the test; helpers use it to launch screens and to reach
        // system services such as the clipboard.
        app = MammaryApp.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's drawing, so text takes its real room
    public void proHomeReachesEveryControlAndTheDemoShopsPagesAnswer() throws Exception {
        // Arguments are prefix, phone, password and shop code, so this user belongs to the shop
        // with code 1008.
        server.addUser("86", "13800000001", "123456", "1008");
        Activity main = AccountJobsTest.launchLoggedIn(app, "13800000001", "123456");
        TestBackend.settle();
        View home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home").getView();
        List<View> taps = new ArrayList<>();
        // Collects, depth first, every shown view that has a click listener, anywhere under the
        // home fragment's view.
        tappable(home, taps);
        List<String> names = new ArrayList<>();
        for (View tap : taps) {
            // A tap target without an id makes getResourceEntryName throw, so every click target
            // on home must carry an id for this test to pass.
            String name = main.getResources().getResourceEntryName(tap.getId());
            names.add(name);
            // Scrolled into view, the control shows whole above the tab bar.
            tap.requestRectangleOnScreen(new Rect(0, 0, tap.getWidth(), tap.getHeight()), true);
            Rect seen = new Rect();
            // Fully visible means the visible rect is as tall as the view. For example, a 48 px
            // control with 10 px under the tab bar gives seen.height() 38 and fails; height 0 also
            // fails, so collapsed controls don't pass.
            assertTrue(name, tap.getHeight() > 0 && tap.getGlobalVisibleRect(seen) && seen.height() == tap.getHeight());
        }
        // containsAll, so home may have more controls than these; the message lists every name
        // found.
        assertTrue(names.toString(), names.containsAll(List.of("ivSettings", "btn_phrs", "ivNotify", "rl_user_account",
                "rl_about_device", "rl_pro_help", "iv_ent_video", "iv_ent_values", "iv_emall", "btn_bind")));

        // The demo shop's mall, partner video, FAQ, tutorial and return policy have content.
        // The mall control says so, and a finger on its word opens the mall.
        TextView mall = main.findViewById(R.id.tv_emall);
        assertEquals(main.getString(R.string.lbl_iv_emall), mall.getText().toString());
        // touch sends a real down and up at the text's centre through the decor view, so the click
        // goes to whichever view handles that point, not straight to one listener.
        touch(main, mall);
        // Robolectric's WebView renders nothing, so the check reads the HTML served for the URL
        // the web view last loaded.
        assertTrue(page(Screens.follow(), R.id.webView).contains("Sensor patches"));
        Screens.tap(main, R.id.iv_ent_video);
        assertTrue(page(Screens.follow(), R.id.webView).contains("We make the breast-temperature monitor"));
        Screens.tap(main, R.id.ivSettings);
        // The settings screen is kept and tapped again below, so FAQ, tutorial and return policy
        // are each opened from this one settings screen.
        Activity settings = Screens.follow();
        Screens.tap(settings, R.id.rlFAQ);
        assertTrue(page(Screens.follow(), R.id.webView).contains("<h3>FAQ</h3>"));
        Screens.tap(settings, R.id.rl_tutorial);
        Activity tutorial = Screens.follow();
        // The tutorial screen holds two web views, and each must have been sent to its own page.
        assertTrue(page(tutorial, R.id.wv_video).contains("<h3>Tutorial</h3>") && page(tutorial, R.id.wv_manual).contains("<h3>Manual</h3>"));
        Screens.tap(settings, R.id.rl_return_policy);
        // The return policy is checked in the screen's text with awaitText, not through page.
        awaitText(Screens.follow(), "Unopened monitors can be returned within 7 days.");

        // Professional help names its lists, and each list opens under its name.
        Screens.tap(main, R.id.rl_pro_help);
        Activity help = Screens.follow();
        assertTrue(Screens.texts(help).containsAll(List.of(main.getString(R.string.lbl_ivHelpArticle),
                main.getString(R.string.lbl_ivHelpDocument), main.getString(R.string.lbl_ivHelpVideo))));
        Screens.tap(help, R.id.tvHelpVideo);
        // The screen opened from the video row must show the video label as its title.
        assertEquals(main.getString(R.string.lbl_ivHelpVideo), ((TextView) Screens.follow().findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Puts shop code 1008 on the clipboard before any screen opens, then walks the new-user
     * sign-up, the older code sign-up, password reset and password change. It checks that rows
     * show words, that password fields are masked and that a picture or code without a usable code
     * shows bind_id_code_error.
     */
    @Test
    public void signUpAndPasswordScreensNameTheirRowsMaskPasswordsAndNameABadCode() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "1008"));
        // A new user: the partner code (and a picture without one), then the account.
        Activity agreement = Screens.open(ActivityRegisterAgreement_.class);
        Screens.tap(agreement, R.id.cbxAgree);
        Screens.tap(agreement, R.id.btnConfirm);
        Activity bind = Screens.follow();
        TestBackend.await(() -> Screens.texts(bind).contains("Pro shop"));
        AccountJobsTest.shopAnswersLand(server);
        AccountJobsTest.pickPicture(bind, AccountJobsTest.qrPicture("no code here"));
        assertShowsError(bind, R.id.tv_error);
        // Confirm is tapped after the failed picture, and the account screen is still expected to
        // follow.
        Screens.tap(bind, R.id.btn_confirm);
        Activity account = Screens.follow();
        assertWorded(account, R.id.tv_birthday_year, R.id.tv_pihint_last_menses_date_key, R.id.tv_last_menses_date,
                R.id.tv_menses_duration, R.id.tv_menses_period);
        assertMasked(account, R.id.et_password1, R.id.et_password2);

        // The older sign-up (nothing in the app starts it): a code that can't be used, then on.
        Activity older = Screens.open(ActivityBindIDCode_.class);
        // Typing 9 in each of the four boxes makes the code 9999, which the next line waits to see
        // in the shop query.
        for (int id : new int[]{R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4}) Screens.type(older, id, "9");
        // String.valueOf turns a not-yet-received body (null) into "null", so the wait keeps
        // polling instead of throwing.
        TestBackend.await(() -> String.valueOf(server.lastBody("/api/publics/shopQuery")).contains("9999"));
        // Lets the query's answer reach the screen before the error text is read.
        TestBackend.settle();
        assertShowsError(older, R.id.tvError);
        // Confirm still leads on after the bad code, to a screen with two masked password fields.
        Screens.tap(older, R.id.btnConfirm);
        assertMasked(Screens.follow(), R.id.etPassword1, R.id.etPassword2);

        // The login screen Welcome opens without a stored login, and the screens with new passwords.
        Activity login = Screens.open(ActivityLogin_.class);
        Screens.tap(login, R.id.tvResetPassword);
        assertMasked(Screens.follow(), R.id.etPassword1, R.id.etPassword2);
        assertMasked(Screens.open(ActivityChangePassword_.class), R.id.newPasswordEt1, R.id.newPasswordEt2);
    }

    @Test
    public void couponDaysLeftSearchHintsAndInsuranceConsentCanBeRead() throws Exception {
        Account demo = server.accounts.find("86", "13800000000");
        // The promotion ends 10 days from today, written as yyyy-MM-dd by LocalDate.toString, so
        // the coupon list has a days-left count to show.
        server.catalog.giveCoupon(demo, server.catalog.addPromotion("8888", "Week of pads", "<p>Pads.</p>", "<p>Pads.</p>",
                LocalDate.now().plusDays(10).toString()), "R-1");
        Activity main = ContentJobsTest.home(app);
        Screens.tap(main, R.id.iv_user_account);
        Screens.tap(Screens.follow(), R.id.rl_coupon);
        Activity coupons = Screens.follow();
        awaitText(coupons, "days left");
        // Readable on the white row: at least the 4.5:1 contrast small text needs.
        assertTrue(contrast(((TextView) coupons.findViewById(R.id.tvUnused)).getCurrentTextColor(), Color.WHITE) >= 4.5);

        // Help and FAQ searches ask for what they search, not for a country.
        Screens.tap(main, R.id.ibHelp);
        // assertSearchHint needs a non-empty hint that differs from lbl_etSearch.
        assertSearchHint(Screens.follow());
        Screens.tap(main, R.id.ivAboutDevice);
        Screens.tap(Screens.follow(), R.id.ivAction);
        assertSearchHint(Screens.follow());

        // Receiving insurance, opened as ShopJobsTest opens it: Confirm waits for the agree box.
        InsuranceSummary item = new InsuranceSummary();
        // Uses the first insurance product of the demo catalog, so that catalog must hold at least
        // one or get(0) throws.
        item.insure_pro_id = server.catalog.insuranceProducts.get(0).id;
        Activity receive = Screens.open(ActivityInsuranceReceive_.class, new Intent(app, ActivityInsuranceReceive_.class).putExtra("item", item));
        awaitText(receive, "One year of cover");
        // Before the agree box is ticked, Confirm must be off while both policy rows still show
        // words.
        assertFalse(receive.findViewById(R.id.btn_confirm).isEnabled());
        assertWorded(receive, R.id.tv_agree_policy1, R.id.tv_agree_policy2);
        Screens.tap(receive, R.id.cbx_agree);
        assertTrue(receive.findViewById(R.id.btn_confirm).isEnabled());
    }

    /** The shown views of the tree that take taps. */
    private static void tappable(View view, List<View> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // A view with a listener is still searched below, so nested clickable views are each
        // collected.
        if (view.hasOnClickListeners()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tappable(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page a web view of the screen was sent to, fetched from the stand-in. */
    private static String page(Activity screen, int webViewId) throws Exception {
        // A web view that loaded nothing has no last URL and makes the test fail here.
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertShowsError(Activity screen, int id) {
        TextView error = screen.findViewById(id);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.bind_id_code_error), error.getText().toString());
    }

    /** Each row shows words: its text or, while empty, its hint. */
    /** Each row shows its words or, while empty, its hint. */
    static void assertWorded(Activity screen, int... ids) {
        for (int id : ids) {
            TextView row = screen.findViewById(id);
            // Text wins when it is not empty; otherwise the hint, which may be null, must carry
            // the words.
            CharSequence words = row.getText().length() > 0 ? row.getText() : row.getHint();
            // The row must also be shown, and a failure names the row's resource entry.
            assertTrue(screen.getResources().getResourceEntryName(id), row.isShown() && words != null && words.length() > 0);
        }
    }

    /** A tap where a finger lands: at the middle of the view, through the screen's touch dispatch. */
    private static void touch(Activity screen, View view) {
        // Scrolls the view on screen first, so its window position below is a point that can take
        // a touch.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates match the decor view the events go to; for example, a 120 by 40 view
        // at (20, 300) gets touched at (80, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = screen.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which reads as a tap rather than a
        // long press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View's tap handling posts the click, so the main looper must run before the screen it
        // starts can be followed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMasked(Activity screen, int... ids) {
        for (int id : ids) {
            TextView field = screen.findViewById(id);
            // The input type must be exactly text plus password variation; any extra flag fails
            // the check.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
            // The transformation method is what draws the dots, so it is checked apart from the
            // input type.
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    private static void assertSearchHint(Activity search) {
        CharSequence hint = ((TextView) search.findViewById(R.id.etSearch)).getHint();
        assertTrue(hint != null && hint.length() > 0);
        assertNotEquals(search.getString(R.string.lbl_etSearch), hint.toString());
    }

    /** WCAG contrast ratio of two colours. */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // Lighter over darker, each plus 0.05, so the order of the arguments doesn't matter; white
        // on black gives 1.05 / 0.05 = 21, and equal colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        // Each sRGB channel is made linear: the low end is divided by 12.92, the rest goes through
        // the 2.4 power curve.
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        // Weights the linear channels, green most; white gives 1.0 and black 0.0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
