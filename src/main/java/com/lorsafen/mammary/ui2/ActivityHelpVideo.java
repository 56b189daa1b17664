package com.lorsafen.mammary.ui2;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

/**
 * Plays one help video: title in the toolbar, and content (the video's URL, the help item's
 * attachment) in a VideoView with the system media controls.
 */
public class ActivityHelpVideo extends BaseActivity {

    Toolbar toolbar;
    TextView tvTitle;
    VideoView videoView;

    String title;
    String content;

    void onAfterViews() {
        initToolbar(toolbar);
        tvTitle.setText(title);

        // Started without a video (an item with no attachment): nothing to play.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.sever_error);
            return;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The loading dialog stays until the video can start or fails.
        showDefaultProgressDialog();
        videoView.setOnPreparedListener(mp -> {
            dismissDefaultProgressDialog();
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            dismissDefaultProgressDialog();
            showToast(R.string.help_video_error);
            // Handled here, so the system's own error dialog is not shown.
            return true;
        });
        videoView.setVideoURI(Uri.parse(content));
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        dismissDefaultProgressDialog();
        super.onDestroy();
    }
}
