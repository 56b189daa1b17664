// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/** One account; its public fields are the UserInfo answer (BackendServer.userInfo adds service_phone). */
public class Account {
    public int id;
    public String user_name;
    public String user_prefix;
    /** Never sent. */
    public transient String password;
    /** The shop code the account belongs to. */
    public String org_code;
    public String nickname = "";
    public String true_name = "";
    public String birthday = "";
    /** 1 man, 2 woman. */
    public int sex = 2;
    public String weight = "";
    public String height = "";
    public String email = "";
    public String last_menses_date = "";
    public int menses_duration;
    public int menses_period;
    /** 0/1 flags, as the app sends them to updateUser. */
    public int menses_Irregular;
    public int is_perimenopause;
    public int is_menopause;
    public int smoking_history;
    public int mammary_hyperplasia;
    public int mammary_nodules;
    public int allergic_history;
    public int report_times;
    public String health_scale = "";
    public String action = "";
    public String action_param = "";
    public String mac_l = "";
    public String mac_r = "";
    /** Bound devices {mac, sn}: [0] left, [1] right. */
    public List<JsonObject> bind_device = new ArrayList<>();
    /** History rows uploaded by the app {id, time (s), temp, damp, pubTemp, mac, lr (1 left)}; never sent. */
    public transient List<JsonObject> history = new ArrayList<>();
    /** The zone the account's days are counted in (the app sends TimeZone.getDefault().getID()); never sent. */
    public transient String time_zone = TimeZone.getDefault().getID();
    /** Monitoring tasks, oldest first; each ended one is a daily report. Never sent. */
    public transient List<Task> tasks = new ArrayList<>();
    /** Monthly reports created, {id, create_time} by month "yyyy-MM"; never sent. */
    public transient Map<String, JsonObject> monthly_reports = new TreeMap<>();
    /** Menses days {year, month, date, paint, flow} by "yyyy-MM-dd"; never sent. */
    public transient TreeMap<String, JsonObject> menses = new TreeMap<>();
    /** Health log {date, breast_recent, healthy_else} by date yyyyMMdd; never sent. */
    public transient Map<String, JsonObject> healthy_days = new HashMap<>();
    /** The doctor chosen at sign-up (registerV28 doctor_id), "" when none; never sent. */
    public transient String doctor_id = "";
    /** Ids of the messages this account has read; never sent. */
    public transient Set<Integer> read_messages = new HashSet<>();
    /** Newest first; never sent. */
    public transient List<Catalog.Coupon> coupons = new ArrayList<>();
    public transient List<Catalog.Statement> statements = new ArrayList<>();
    public transient List<Catalog.InsuranceOrder> insure_orders = new ArrayList<>();

    public Account(int id, String prefix, String userName, String password, String shopCode) {
        this.id = id;
        this.user_prefix = prefix;
        this.user_name = userName;
        this.password = password;
        this.org_code = shopCode;
    }
}
