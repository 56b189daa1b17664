/*
 * Help screen whose handlers each open ActivityAboutDevice_ with the tapped TextView's text as the
 * title, a type of "art", "pdf" or "video", and isAboutDevice false. onAfterViews sets up the
 * toolbar and then calls initEvent.
 */
package com.lorsafen.mammary.ui2;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class ActivityProHelp extends BaseActivity {
    void onAfterViews() {
        initToolbar(toolbar);
        initEvent();
    }

    /**
     * These fields must be bound before any handler runs, since each handler reads its TextView's
     * text.
     */
    Toolbar toolbar;
    TextView tvHelpArticle;
    TextView tvHelpDocument;
    TextView tvHelpVideo;

    private void initEvent() {

    }

    void toHelpArticle() {
       ActivityAboutDevice_.intent(this)
                            .title(tvHelpArticle.getText().toString())
                            .type("art")
                            .isAboutDevice(false)
                            .start();
    }

    void toHelpDocument() {
        ActivityAboutDevice_.intent(this)
                .title(tvHelpDocument.getText().toString())
                .type("pdf")
                .isAboutDevice(false)
                .start();
    }

    void toHelpVideo() {
        ActivityAboutDevice_.intent(this)
                .title(tvHelpVideo.getText().toString())
                .type("video")
                .isAboutDevice(false)
                .start();
    }
}
