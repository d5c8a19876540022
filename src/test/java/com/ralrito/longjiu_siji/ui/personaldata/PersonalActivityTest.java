package com.ralrito.longjiu_siji.ui.personaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralrito.longjiu_siji.AppTestBase;
import com.ralrito.longjiu_siji.R;
import com.ralrito.longjiu_siji.model.UserModel;
import com.ralrito.longjiu_siji.utils.GsonUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PersonalActivityTest extends AppTestBase {
    private static final String[][] DRIVER = {{"sj_id", "7"}, {"head_pic", "uploads/h.png"}, {"name", "王师傅"},
            {"sex", "2"}, {"mobile", "13900139000"}, {"dj_cartype", "2"}, {"dj_isbendi", "1"},
            {"chexing_yingyun", "3"}, {"chepai", "京A12345"}, {"color", "白"}, {"sfz_imga", "uploads/a.png"},
            {"sfz_imgb", "uploads/b.png"}, {"dj_jsimga", "uploads/c.png"}, {"dj_jsimgb", "uploads/d.png"},
            {"chetie", "uploads/e.png"}};

    /** Opens the profile of signed-in driver 7, whose record the server holds with the given changes. */
    private void open(String... changes) {
        StringBuilder json = new StringBuilder("{");
        for (String[] field : DRIVER) {
            String value = field[1];
            for (int i = 0; i < changes.length; i += 2) {
                value = changes[i].equals(field[0]) ? changes[i + 1] : value;
            }
            json.append(json.length() > 1 ? "," : "").append('"').append(field[0]).append("\":\"").append(value).append('"');
        }
        replies.put("Driver/info", reply(200, json.append('}').toString()));
        UserModel.getInstance().updateUser(GsonUtil.jsonToUserBean("{\"sj_id\":\"7\"}"));
        open(PersonalActivity.class);
    }

    private Map<String, String> save() throws InterruptedException {
        replies.put("Driver/edit", reply(200, "null"));
        click(R.id.event);
        click(R.id.save);
        return request("Driver/edit");
    }

    @Test
    public void opensTheSignedInDriversProfile() throws Exception {
        open();
        assertEquals("7", request("Driver/info").get("sj_id"));
        assertEquals("女", text(R.id.tv_sex));
        assertEquals("是", text(R.id.tv_locationcard));
        assertEquals("王师傅", text(R.id.driver_name));
        assertEquals("13900139000", text(R.id.driver_mobile));
        assertEquals("京A12345", text(R.id.carnumber));
        assertEquals("白", text(R.id.carcolor));
        assertEquals("B1", spinner(R.id.enroll_spn_cartype).getSelectedItem().toString());
        assertEquals("顺风车", spinner(R.id.enroll_spn_yingyunype).getSelectedItem().toString());
        int[] photos = {R.id.head_pic, R.id.idcard1, R.id.idcard2, R.id.drivercard1, R.id.drivercard2, R.id.carPic};
        for (int photo : photos) {
            ImageView view = activity.findViewById(photo);
            await(() -> view.getDrawable() != null);
            // An error placeholder is created from its resource id, the image loaded from the host is not.
            assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        click(R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sexAndLocalLicenceChangeThroughTheirDialogs() throws Exception {
        open();
        click(R.id.rl_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", text(R.id.tv_sex));
        click(R.id.rl_locationcard);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("否", text(R.id.tv_locationcard));
        Map<String, String> sent = save();
        assertEquals("1", sent.get("sex"));
        assertEquals("否", sent.get("dj_isbendi"));
    }

    @Test
    public void photoIsReplacedAfterPermissionsAndSaved() throws Exception {
        open();
        picture("new.png");
        click(R.id.idcard1);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // An upload that the server answers with HTTP 404 closes the dialog and crashes nothing.
        replies.put("Upload/img", null);
        click(R.id.idcard1);
        pickFirstPicture(activity);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        replies.remove("Upload/img");
        click(R.id.idcard1);
        pickFirstPicture(activity);
        assertTrue(request("Upload/img").get("").contains("filename=\"new.png\""));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("uploads/1.png", save().get("sfz_imga"));
    }

    @Test
    public void editThenSaveSendsTheLoadedProfileAndCloses() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event).getVisibility());
        click(R.id.event);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.event).getVisibility());
        Map<String, String> sent = save();
        for (String[] field : DRIVER) {
            assertEquals(field[0], field[0].equals("dj_isbendi") ? "是" : field[1], sent.get(field[0]));
        }
        awaitToast("保存成功");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noneOrEmptyStoredTypeLeavesTheFirstEntries() throws Exception {
        open("dj_cartype", "无", "chexing_yingyun", "");
        assertEquals(0, spinner(R.id.enroll_spn_cartype).getSelectedItemPosition());
        assertEquals(0, spinner(R.id.enroll_spn_yingyunype).getSelectedItemPosition());
        Map<String, String> sent = save();
        assertEquals("1", sent.get("dj_cartype"));
        assertEquals("1", sent.get("chexing_yingyun"));
    }
}
