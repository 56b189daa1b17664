/*
 * End-to-end Robolectric tests of sign-up, partner codes and password reset, driven screen by
 * screen through Screens. setUp starts the demo BackendServer on a free port and points the app at
 * it; tearDown stops it. The static helpers do what the system or other apps would: wait for the
 * next started screen, hand a finished screen's result back to its starter, set wheel and date
 * dialogs, draw a QR code into a PNG and build the image picker's result. Each test follows
 * screens in the order the app opens them, checks toasts and visible texts, then reads what the
 * server stored for the account.
 */
package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.Account;
import backend.BackendServer;

/** The home screen after login, sign-up and the passwords, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;
    private MammaryApp app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        server.start(0);
        // From here on the app's hosts all point at this server.
        TestBackend.start(server);
        app = MammaryApp.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in from the app's start with a stored account, as a later launch does. */
    static Activity launchLoggedIn(MammaryApp app, String userName, String password) throws Exception {
        // Stores shop 8888 and the account, opens Splash and moves to the screen Splash starts.
        // The next follow is the screen reached once the stored login completes, expected to be
        // ActivityMain_.
        Screens.launchStored(app, "8888", userName, password);
        Activity main = Screens.follow();
        assertTrue(main instanceof ActivityMain_);
        return main;
    }

    /** The screen the app started last, waited for. */
    static Intent started() throws Exception {
        // A one-element array lets the lambda hand the intent out. nextStarted consumes it, so a
        // caller that needs it as a request must keep this value.
        Intent[] intent = new Intent[1];
        TestBackend.await(() -> (intent[0] = Screens.nextStarted()) != null);
        return intent[0];
    }

    /** Hands the finished child's result to the screen that started it for one, as the system does. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        // Only a finishing child has a result to deliver. receiveResult passes its code and
        // intent, and the idle runs the parent's result handling.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(Activity activity, int listId, String text) {
        // Only rows currently laid out as children are searched, and each must contain a tv_name
        // TextView.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Turns the showing wheel to an index and confirms it. */
    static void pickWheel(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setCurrentItem(index);
        // Changing the wheel alone does not commit the choice; the confirm tap does.
        dialog.findViewById(R.id.wheel_view_confirm_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the showing date picker (month from 0) and confirms it. */
    static void pickDate(int year, int month, int day) {
        // Months count from 0, so pickDate(2024, 4, 6) sets 6 May 2024.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG with a QR code of the text, as a phone's gallery would hold it. */
    static File qrPicture(String text) throws Exception {
        // Each set module of the 300×300 matrix becomes a black pixel, the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the image picker hands back: result 1004 with the picked pictures. */
    static Intent picked(File... files) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File file : files) {
            ImageItem item = new ImageItem();
            item.path = file.getPath();
            item.name = file.getName();
            items.add(item);
        }
        // The screen receives this under result code 1004, as pickPicture shows.
        return new Intent().putExtra("extra_result_items", items);
    }

    /** Each token answer fetches the shop again and redraws the screen: lets them all land. */
    static void shopAnswersLand(BackendServer server) throws InterruptedException {
        // Settles again until the shop-query count stays the same between two rounds. Starting
        // seen at -1 makes at least one round run.
        for (int seen = -1; seen != server.requestCount("/api/publics/shopQuery"); ) {
            seen = server.requestCount("/api/publics/shopQuery");
            TestBackend.settle();
        }
    }

    /** Taps the picture button and hands back the picture as the image picker would. */
    static void pickPicture(Activity activity, File file) throws Exception {
        // The tap starts the picker; its intent, taken by started(), is the request the result
        // answers.
        Screens.tap(activity, R.id.iv_image);
        shadowOf(activity).receiveResult(started(), 1004, picked(file));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as under the start command: the picture is decoded natively
    public void newUserOfAMedShopSignsUpWithAQrPictureADoctorAndAnSmsCode() throws Exception {
        // Shop 8850 gets consent texts, so the doctor detail and consent screens have something to
        // show.
        backend.Shop med = server.shops.get("8850");
        med.consent_text = "Informed consent";
        med.consent_doctor = "<p>Your doctor reads your reports.</p>";
        med.had_read = "I have read the informed consent";
        med.jielv_read = "I agree to share my reports";

        Screens.open(ActivitySplash_.class);
        Activity guide = Screens.follow();
        Screens.tap(guide, R.id.btn_agree);
        // Waits until the app's shop info holds idCode 6666 before the newbie tap.
        TestBackend.await(() -> "6666".equals(app.shopInfo.idCode));
        Screens.tap(guide, R.id.btn_newbie);
        Activity agreement = Screens.follow();
        // Confirm stays disabled until the agreement box is ticked.
        assertFalse(agreement.findViewById(R.id.btnConfirm).isEnabled());
        Screens.tap(agreement, R.id.cbxAgree);
        Screens.tap(agreement, R.id.btnConfirm);
        Activity bind = Screens.follow();

        // The partner code from a QR code in a picture.
        pickPicture(bind, qrPicture("https://qr.example/b2c/common/rj/8850/"));
        // The code read from the picture, 8850, leads to the shop name being shown.
        TestBackend.await(() -> Screens.texts(bind).contains("Med clinic"));
        assertTrue(Screens.texts(bind).contains("8850"));
        Screens.tap(bind, R.id.btn_confirm);

        // Doctor search, the list by area, the doctor and the informed consent.
        Intent toBindDoctor = started();
        Activity bindDoctor = Screens.open(toBindDoctor);
        Screens.tap(bindDoctor, R.id.btn_search);
        Intent toSelect = started();
        Activity select = Screens.open(toSelect);
        TestBackend.await(() -> Screens.texts(select).contains("Dr. Wei Chen"));
        Screens.tap(select, R.id.iv_filter);
        // Picks the wheel's third entry; afterwards Dr. Wei Chen is no longer listed.
        pickWheel(2);
        assertFalse(Screens.texts(select).contains("Dr. Wei Chen"));
        tapRow(select, R.id.recyclerView, "Dr. Maria Santos");
        Intent toDetail = started();
        Activity detail = Screens.open(toDetail);
        assertTrue(Screens.texts(detail).contains("South Women's Hospital"));
        Screens.tap(detail, R.id.tv_informed_consent);
        Activity consent = Screens.follow();
        assertTrue(Screens.texts(consent).toString().contains("Your doctor reads your reports."));
        Screens.tap(detail, R.id.cbx_agree_1);
        // With only the first box ticked, confirm is still disabled.
        assertFalse(detail.findViewById(R.id.btn_confirm).isEnabled());
        Screens.tap(detail, R.id.cbx_agree_2);
        Screens.tap(detail, R.id.btn_confirm);
        // Results go back innermost first: detail to the doctor list, the list to the doctor
        // search, then the search to the partner-code screen.
        returnResult(select, toDetail, detail);
        returnResult(bindDoctor, toSelect, select);
        returnResult(bind, toBindDoctor, bindDoctor);

        // The account: an SMS code, the password twice and the basic profile.
        Activity account = Screens.follow();
        Screens.tap(account, R.id.tv_country_code);
        Screens.type(account, R.id.etSearch, "+86");
        Screens.tap(account, R.id.ivSearch);
        // Choosing the country brings a new token object, which the await tells apart from this
        // one.
        Object before = app.getTokenObject();
        Screens.tapText(account, "Mainland China +86");
        TestBackend.await(() -> app.getTokenObject() != before);
        Screens.tap(account, R.id.btn_get_code);
        // Asking for a code with no number typed gives the phone-number error toast.
        assertEquals(account.getString(R.string.phone_number_error), toast());
        Screens.type(account, R.id.et_mobile, "13900001111");
        Screens.type(account, R.id.et_code, "000000");
        Screens.type(account, R.id.et_password1, "secret1");
        Screens.type(account, R.id.et_password2, "secret2");
        Screens.type(account, R.id.et_true_name, "Li Hua");
        Screens.tap(account, R.id.tv_last_menses_date);
        pickDate(2024, 4, 6);
        Screens.tap(account, R.id.tv_menses_duration);
        // Wheel index 4 is stored as a duration of 5, and index 90 below as birth year 1990 (see
        // the assertions at the end).
        pickWheel(4);
        Screens.tap(account, R.id.tv_birthday_year);
        pickWheel(90);
        assertTrue(account.findViewById(R.id.btn_confirm).isEnabled());
        Screens.tap(account, R.id.btn_confirm);
        // With every field filled but no code requested, confirm asks for a code first.
        assertEquals(account.getString(R.string.please_get_code_first), toast());

        Screens.tap(account, R.id.btn_get_code);
        TestBackend.await(() -> server.smsCodes.lastCode("13900001111") != null);
        // Settles so the app receives the code request's answer before confirming.
        TestBackend.settle();
        Screens.tap(account, R.id.btn_confirm);
        // secret1 and secret2 differ, so the mismatch toast comes first.
        assertEquals(account.getString(R.string.password_not_inconsistent_please_reset), toast());
        Screens.type(account, R.id.et_password2, "secret1");
        Screens.tap(account, R.id.btn_confirm);
        // The typed 000000 is not the sent code, and the server's message is shown as a toast.
        TestBackend.await(() -> "wrong verification code".equals(toast()));
        Screens.type(account, R.id.et_code, server.smsCodes.lastCode("13900001111"));
        Screens.tap(account, R.id.btn_confirm);

        assertTrue(Screens.follow() instanceof ActivityMain_);
        Account user = server.accounts.find("86", "13900001111");
        assertEquals("8850", user.org_code);
        assertEquals("1990", user.birthday);
        // Month 4 from pickDate is May, hence 2024-05-06.
        assertEquals("2024-05-06", user.last_menses_date);
        assertEquals(5, user.menses_duration);
        // The stored doctor id matches the catalog's doctor at index 2.
        assertEquals(String.valueOf(server.catalog.doctors.get(2).id), user.doctor_id);
        assertEquals("13900001111", new MyPrefs_(app).account().get());
    }

    @Test
    public void partnerCodeFromTheClipboardAndPicturesWithoutACodeAreNamed() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds partner code 1008, which the partner-code screen picks up and names
        // as Pro shop.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "1008"));
        Activity agreement = Screens.open(ActivityRegisterAgreement_.class);
        Screens.tap(agreement, R.id.cbxAgree);
        Screens.tap(agreement, R.id.btnConfirm);
        Activity bind = Screens.follow();
        TestBackend.await(() -> Screens.texts(bind).contains("Pro shop"));
        // Waits until shop queries stop, so a late shop answer does not redraw the screen during
        // the picture checks.
        shopAnswersLand(server);

        // An empty file is not a readable picture, so the code error toast is shown.
        pickPicture(bind, File.createTempFile("blank", ".png"));
        assertEquals(bind.getString(R.string.bind_id_code_error), toast());
        pickPicture(bind, qrPicture("no code here"));
        // A readable QR code holding no partner code shows the inline error instead.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_error).getVisibility());

        // A shop without the doctor service goes straight on to the account.
        Screens.tap(bind, R.id.btn_confirm);
        assertTrue(Screens.follow() instanceof ActivityCreateAccount_);
        // The partner-code screen finishes as the account screen opens.
        assertTrue(bind.isFinishing());
        assertEquals("1008", app.shopInfo.idCode);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        MyPrefs_ prefs = new MyPrefs_(app);
        // A stored shop and country code, as left by an earlier launch; no account or password is
        // stored.
        prefs.edit().shopString().put("{\"idCode\":\"8888\",\"shop_name\":\"Default shop\"}").apply();
        prefs.countryCode().put("86");
        Screens.open(ActivitySplash_.class);
        Screens.follow();
        // The login screen is the second screen started after Splash.
        Activity login = Screens.follow();
        Screens.tap(login, R.id.tvResetPassword);
        Activity reset = Screens.follow();
        // The reset screen needs a token before it can ask for a code.
        TestBackend.await(() -> app.getTokenObject() != null);
        Screens.tap(reset, R.id.btnGetCode);
        assertEquals(reset.getString(R.string.phone_number_error), toast());
        Screens.type(reset, R.id.etMobile, "13800000000");
        Screens.type(reset, R.id.etCode, "123456");
        Screens.type(reset, R.id.etPassword1, "newpass");
        // newpas5 differs from newpass, for the mismatch check below.
        Screens.type(reset, R.id.etPassword2, "newpas5");
        Screens.tap(reset, R.id.btnConfirm);
        // The code has not been requested yet, so confirm asks for it first.
        assertEquals(reset.getString(R.string.please_get_code_first), toast());
        Screens.tap(reset, R.id.btnGetCode);
        TestBackend.await(() -> server.smsCodes.lastCode("13800000000") != null);
        TestBackend.settle();
        Screens.tap(reset, R.id.btnConfirm);
        assertEquals(reset.getString(R.string.password_not_inconsistent_please_reset), toast());
        Screens.type(reset, R.id.etPassword2, "newpass");
        // Both the matching password and the real code are entered before confirming.
        Screens.type(reset, R.id.etCode, server.smsCodes.lastCode("13800000000"));
        Screens.tap(reset, R.id.btnConfirm);
        // The reset screen finishes on success, going back to the login screen.
        TestBackend.await(reset::isFinishing);
        assertEquals(reset.getString(R.string.password_change_succeed_login_later), toast());
        assertEquals("newpass", server.accounts.find("86", "13800000000").password);

        Screens.type(login, R.id.etMobile, "13800000000");
        Screens.type(login, R.id.etPassword, "newpass");
        // Login is enabled only after both fields are filled, so the test waits for it.
        TestBackend.await(() -> login.findViewById(R.id.btnLogin).isEnabled());
        Screens.tap(login, R.id.btnLogin);
        assertTrue(Screens.follow() instanceof ActivityMain_);
    }

    @Test
    public void olderSignUpTakesTheTypedCodeThenThePhoneCodeThenTheProfile() throws Exception {
        MyPrefs_ prefs = new MyPrefs_(app);
        // The shop the app keeps from the first launch.
        prefs.edit().shopString().put(new Gson().toJson(server.shops.get("1008"))).apply();
        // Loads the stored shop into the app before the screen opens.
        app.initShopInfo();
        // Nothing in the app starts this screen: opened directly.
        Activity bind = Screens.open(ActivityBindIDCode_.class);
        Screens.tap(bind, R.id.btn_agree);
        // Agreeing starts the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextStarted().getAction());
        // The scan link offers the camera or a picture of the code.
        Screens.tap(bind, R.id.ivScan);
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick.isShowing() && pick.findViewById(R.id.rl_camera) != null);
        // Closes the camera-or-picture dialog without choosing.
        pick.findViewById(R.id.tv_cancel).performClick();
        // First an unknown code, 9999, then the known shop 1008; each four-digit code goes one
        // digit per field.
        for (String[] code : new String[][]{{"9", "9", "9", "9"}, {"1", "0", "0", "8"}}) {
            Screens.type(bind, R.id.etCode1, code[0]);
            Screens.type(bind, R.id.etCode2, code[1]);
            Screens.type(bind, R.id.etCode3, code[2]);
            Screens.type(bind, R.id.etCode4, code[3]);
            String typed = String.join("", code);
            // Waits until the last shop query's body holds the typed code, then settles so its
            // answer is shown.
            TestBackend.await(() -> String.valueOf(server.lastBody("/api/publics/shopQuery")).contains(typed));
            TestBackend.settle();
            // An unknown code is named; a known one clears the error.
            assertEquals(typed.equals("9999") ? View.VISIBLE : View.INVISIBLE, bind.findViewById(R.id.tvError).getVisibility());
        }
        Screens.tap(bind, R.id.btnConfirm);

        Activity register = Screens.follow();
        TestBackend.await(() -> app.getTokenObject() != null);
        // An eight-digit number; the account is looked up under country code 852 at the end.
        Screens.type(register, R.id.etMobile, "51234567");
        Screens.tap(register, R.id.btnGetCode);
        TestBackend.await(() -> server.smsCodes.lastCode("51234567") != null);
        TestBackend.settle();
        Screens.type(register, R.id.etCode, server.smsCodes.lastCode("51234567"));
        Screens.type(register, R.id.etPassword1, "hkpass1");
        Screens.type(register, R.id.etPassword2, "hkpass1");
        Screens.tap(register, R.id.btnConfirm);
        Activity profile = Screens.follow();
        assertTrue(profile instanceof ActivityRegister2_);
        // The registration toast is shown as the profile screen opens.
        assertEquals(register.getString(R.string.register_succeed), toast());
        // Each row says what it asks for, the last period's date under its question.
        UsableScreensTest.assertWorded(profile, R.id.tvGender, R.id.tv_birthday, R.id.tvMensesDuration,
                R.id.tvMensesPeriod, R.id.tv_pihint_last_menses_date_key);
        assertEquals(profile.getString(R.string.pihint_last_menses_date_key),
                ((TextView) profile.findViewById(R.id.tv_pihint_last_menses_date_key)).getText().toString());

        Screens.type(profile, R.id.etNickname, "Mei");
        Screens.tap(profile, R.id.tv_birthday);
        // Month 0 is January, hence 1970-01-01.
        pickDate(1970, 0, 1);
        Screens.tap(profile, R.id.btnConfirm);
        // Without a last period date, confirm asks for the profile to be completed.
        assertEquals(profile.getString(R.string.please_perfect_info_first), toast());
        Screens.tap(profile, R.id.tvLastMensesDate);
        // Month 5 is June, hence 2024-06-01.
        pickDate(2024, 5, 1);
        Screens.tap(profile, R.id.btnConfirm);

        assertTrue(Screens.follow() instanceof ActivityMain_);
        Account user = server.accounts.find("852", "51234567");
        assertEquals("1008", user.org_code);
        assertEquals("Mei", user.nickname);
        assertEquals("1970-01-01", user.birthday);
        assertEquals("2024-06-01", user.last_menses_date);
    }
}
