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
        // the activity is created, using a fixed HLS request.
        CommonVideoController videoController = (CommonVideoController) findViewById(R.id.d_video_controller);

        videoController.openMedia(new MediaRequest("http://203.0.113.188:8300/nlds/cc/ccchannel_ipad.m3u8"));
    }
}
