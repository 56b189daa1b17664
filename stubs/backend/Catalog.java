// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Doctors and promotions per shop, insurance products and the report-credit settings, with the
 * records made from them per account (coupons, statements, insurance orders). Seeded with a few
 * entries; the lists, fields and add methods change it in-process.
 */
public class Catalog {

    /** A doctor of a shop; the Doctor answer. */
    public static class Doctor {
        public int id;
        public String name;
        public String phone;
        /** Groups the list. */
        public String area;
        public String clinic;
        public String address;
        /** 0 woman, 1 man. */
        public int sex;
        public String photo = "";
        public String short_addr = "";
        public String dest = "";
        /** The shop code; never sent. */
        public transient String org_code;
    }

    /** A promotion of a shop; the Promotion answer. */
    public static class Promotion {
        public int id;
        public String logo = "";
        public String coupon_name;
        /** Short HTML shown in the list. */
        public String info;
        /** HTML of the detail page. */
        public String body;
        public int status;
        /** Last day it can be claimed, "yyyy-MM-dd"; its coupons are valid through that day. */
        public String end_time;
        public String create_time;
        public String update_time;
        /** The shop code; never sent. */
        public transient String org_code;
    }

    /** A coupon an account holds; the Coupon answer. */
    public static class Coupon {
        public int id;
        /** The promotion it was claimed from. */
        public int coupon_type_id;
        /** 0 unused, 1 used, -1 expired. */
        public int status;
        public String coupon_name;
        public String coupon_info;
        public String info;
        public String body;
        public String logo;
        /** The QR code content. */
        public String coupon_code;
        /** The receipt number it was claimed with. */
        public String sn;
        public String true_name;
        public String create_time;
        public String update_time;
        /** Epoch seconds. */
        public int send_time;
        public int end_time;
    }

    /** A change of an account's report credits; the Statement answer. */
    public static class Statement {
        public int id;
        /** "reg" or "buy" add credits, "rep" uses one. */
        public String change_type;
        public String title;
        /** How many credits changed, always positive. */
        public int change_times;
        /** The balance after the change. */
        public int latest;
        public int status = 1;
        public String create_time;
        public String update_time;
    }

    /** An insurance product; the InsuranceProduct answer. */
    public static class InsuranceProduct {
        public int id;
        public String insure_name;
        public int status = 1;
        public String info;
        public String rule;
        public String body;
        public String logo = "";
        public String company_logo = "";
        public String tips_user_info = "";
        public String tips_not_full = "";
        public String tip_confirm_next = "";
        public String tips_give_up;
        public String tips_uc_giveup;
        public String tips_refuse = "";
        public String tips_uc_refuse;
        public String tips_uc_inauthor;
        public String tips_done = "";
        public String pay_process;
        public String pay_link = "";
        public String order_link;
        public String query_link = "";
        public String bind_third_no = "";
        public int form_id;
        public String create_time;
        public String update_time;
    }

    /** An account's insurance order; the InsuranceOrder answer. */
    public static class InsuranceOrder {
        public static final int INIT = 0;
        public static final int RECEIVED = 1;
        public static final int USER_REFUSED = -2;

        public int id;
        /** The partner's order number (insure_info order_no), or "". */
        public String no = "";
        public int user_id;
        public int insure_pro_id;
        /** 0 new, 1 received, 2 to audit, 3 audited, 4 fill in again, -1 audit refused, -2 user refused. */
        public int status;
        public int step;
        /** The partner's form for this order. */
        public String url = "";
        /** Where the partner link came from (insure_info source). */
        public String remark = "";
        public String name = "";
        public String id_no = "";
        public String confirm_insure_no = "";
        public String confirm_valid_date = "";
        /** Epoch seconds; with status 4 the deadline to fill in again. */
        public long rewrite_end_time;
        public String create_time;
        public String update_time;
        public InsuranceProduct insure_pro_info;
    }

    public final List<Doctor> doctors = new ArrayList<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<InsuranceProduct> insuranceProducts = new ArrayList<>();
    /** Receipt numbers already claimed (couponGet) or topped up (reportGet). */
    public final Set<String> receipts = new HashSet<>();
    /** Report credits a new account gets ("reg"). */
    public int registerReportTimes = 1;
    /** Report credits one top-up receipt adds ("buy"). */
    public int reportTimesPerReceipt = 1;

    private final SecureRandom random = new SecureRandom();
    private int lastId;

    public Catalog() {
        addDoctor("8850", "Dr. Anna Lee", "13900000001", "North district", "North Clinic", "1 North Road", 0);
        addDoctor("8850", "Dr. Wei Chen", "13900000002", "North district", "North Clinic", "1 North Road", 1);
        addDoctor("8850", "Dr. Maria Santos", "13900000003", "South district", "South Women's Hospital", "20 South Street", 0);
        String inAYear = LocalDate.now(ZoneOffset.ofHours(8)).plusYears(1).toString();
        addPromotion("8888", "Two free reports", "<p>Buy the monitor and get <b>2 report credits</b>.</p>",
                "<h3>Two free reports</h3><p>Claim with the receipt of your monitor purchase. One coupon per monitor.</p>", inAYear);
        addPromotion("8888", "10% off sensor pads", "<p>Save 10% on a box of sensor pads.</p>",
                "<h3>10% off sensor pads</h3><p>Show the coupon's QR code in the shop.</p>", inAYear);
        addInsuranceProduct("Breast health care plan",
                "<p>Free cover for one year for users of the monitor.</p>",
                "<p>Pays a fixed sum on a first diagnosis within the cover period.</p>",
                "<h3>Breast health care plan</h3><p>One year of cover, free with your monitor. Fill in the form to apply.</p>");
    }

    public synchronized Doctor addDoctor(String shopCode, String name, String phone, String area, String clinic, String address, int sex) {
        Doctor doctor = new Doctor();
        doctor.id = ++lastId;
        doctor.org_code = shopCode;
        doctor.name = name;
        doctor.phone = phone;
        doctor.area = area;
        doctor.clinic = clinic;
        doctor.address = address;
        doctor.sex = sex;
        doctors.add(doctor);
        return doctor;
    }

    /** endDate is "yyyy-MM-dd". */
    public synchronized Promotion addPromotion(String shopCode, String name, String info, String body, String endDate) {
        Promotion promotion = new Promotion();
        promotion.id = ++lastId;
        promotion.org_code = shopCode;
        promotion.coupon_name = name;
        promotion.info = info;
        promotion.body = body;
        promotion.end_time = endDate;
        promotion.create_time = Content.now();
        promotion.update_time = promotion.create_time;
        promotions.add(promotion);
        return promotion;
    }

    public synchronized InsuranceProduct addInsuranceProduct(String name, String info, String rule, String body) {
        InsuranceProduct product = new InsuranceProduct();
        product.id = ++lastId;
        product.insure_name = name;
        product.info = info;
        product.rule = rule;
        product.body = body;
        product.tips_give_up = "If you give up, this free cover cannot be claimed again.";
        product.tips_uc_giveup = "<p>You gave up this cover.</p>";
        product.tips_uc_refuse = "<p>The insurer could not accept the application.</p>";
        product.tips_uc_inauthor = "<p>Your application is being reviewed.</p>";
        product.pay_process = "<p>Your cover is active. Keep the policy number for a claim.</p>";
        product.order_link = "https://insure.example/policy";
        product.create_time = Content.now();
        product.update_time = product.create_time;
        insuranceProducts.add(product);
        return product;
    }

    public synchronized Promotion promotion(String shopCode, int id) {
        for (Promotion promotion : promotions) {
            if (promotion.id == id && promotion.org_code.equals(shopCode)) return promotion;
        }
        return null;
    }

    public synchronized InsuranceProduct insuranceProduct(int id) {
        for (InsuranceProduct product : insuranceProducts) {
            if (product.id == id) return product;
        }
        return null;
    }

    /** Gives the account a coupon of the promotion, valid through the promotion's last day. */
    public synchronized Coupon giveCoupon(Account account, Promotion promotion, String receiptNumber) {
        Coupon coupon = couponOf(promotion);
        coupon.id = ++lastId;
        coupon.sn = receiptNumber;
        coupon.coupon_code = String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L);
        coupon.true_name = account.true_name;
        coupon.create_time = Content.now();
        coupon.update_time = coupon.create_time;
        coupon.send_time = (int) (System.currentTimeMillis() / 1000);
        account.coupons.add(0, coupon);
        return coupon;
    }

    /** The coupon a promotion gives, not yet anyone's; the id is the promotion's. */
    static Coupon couponOf(Promotion promotion) {
        Coupon coupon = new Coupon();
        coupon.id = promotion.id;
        coupon.coupon_type_id = promotion.id;
        coupon.coupon_name = promotion.coupon_name;
        coupon.coupon_info = promotion.info;
        coupon.info = promotion.info;
        coupon.body = promotion.body;
        coupon.logo = promotion.logo;
        coupon.end_time = (int) LocalDate.parse(promotion.end_time).plusDays(1).atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond() - 1;
        return coupon;
    }

    /** Adds (times > 0) or uses (times < 0) report credits and records the change. */
    public synchronized Statement changeReportTimes(Account account, String type, int times, String title) {
        account.report_times += times;
        Statement statement = new Statement();
        statement.id = ++lastId;
        statement.change_type = type;
        statement.title = title;
        statement.change_times = Math.abs(times);
        statement.latest = account.report_times;
        statement.create_time = Content.now();
        statement.update_time = statement.create_time;
        account.statements.add(0, statement);
        return statement;
    }

    /** Opens a new insurance order for the account. */
    public synchronized InsuranceOrder addInsuranceOrder(Account account, InsuranceProduct product, String no, String source) {
        InsuranceOrder order = new InsuranceOrder();
        order.id = ++lastId;
        order.no = no;
        order.remark = source;
        order.user_id = account.id;
        order.insure_pro_id = product.id;
        order.insure_pro_info = product;
        order.create_time = Content.now();
        order.update_time = order.create_time;
        account.insure_orders.add(0, order);
        return order;
    }
}
