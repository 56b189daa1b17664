package com.lorsafen.mammary;

import com.lorsafen.mammary.utils.MyPrefs_;

/**
 * AndroidAnnotations @EApplication output for MammaryApp, in the shape the committed X_ classes
 * call: getInstance() holds the running application.
 */
public final class MammaryApp_
    extends MammaryApp
{
    private static MammaryApp INSTANCE_;

    public static MammaryApp getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MammaryApp application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        this.myPrefs = new MyPrefs_(this);
    }
}
