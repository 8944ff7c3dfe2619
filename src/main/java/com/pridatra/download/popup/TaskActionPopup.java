/*
 * Bottom sheet with three bulk actions on the tasks of the download fragment that MainActivity
 * currently returns: start, pause and clear. Each button first dismisses the sheet and then calls
 * the fragment with false. Clearing goes through a non-cancelable confirmation dialog and deletes
 * only from that dialog's OK handler.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;

import com.lxj.xpopup.util.XPopupUtils;

public class TaskActionPopup extends BottomPopupView implements View.OnClickListener {

    public TaskActionPopup(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_task_action;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All three buttons share this popup as their listener, so onClick tells them apart by
        // view id.
        findViewById(R.id.btn_start_all).setOnClickListener(this);
        findViewById(R.id.btn_pause_all).setOnClickListener(this);
        findViewById(R.id.btn_remove_all).setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public int getMaxHeight() {
        // The height is capped at 90% of the window height.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_all:
                dismiss();
                MainActivity.getCurrentDownloadFragment().startSelectedTasks(false);
                break;
            case R.id.btn_pause_all:
                dismiss();
                MainActivity.getCurrentDownloadFragment().pauseSelectedTasks(false);
                break;
            case R.id.btn_remove_all:
                dismiss();
                // The sheet is already dismissed when this dialog appears, and tapping outside
                // cannot close it. Nothing is deleted unless OK is tapped. The cancel label is
                // styled bold and red.
                MessageDialog.show("提示", "确定要清空全部下载项目?", "确定", "取消")
                        .setCancelable(false).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        MainActivity.getCurrentDownloadFragment().deleteSelectedTasks(false);
                        return false;
                    }
                }).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true));
                break;
        }
    }
}
