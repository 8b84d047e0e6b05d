package com.garlavo.media.nfl;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

public class MainVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载主布局
        setContentView(R.layout.m_activity_videoplayer);

        // 初始化组件
        initComponent();
    }

    private void initComponent() {
        // The layout must hold a CommonVideoController with this id. Playback starts as soon as
        // the activity is created, using the HLS request set in R.string.m_video_stream_url.
        CommonVideoController videoController = (CommonVideoController) findViewById(R.id.d_video_controller);

        videoController.openMedia(new MediaRequest(getString(R.string.m_video_stream_url)));
    }
}
