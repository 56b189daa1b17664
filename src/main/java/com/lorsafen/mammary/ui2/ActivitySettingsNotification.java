/*
 * Notification settings screen whose setup initialises only the toolbar; initEvent is empty.
 */
package com.lorsafen.mammary.ui2;

import androidx.appcompat.widget.Toolbar;

public class ActivitySettingsNotification extends BaseActivity {
    Toolbar toolbar;

    void onAfterViews() {
        initToolbar(toolbar);
        initEvent();
    }

    private void initEvent() {
    }

}
