/*
 * Plays one video full screen in landscape, using a path and title passed in the intent extras.
 * onCreate sets the window features, then initData reads the extras, initview wires the title bar,
 * media controller and player listeners, and playVideo hands the path to the video view. A
 * placeholder layer covers the video until the player is prepared or fails. Touching the video
 * toggles the title bar.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.view.MyVideoView;
import com.ixvenor.hengmilk.module.BaseActivity;

/**
 * @description   播放视频
 */
public class VideoPlayActivity extends BaseActivity {
    private Context context;
    private FrameLayout frameLayout;
    private MyVideoView videoView;
    private MediaController mediaController;
    private boolean isshow = true;
    private TranslateAnimation popUpAnimation, popDownAnimation;
    private RelativeLayout titleBar;
    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private ConnectivityManager connectivityManager;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the no-title and
        // full-screen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
        setContentView(R.layout.activity_video_play);
        context = this;
        initData();
        initview();
        playVideo(url);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, url and title keep their initial values.
        if (bundle != null) {
            url = bundle.getString(ExtraNames.URL_DETAIL);
            title=bundle.getString(ExtraNames.URL_TITLE);
        }
    }

    private void initview() {
        tvTitle= (TextView) findViewById(R.id.tv_title);
        ivBack= (ImageView) findViewById(R.id.iv_back);
        frameLayout = (FrameLayout) findViewById(R.id.placeholder);
        videoView = (MyVideoView) findViewById(R.id.videoview);
        rlTitle= (RelativeLayout) findViewById(R.id.rl_top);

        tvTitle.setText(title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity.this.finish();
            }
        });


        mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the player is prepared, the placeholder is hidden and playback is started
                // here as well as from playVideo.
                frameLayout.setVisibility(View.GONE);
                mediaPlayer.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On error, both the placeholder and the video view are hidden; returning false
				// tells MediaPlayer the error was not handled here.
				frameLayout.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				return false;
			}
		});
        videoView.setFocusable(true);

        // 点击视频切换标题栏显示
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only GONE and VISIBLE are switched, so an INVISIBLE title bar is left as it is.
                // Returning false leaves the event unconsumed, so the video view's own touch
                // handling still runs.
                if (rlTitle.getVisibility() == View.GONE) {
                    rlTitle.setVisibility(View.VISIBLE);
                } else if (rlTitle.getVisibility() == View.VISIBLE) {
                    rlTitle.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    private void playVideo(String path) {
        // Called once from onCreate after initview, so the prepared and error listeners are
        // already attached when the path is set.
        videoView.setVideoPath(path);
        videoView.start();
        videoView.requestFocus();
    }

}
