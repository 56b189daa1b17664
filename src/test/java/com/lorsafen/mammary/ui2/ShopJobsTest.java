/*
 * Walks the demo user through the account centre, wallet and top-up, coupons, the e-shop with its
 * partner mall, and insurance orders, starting from ContentJobsTest.home. Each test uses a
 * BackendServer built from demo data in setUp and stopped in tearDown. The demo account's server
 * record is kept in user, so tests can seed credits, coupons and insurance orders before the
 * screens load and check them afterwards. pickReceipt, pressBack and confirmDialog are shared
 * steps: the receipt forms need a picture uploaded before confirm, and a success dialog must be
 * confirmed to leave a form. Screens are sized by the 360 by 800 dp qualifier on the class.
 */
package com.lorsafen.mammary.ui2;

import static com.lorsafen.mammary.ui2.ContentJobsTest.awaitText;
import static com.lorsafen.mammary.ui2.ContentJobsTest.home;
import static com.lorsafen.mammary.ui2.ContentJobsTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.bean.InsuranceSummary;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import backend.Account;
import backend.BackendServer;
import backend.Catalog;

/** The account centre, wallet, coupons, e-shop and insurance, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShopJobsTest {

    private BackendServer server;
    private MammaryApp app;
    private Account user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.demo();
        // The e-shop's mall page shows this address; the e-shop test looks for it.
        server.shops.get("8888").shop_address = "https://mall.example/8888";
        // Looked up before start so the tests seed and read the same Account the server answers
        // from, as the report_times and coupon counts asserted later show.
        user = server.accounts.find("86", "13800000000");
        server.start(0);
        TestBackend.start(server);
        app = MammaryApp.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the picture tile of a receipt form and hands back a picture file as the image picker would. */
    private void pickReceipt(Activity form) throws Exception {
        // Counts uploads first, so the wait below ends only on this pick's upload, whatever came
        // before.
        int uploads = server.requestCount("/api/user/uploadImage");
        File picture = File.createTempFile("receipt", ".jpg");
        // Gives the temporary file a few bytes of content before it is handed over as the picked
        // receipt.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ((RecyclerView) form.findViewById(R.id.rvAddImage)).getChildAt(0).performClick();
        // The first tile of the picture list was tapped, and this is the picker intent it started.
        Intent pick = Screens.nextStarted();
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        item.name = picture.getName();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker's answer comes back with request code 1004 and the chosen file under
        // extra_result_items, as an ArrayList of ImageItem.
        shadowOf(form).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        TestBackend.await(() -> server.requestCount("/api/user/uploadImage") > uploads);
        // Settle lets the upload answer reach the form before the caller taps confirm.
        TestBackend.settle();
    }

    private static void pressBack(Activity activity) {
        // Down and up are both sent, as a real key press would be; the looper is then idled so
        // toasts and finishing posted by the handler take effect before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static void confirmDialog() {
        // Clicks btnConfirm on the most recent dialog and idles the looper so that what the click
        // posts runs before the next assertion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void walletShowsCreditsAndTopUpWithAReceiptPictureAddsOne() throws Exception {
        // Seeds two credits of type reg before the screens load.
        server.catalog.changeReportTimes(user, "reg", 2, "Welcome credits");
        Activity main = home(app);
        Screens.tap(main, R.id.iv_user_account);
        Activity account = Screens.follow();
        TestBackend.settle();
        // With no insurance orders the insurance row stays INVISIBLE; the insurance test waits for
        // it to become VISIBLE once orders exist.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.rl_user_insurance).getVisibility());
        Screens.tap(account, R.id.rl_report_bill);
        Activity wallet = Screens.follow();
        awaitText(wallet, wallet.getString(R.string.statement_type_reg));
        // The two credits granted above show in the wallet.
        assertTrue(Screens.texts(wallet).contains("2"));

        Screens.tap(wallet, R.id.iv_top_up);
        Activity topUp = Screens.follow();
        assertTrue(Screens.texts(topUp).contains("Default shop"));
        Screens.type(topUp, R.id.etReceiptTime, "2026-12-01");
        Screens.type(topUp, R.id.etReceiptNumber, "R-1001");
        // Receipt time and number alone leave confirm disabled; the picture is still needed.
        assertFalse(topUp.findViewById(R.id.btnConfirm).isEnabled());
        pickReceipt(topUp);
        Screens.tap(topUp, R.id.btnConfirm);
        TestBackend.await(() -> Screens.texts(topUp).contains(topUp.getString(R.string.coupon_redemption_success)));
        // Confirming the success dialog closes the form.
        confirmDialog();
        assertTrue(topUp.isFinishing());
        // Two welcome credits plus one from the top-up give 3.
        assertEquals(3, user.report_times);
        // The regex keeps only the images field of the reportGet body: one upload gives
        // "/uploads/images/1.jpg" followed by a comma.
        assertEquals("/uploads/images/1.jpg,", server.lastBody("/api/coupon/reportGet").replaceAll(".*\"images\":\"([^\"]*)\".*", "$1"));
    }

    @Test
    public void couponsListAndShowTheirQrCode() throws Exception {
        // A coupon from the first promotion, tied to receipt R-2001; its code is checked on the
        // detail screen.
        Catalog.Coupon coupon = server.catalog.giveCoupon(user, server.catalog.promotions.get(0), "R-2001");
        Activity main = home(app);
        Screens.tap(main, R.id.iv_user_account);
        Screens.tap(Screens.follow(), R.id.rl_coupon);
        Activity coupons = Screens.follow();
        awaitText(coupons, "Two free reports");
        tapItem(coupons, "Two free reports");
        Activity detail = Screens.follow();
        // The detail screen gets the coupon code through the "code" extra.
        assertEquals(coupon.coupon_code, detail.getIntent().getStringExtra("code"));
        awaitText(detail, "Claim with the receipt of your monitor purchase.");
        assertNotNull(((ImageView) detail.findViewById(R.id.ivQRCode)).getDrawable());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ivStatus).getVisibility());
    }

    @Test
    public void eShopPromotionClaimedWithAReceiptAndThePartnerMall() throws Exception {
        Activity main = home(app);
        Screens.tap(main, R.id.ivEShop2);
        Activity shop = Screens.follow();
        assertTrue(shop instanceof ActivityEShop_);
        awaitText(shop, "10% off sensor pads");
        tapItem(shop, "Two free reports");
        Activity promotion = Screens.follow();
        awaitText(promotion, "One coupon per monitor.");
        Screens.tap(promotion, R.id.btnGain);
        Activity claim = Screens.follow();
        Screens.type(claim, R.id.etReceiptTime, "2026-12-01");
        Screens.type(claim, R.id.etReceiptNumber, "R-3001");
        // Quantity 2; the account is expected to hold two coupons after the claim.
        Screens.type(claim, R.id.etReceiptQuantity, "2");
        pickReceipt(claim);
        Screens.tap(claim, R.id.btnConfirm);
        TestBackend.await(() -> Screens.texts(claim).contains(claim.getString(R.string.coupon_redemption_success)));
        confirmDialog();
        // After the success dialog the app is back on the e-shop.
        assertTrue(Screens.follow() instanceof ActivityEShop_);
        assertEquals(2, user.coupons.size());

        // rb_homepage on the e-shop opens the partner mall, which shows the shop_address set in
        // setUp.
        Screens.tap(shop, R.id.rb_homepage);
        Activity mall = Screens.follow();
        assertTrue(mall instanceof ActivityEMall_);
        assertTrue(Screens.texts(mall).contains("https://mall.example/8888"));
    }

    @Test
    public void insuranceOrdersContinueViewAndReceive() throws Exception {
        Catalog.InsuranceProduct product = server.catalog.insuranceProducts.get(0);
        Catalog.InsuranceProduct offer = server.catalog.addInsuranceProduct("Free first year", "<p>Free cover for one year.</p>",
                "<p>Clause one.</p>", "<p>One year of cover for new users.</p>");
        // Two orders are seeded: this one with status 1 and an apply url, the next with status 3,
        // a holder name and a policy number.
        Catalog.InsuranceOrder open = server.catalog.addInsuranceOrder(user, product, "", "");
        open.status = 1;
        open.url = "https://insure.example/apply/" + open.id;
        Catalog.InsuranceOrder done = server.catalog.addInsuranceOrder(user, product, "P-42", "");
        done.status = 3;
        done.name = "Demo User";
        done.confirm_insure_no = "INS-0042";
        Activity main = home(app);
        Screens.tap(main, R.id.iv_user_account);
        Activity account = Screens.follow();
        TestBackend.await(() -> account.findViewById(R.id.rl_user_insurance).getVisibility() == View.VISIBLE);
        Screens.tap(account, R.id.rl_user_insurance);
        Activity orders = Screens.follow();
        // In the list, index 1 is the open order and index 0 the done one, so the order added
        // later is shown first.
        awaitText(orders, "Breast health care plan");
        ((RecyclerView) orders.findViewById(R.id.rv_items)).getChildAt(1).performClick();
        Activity input = Screens.follow();
        assertTrue(input instanceof ActivityInsuranceInput_);
        // An open order continues in ActivityInsuranceInput_ at its own url.
        assertTrue(Screens.texts(input).contains(open.url));
        ((RecyclerView) orders.findViewById(R.id.rv_items)).getChildAt(0).performClick();
        Activity policy = Screens.follow();
        assertTrue(Screens.texts(policy).contains("INS-0042"));
        awaitText(policy, "Your cover is active.");

        InsuranceSummary item = new InsuranceSummary();
        item.insure_pro_id = offer.id;
        // The receive screen is opened directly with an InsuranceSummary naming the offer's
        // product id.
        Activity receive = Screens.open(ActivityInsuranceReceive_.class,
                new Intent(app, ActivityInsuranceReceive_.class).putExtra("item", item));
        awaitText(receive, "One year of cover");
        Screens.tap(receive, R.id.tv_agree_policy1);
        Activity agreement = Screens.follow();
        assertTrue(Screens.texts(agreement).toString().contains("Free cover for one year."));
        // The first back on the agreement page only shows web_lock_hint and leaves the page open.
        pressBack(agreement);
        assertEquals(agreement.getString(R.string.web_lock_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        // Advancing the main looper five seconds lets the next back close the page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        pressBack(agreement);
        assertTrue(agreement.isFinishing());

        Screens.tap(receive, R.id.cbx_agree);
        // The agree box also starts a screen; follow takes it, so that the next follow returns the
        // form opened by confirm.
        Screens.follow();
        Screens.tap(receive, R.id.btn_confirm);
        Activity form = Screens.follow();
        assertTrue(form instanceof ActivityInsuranceInput_);
        // Confirm creates a third order, and index 0 is that new order, with status 1.
        assertEquals(3, user.insure_orders.size());
        assertEquals(1, user.insure_orders.get(0).status);

        // Back on a first form asks whether to give the cover up; confirming gives it up.
        Dialog before = ShadowDialog.getLatestDialog();
        // Back is pressed again and again until a dialog other than the one shown before appears,
        // so the wait does not depend on when the form begins to react.
        TestBackend.await(() -> {
            pressBack(form);
            return ShadowDialog.getLatestDialog() != before;
        });
        Dialog refuse = ShadowDialog.getLatestDialog();
        // The dialog text is the offer's tips_give_up.
        assertEquals(offer.tips_give_up, ((TextView) refuse.findViewById(R.id.tv_content)).getText().toString());
        refuse.findViewById(R.id.btn_confirm).performClick();
        TestBackend.await(form::isFinishing);
        // Confirming gives the new order the USER_REFUSED status on the server.
        assertEquals(Catalog.InsuranceOrder.USER_REFUSED, user.insure_orders.get(0).status);
    }
}
