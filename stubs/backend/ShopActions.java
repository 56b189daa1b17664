// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Coupons, promotions, the report-credit wallet and top-ups, and insurance. */
final class ShopActions {

    private ShopActions() {
    }

    static void register(BackendServer server) {
        Catalog catalog = server.catalog;
        // status 0 unused, 1 used, -1 expired.
        server.on("/api/user/couponList", call -> {
            int status = Integer.parseInt(call.str("status"));
            List<Catalog.Coupon> list = new ArrayList<>();
            for (Catalog.Coupon coupon : call.user.coupons) {
                expire(coupon);
                if (coupon.status == status) list.add(coupon);
            }
            return ContentActions.page(call, list);
        });
        server.on("/api/user/couponInfo", call -> {
            int id = Integer.parseInt(call.str("id"));
            for (Catalog.Coupon coupon : call.user.coupons) {
                if (coupon.id == id) {
                    expire(coupon);
                    return coupon;
                }
            }
            throw new Call.Failure(1, "coupon does not exist");
        });
        // The promotions of the user's shop that can still be claimed.
        server.on("/api/coupon/couponList", call -> {
            List<Catalog.Promotion> list = new ArrayList<>();
            synchronized (catalog) {
                for (Catalog.Promotion promotion : catalog.promotions) {
                    if (promotion.org_code.equals(call.user.org_code) && !ended(promotion)) list.add(promotion);
                }
            }
            return ContentActions.page(call, list);
        });
        // The app reads the answer as a Coupon: the coupon the promotion gives.
        server.on("/api/coupon/couponInfo", call -> Catalog.couponOf(promotion(catalog, call, "id")));
        // Claims number coupons of a promotion with a purchase receipt; several need a picture.
        server.on("/api/coupon/couponGet", call -> {
            Catalog.Promotion promotion = promotion(catalog, call, "coupon_type_id");
            if (ended(promotion)) throw new Call.Failure(1, "the promotion has ended");
            int number = Integer.parseInt(call.str("number").isBlank() ? "0" : call.str("number").trim());
            if (number < 1) throw new Call.Failure(1, "the quantity must be at least 1");
            receipt(server, call, number > 1);
            for (int i = 0; i < number; i++) {
                catalog.giveCoupon(call.user, promotion, call.str("rec_sn"));
            }
            return String.valueOf(number);
        });
        // Tops up report credits with a purchase receipt and at least one picture of it.
        server.on("/api/coupon/reportGet", call -> {
            receipt(server, call, true);
            catalog.changeReportTimes(call.user, "buy", catalog.reportTimesPerReceipt, "Top-up " + call.str("rec_sn"));
            return String.valueOf(call.user.report_times);
        });
        server.on("/api/user/reportTimesLog", call -> ContentActions.page(call, call.user.statements));
        server.on("/api/publics/insureQuery", call -> product(catalog, call));
        // status "1" receives the product's cover (opening an order when there is none), "-2" gives it up.
        server.on("/api/user/changeInsure", call -> {
            Catalog.InsuranceProduct product = product(catalog, call);
            String status = call.str("status");
            if (!status.equals("1") && !status.equals("-2")) throw new Call.Failure(1, "unknown status");
            Catalog.InsuranceOrder order = null;
            for (Catalog.InsuranceOrder each : call.user.insure_orders) {
                if (each.insure_pro_id == product.id && order == null) order = each;
            }
            if (order == null) order = catalog.addInsuranceOrder(call.user, product, "", "");
            if (order.status != Catalog.InsuranceOrder.INIT && order.status != Catalog.InsuranceOrder.RECEIVED && order.status != 4) {
                throw new Call.Failure(1, "this order can no longer be changed");
            }
            if (status.equals("1")) {
                if (order.status == Catalog.InsuranceOrder.INIT) order.status = Catalog.InsuranceOrder.RECEIVED;
                order.step = 1;
                order.url = server.baseUrl() + "index.php/index/insure/apply/order_id/" + order.id + "/token/" + call.token + ".html";
            } else {
                order.status = Catalog.InsuranceOrder.USER_REFUSED;
                order.step = -1;
            }
            order.update_time = Content.now();
            return order;
        });
        server.on("/api/user/insureOrder", call -> ContentActions.page(call, call.user.insure_orders));
    }

    /** A coupon left unused after its last day becomes expired. */
    private static void expire(Catalog.Coupon coupon) {
        if (coupon.status == 0 && coupon.end_time < System.currentTimeMillis() / 1000) coupon.status = -1;
    }

    private static boolean ended(Catalog.Promotion promotion) {
        return LocalDate.parse(promotion.end_time).isBefore(LocalDate.now(ZoneOffset.ofHours(8)));
    }

    private static Catalog.Promotion promotion(Catalog catalog, Call call, String idName) {
        Catalog.Promotion promotion = catalog.promotion(call.user.org_code, Integer.parseInt(call.str(idName)));
        if (promotion == null) throw new Call.Failure(1, "promotion does not exist");
        return promotion;
    }

    private static Catalog.InsuranceProduct product(Catalog catalog, Call call) {
        Catalog.InsuranceProduct product = catalog.insuranceProduct(Integer.parseInt(call.str("insure_pro_id")));
        if (product == null) throw new Call.Failure(1, "insurance does not exist");
        return product;
    }

    /**
     * Checks a receipt (rec_time, rec_sn, shop_name, images: uploaded paths each followed by ",")
     * and marks its number used.
     */
    private static void receipt(BackendServer server, Call call, boolean needsPicture) {
        if (call.str("rec_time").isBlank() || call.str("rec_sn").isBlank() || call.str("shop_name").isBlank()) {
            throw new Call.Failure(1, "please fill in the receipt");
        }
        List<String> images = new ArrayList<>();
        for (String path : call.str("images").split(",")) {
            if (path.isEmpty()) continue;
            if (server.uploads.image(path) == null) throw new Call.Failure(1, "image not found: " + path);
            images.add(path);
        }
        if (needsPicture && images.isEmpty()) throw new Call.Failure(1, "please upload a picture of the receipt");
        synchronized (server.catalog) {
            if (!server.catalog.receipts.add(call.str("rec_sn"))) throw new Call.Failure(1, "this receipt was already used");
        }
    }
}
