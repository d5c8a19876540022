package com.ralrito.longjiu_siji.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralrito.longjiu_siji.model.EventBean;

import de.greenrobot.event.EventBus;

/** Choice dialogs whose answer is posted on EventBus's default bus as an EventBean. */
public class DialogUtil {

    /** Local driving licence: 是 / 否. */
    public static void showRadioGroupDialog1(Activity activity) {
        showChoices(activity, "是否本地驾证", new String[]{"是", "否"}, "EVENT_XGZL_LOCATIONCAR");
    }

    /** Sex: 男 / 女. */
    public static void showRadioGroupDialog2(Activity activity) {
        showChoices(activity, "性别", new String[]{"男", "女"}, "EVENT_XGZL_SEX");
    }

    private static void showChoices(Activity activity, String title, final String[] labels, final String action) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels, -1, (dialog, which) -> {
                    dialog.dismiss();
                    EventBus.getDefault().post(new EventBean(action, labels[which]));
                })
                .show();
    }
}
