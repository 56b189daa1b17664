// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.util.ArrayList;
import java.util.List;

/** The appInfo answer (the app's AppInfo fields); set its fields in-process to change it. */
public class AppConfig {
    /** The app's own version, so no upgrade is offered by default. */
    public String android_ver = "3.1.222.1";
    public String ios_ver = "";
    public boolean force_update_ios;
    public boolean force_update_android;
    public int record_package_count = 100;
    public String report_url = "";
    public String android_update_url = "";
    public String ios_update_url = "";
    public String mall_address = "";
    public boolean force_bind_mac;
    public String page_help_url = "";
    public String page_service_url = "";
    public String allow_connect_name = "";
    public List<Shop.Phone> service_phones = new ArrayList<>(List.of(new Shop.Phone("Customer service", "4008000000")));
    public String connect_tips = "";
}
