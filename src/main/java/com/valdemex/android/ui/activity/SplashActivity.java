/*
 * Startup screen that picks what to show from two saved flags and then moves on. For a logged-in
 * user it either plays the splash_gugong raw video and opens MainActivity when playback completes,
 * or shows a static image and opens MainActivity after 3 seconds. For a user who is not logged in
 * it plays the splash raw video with a visible skip button, and both completion and skip open
 * LoginActivity. The video view stays white until the player reports the first rendered frame,
 * then turns transparent. onDestroy clears pending Handler callbacks and suspends the video, so a
 * delayed launch cannot run after the screen is gone.
 */
package com.valdemex.android.ui.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.ui.widget.CustomVideoView;
import com.valdemex.android.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

public class SplashActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "SplashActivity";

    @BindView(R.id.iv_splash)
    ImageView iv_splash;
    @BindView(R.id.splash_tv_click_skip)
    TextView  mTvSkip;
    @BindView(R.id.splash_videoView)
    CustomVideoView mVideoView;
    @BindView(R.id.splash_rl_root)
    RelativeLayout splash_rl_root;

    /**
     * Posts its delayed launches on the thread that creates the activity; onDestroy removes all of
     * them.
     */
    private Handler mHandler = new Handler();

    @Override
    public void initData(Bundle savedInstanceState) {

        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        // This flag is read only when isLogin is true, where it chooses between the video and the
        // static image.
        boolean isContainGugong = SPUtils.getInstance().getBoolean("SP_KEY_IS_CONTAIN_GUGONG");

        // A background on the VideoView covers the video surface, so the white stays until
        // rendering starts and avoids a visible blank frame.
        mVideoView.setBackgroundColor(getResources().getColor(R.color.white));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Only the rendering-start event clears the background; returning true
                        // reports every info event as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });

        if (isLogin) {
            mVideoView.setNeedFullScreen(true);
            mTvSkip.setVisibility(View.GONE);
            // 1、没有产品，展示splash_bg
            // 2、有产品，只显示视频，再跳主页
            if (isContainGugong) {
                // Builds an android.resource URI from the package name and the raw resource name.
                mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "//raw/" + "splash_gugong"));
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.start();// 让VideoVIew开始播放视频
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // 视频播放结束，释放资源
                        mVideoView.stopPlayback();
                        // Playback is stopped before MainActivity launches, and finish() removes
                        // the splash screen from the back stack.
                        Router.newIntent(context).to(MainActivity.class).launch();
                        finish();
                    }
                });
            } else {
                iv_splash.setImageResource(R.drawable.splash_bg);
                mVideoView.setVisibility(View.GONE);
                // 利用Handler的postDelayed方法，3秒后发送一个Runnable，跳转界面
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Router.newIntent(context).to(MainActivity.class).launch();
                        finish();
                    }
                }, 3000);
            }
        } else {
            iv_splash.setImageResource(R.drawable.splash_bg);
            mVideoView.setNeedFullScreen(true);
            mTvSkip.setVisibility(View.VISIBLE);
            // 播放Splash界面的视频
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "//raw/" + "splash"));
            mVideoView.start();// 让VideoVIew开始播放视频
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // 利用Handler的postDelayed方法，10毫秒后发送一个Runnable，释放资源并启动登录页面
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.stopPlayback();
                            Router.newIntent(context).to(LoginActivity.class).launch();
                            finish();
                        }
                    }, 10);

                }
            });

            mTvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping stops the video at once and opens LoginActivity without waiting for
                    // completion.
                    mVideoView.pause();
                    mVideoView.stopPlayback();
                    Router.newIntent(context).to(LoginActivity.class).launch();
                    context.finish();
                }
            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity销毁时，注销掉handler所有的消息
        mHandler.removeCallbacksAndMessages(null);

        if (mVideoView != null) {
            // Suspends the video player when the view exists.
            mVideoView.suspend();
        }

    }

    /**
     * splash音频解决方案
     *
     * @param baseContext
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        // Any getSystemService("audio") call made through this activity's context returns the
        // application context's AudioManager, so that service is tied to the application instead
        // of this activity; every other service name comes from the base context.
        Context contextWrapper = new ContextWrapper(baseContext) {
            @Override
            public Object getSystemService(String name) {
                //音频服务从Application上下文获取
                return "audio".equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
            }
        };
        super.attachBaseContext(contextWrapper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
