// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.util.ArrayList;
import java.util.List;

/** One shop (configuration); its public fields are the ShopInfo answer of shopQuery. */
public class Shop {

    /** A contact entry {name, phone}. */
    public static class Phone {
        public String name;
        public String phone;

        public Phone(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }

    public int id;
    public String idCode;
    public String shop_name;
    public String shop_logo = "";
    public String shop_address = "";
    public String logo = "";
    public String device_logo = "";
    public int is_test;
    public String realname;
    public String video_address = "";
    public List<Phone> service_phone = new ArrayList<>();
    public int is_open_video;
    /** Seconds a device scan lasts. */
    public int search_time = 15;
    /** 1 app scans and binds, 2 QR-code mode. */
    public int connect_type = 1;
    public String header_logo = "";
    public String qa_url = "";
    public String begin_image = "";
    public String login_image = "";
    /** 1 lite, 2 pro, 3 med. */
    public int service_type;
    public String had_read = "";
    public String jielv_read = "";
    public String consent_text = "";
    public String consent_doctor = "";
    public String refund_rule = "";
    public String operate_video = "";
    public String operate_book = "";

    public Shop(int id, String code, String shopName, int serviceType) {
        this.id = id;
        this.idCode = code;
        this.shop_name = shopName;
        this.realname = shopName;
        this.service_type = serviceType;
        service_phone.add(new Phone("Customer service", "400800" + code));
    }

    /** Points the web addresses still empty at the demo pages under base (see BackendServer.pages). */
    void linkPages(String base) {
        if (shop_address.isEmpty()) shop_address = base + "mall";
        if (video_address.isEmpty()) video_address = base + "video";
        if (qa_url.isEmpty()) qa_url = base + "faq";
        if (operate_video.isEmpty()) operate_video = base + "tutorial";
        if (operate_book.isEmpty()) operate_book = base + "manual";
    }
}
