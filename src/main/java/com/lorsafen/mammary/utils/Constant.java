package com.lorsafen.mammary.utils;

public class Constant {

    /**
     * Set this system property (e.g. "http://127.0.0.1:8080/") to point every host at a local
     * server for runs and tests. Without it the hosts below stand.
     */
    private static final String HOST_OVERRIDE = System.getProperty("mammary.host");

    // Retrofit base URLs, so each ends in "/".
    public static String Host_SH = HOST_OVERRIDE != null ? HOST_OVERRIDE : "https://sh.api.example/";
    public static String Host_HK = HOST_OVERRIDE != null ? HOST_OVERRIDE : "https://hk.api.example/";
    public static String Host_SH_Clinic = HOST_OVERRIDE != null ? HOST_OVERRIDE : "https://clinic.api.example/";

    /**
     * The host in use. Screens switch it by country code or shop before the HTTP client is rebuilt.
     */
    public static String Host_Def = Host_SH;

    /**
     * Language code sent as "lan": "sh" simplified Chinese, "ch" traditional Chinese, "jp", "en".
     */
    public static String Lang = "sh";

    public static boolean isSCLang() {
        return "sh".equals(Lang);
    }

    public static boolean isCHLang() {
        return "ch".equals(Lang);
    }

    /**
     * The language query pair without a leading "?" or "&", e.g. "lan=en".
     */
    public static String getLangParamByURL() {
        return "lan=" + Lang;
    }
}
