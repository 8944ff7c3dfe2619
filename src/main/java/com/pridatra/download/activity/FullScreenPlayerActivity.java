/*
 * Plays one video URL full screen, taking the URL and title from the launching Intent's extras.
 * onCreate builds a VideoView and a StandardVideoController from prepare, error, complete, title,
 * VOD-control and gesture components. It then applies the player factory from PlayerSelector and
 * starts playback. The title bar's cast button opens a confirm dialog that hands the same URL to
 * CastScreenActivity. The error view's switch-player button lets the user choose another player
 * kernel and closes the screen on success, while lifecycle callbacks pause, resume and release the
 * video view.
 */
package com.pridatra.download.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.pridatra.download.R;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.pridatra.download.base.BaseActivity;
import app.util.PlayerSelector;

import com.blankj.utilcode.util.ConvertUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * T is never chosen by callers of startFullScreen; onCreate always builds a plain VideoView and
 * casts it to T.
 */
public class FullScreenPlayerActivity<T extends VideoView> extends BaseActivity {

    public T videoView;
    public StandardVideoController videoController;
    /**
     * Replaced on every showCastConfirmDialog call and read both by getConfirmPopup and by the
     * popup's own onCreated callback.
     */
    public ConfirmPopupView confirmPopup;

    private void onCastClick(android.view.View v) {
        showCastConfirmDialog();
    }

    /**
     * The "title" and "url" extras set here are the keys onCreate and the cast confirmation read
     * back.
     */
    public static void startFullScreen(Context context, String title, String url) {
        Intent intent = new Intent(context, FullScreenPlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    /**
     * Only on API 28 and up does the window extend into the short-edge display cutout; on older
     * versions nothing changes.
     */
    public final void enableCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Builds a confirm popup capped at 250 by 400 dp whose confirm action opens the cast screen
     * with the URL being played.
     */
    public final void showCastConfirmDialog() {
        confirmPopup = null;
        // 弹窗尺寸
        confirmPopup = new XPopup.Builder(this)
                .maxHeight(ConvertUtils.dp2px(400))
                .maxWidth(ConvertUtils.dp2px(250))
                .setPopupCallback(new XPopupCallback() {
                    // 弹窗创建后设置文字颜色
                    @Override
                    public void onCreated(com.lxj.xpopup.core.BasePopupView popupView) {
                        // Reads the field rather than popupView; the builder chain has assigned it
                        // before show() runs below.
                        confirmPopup
                                .getContentTextView()
                                .setTextColor(Color.BLACK);
                        confirmPopup
                                .getConfirmTextView()
                                .setTextColor(getResources()
                                        .getColor(R.color.colorAccent));
                    }

                    @Override
                    public boolean onBackPressed(com.lxj.xpopup.core.BasePopupView popupView) {
                        // Returning false does not claim the back press, so the popup keeps its
                        // default handling.
                        return false;
                    }

                    @Override
                    public void beforeShow(com.lxj.xpopup.core.BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(com.lxj.xpopup.core.BasePopupView popupView) {

                    }

                    @Override
                    public void onShow(com.lxj.xpopup.core.BasePopupView popupView) {

                    }
                })
                .asConfirm("提示", "确定切换到投屏界面?",
                        "取消", "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CastScreenActivity.launch(FullScreenPlayerActivity.this, getIntent().getStringExtra("url"));
                            }
                        }, null, false);
        confirmPopup.show();
    }

    /**
     * This and notifySwitchFailed both only show a toast, giving separate entry points for the two
     * player-switch outcomes.
     */
    public static void notifySwitchSuccess(FullScreenPlayerActivity<?> activity, String name) {
        activity.showToast(name);
    }

    public static void notifySwitchFailed(FullScreenPlayerActivity<?> activity, String message) {
        activity.showToast(message);
    }

    public static ConfirmPopupView getConfirmPopup(FullScreenPlayerActivity<?> activity) {
        return activity.confirmPopup;
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance at the back key; the activity finishes only when
        // the controller does not consume it.
        if (!videoController.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = (T) new VideoView(this);
        // Cutout mode is applied before entering full screen so the window attributes are already
        // in place.
        enableCutoutMode();
        videoView.startFullScreen();
        videoView.setUrl(getIntent().getStringExtra("url"));
        videoController = new StandardVideoController(this);

        //准备界面
        PrepareView prepareView = new PrepareView(this);
        videoController.addControlComponent(prepareView);

        ErrorView errorView = new ErrorView(this);

        // The error view's back button and switch-player button are hidden by default here and
        // made visible for this screen.
        errorView.findViewById(R.id.back).setVisibility(View.VISIBLE);
        android.widget.TextView switchPlayerBtn = errorView.findViewById(R.id.switchPlayer);
        switchPlayerBtn.setVisibility(View.VISIBLE);
        switchPlayerBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                PlayerSelector.showPlayerDialog(FullScreenPlayerActivity.this, new PlayerSelector.PlayerChoiceListener() {
                    @Override
                    public void onSelected(String name) {
                        // The factory is read once in onCreate, so the new kernel applies only to
                        // a fresh launch; hence the message asks to reopen and the activity
                        // finishes.
                        notifySwitchSuccess(FullScreenPlayerActivity.this, "切换" + name + "成功,请重新打开视频");
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        notifySwitchFailed(FullScreenPlayerActivity.this, "切换播放内核失败");
                    }
                });
            }
        });


        videoController.addControlComponent(errorView);

        CompleteView completeView = new CompleteView(this);
        // The replay area finishes the activity while in full screen instead of replaying;
        // scanForActivity resolves this activity from its own context.
        completeView.findViewById(R.id.replay_layout).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                if (videoView.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(FullScreenPlayerActivity.this);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
        videoController.addControlComponent(completeView);

        TitleView titleView = new TitleView(this);

        titleView.findViewById(R.id.back).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        titleView.setTitle(getIntent().getStringExtra("title"));
        // 设置投屏按钮点击事件
        titleView.findViewById(R.id.cast_btn).setOnClickListener(this::onCastClick);
        videoController.addControlComponent(titleView);

        VodControlView vodControlView = new VodControlView(this);
        //隐藏底部进度条
        vodControlView.findViewById(R.id.bottom_progress).setVisibility(View.GONE);
        //将底部的进度布局调整一下
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vodControlView.findViewById(R.id.bottom_container).getLayoutParams();
        // Adds a 16 dp right margin to the bottom control container, whose layout params are
        // edited in place.
        layoutParams.rightMargin = PlayerUtils.dp2px(this, 16f);
        videoController.addControlComponent(vodControlView);

        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);

        // The controller is attached only after all its components have been added.
        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        // The player factory must be set before start() so playback uses the kernel PlayerSelector
        // currently returns.
        videoView.setPlayerFactory(PlayerSelector.getPlayer());
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks guard lifecycle calls that arrive when videoView was never created.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

}
