/*
 * Tests the driver sign-up screen through its views and the mock server in AppTestBase. The
 * helpers type into fields, click and wait, upload a photo through the picker and fill the whole
 * form in a fixed order. The cases cover the initial layout and its server-filled lists, how
 * toggles and checkbox pairs react, how the SMS code is signed and counted down, and photo
 * permission and upload. They also cover what a full submission sends, the order of validation
 * messages and the toast for each reply status. Uploads are numbered in arrival order, which lets
 * photo fields be matched to their expected stored paths.
 */
package com.ralrito.longjiu_siji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.longjiu_siji.AppTestBase;
import com.ralrito.longjiu_siji.R;
import com.ralrito.longjiu_siji.utils.Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test opens a new screen, so no state carries over between cases.
 */
public class RegisterEnrollActivityTest extends AppTestBase {
    /**
     * Hidden until a service type is chosen: type 2 shows all five, type 3 only some.
     */
    private static final int[] SECTIONS = {R.id.enro_ll_yingyunype, R.id.enroll_ll_carid, R.id.enroll_ll_carColor,
            R.id.enroll_ll_insuranceidfront, R.id.enroll_ll_taxi_licenseidfront};
    /** The photo areas in the order of their fields: head, ID, driving licence, insurance, taxi licence. */
    private static final int[] PHOTOS = {R.id.enroll_ll_avator, R.id.enroll_ll_idfront, R.id.enroll_ll_idback,
            R.id.enroll_ll_drivingidfront, R.id.enroll_ll_drivingidback, R.id.enroll_rl_insuranceidfront,
            R.id.enroll_ll_insuranceidback, R.id.enroll_rl_taxi_licenseidfront, R.id.enroll_ll_taxi_licenseidback};
    /**
     * Matches PHOTOS index by index, so the i-th upload, stored as uploads/(i+1).png, must appear
     * under PHOTO_FIELDS[i].
     */
    private static final String[] PHOTO_FIELDS = {"head_pic", "sfz_imga", "sfz_imgb", "dj_jsimga", "dj_jsimgb",
            "baodan_imga", "baodan_imgb", "yingyun_imga", "yingyun_imgb"};

    /**
     * Waits for both type lists before the test goes on.
     */
    private void open() {
        open(RegisterEnrollActivity.class);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the toast right after the click, so the checked message must be shown without a server
     * round trip.
     */
    private void submitGives(String message) {
        click(R.id.enroll_tv_sub);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Adds the photo through its area and the picker, and waits for the upload's reply. */
    private void upload(int photo) {
        // With camera and storage already granted, the click starts the picker.
        click(photo);
        pickFirstPicture(activity);
        // Child 1 of a photo area is its hint. The screen hides it once the upload's reply
        // arrives, which is what the wait detects.
        View hint = ((ViewGroup) activity.findViewById(photo)).getChildAt(1);
        await(() -> hint.getVisibility() == View.GONE);
    }

    /** Everything that a driver of service types 1 and 2 fills in, photos uploaded in PHOTOS order. */
    private void fillForm() throws Exception {
        // The picker only opens with these granted, and the picture gives it one file to offer.
        grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        picture("doc.png");
        click(R.id.enroll_cb_lic);
        type(R.id.enroll_et_name, "王师傅");
        type(R.id.enroll_et_idcard, "110101199001011234");
        // Chosen so the submission sends sex "2".
        click(R.id.enroll_cb_woman);
        type(R.id.enroll_et_tel, "13800138000");
        type(R.id.enroll_et_code, "4321");
        type(R.id.enroll_et_password, "secret");
        type(R.id.enroll_et_confirm_password, "secret");
        click(R.id.enroll_cb_service_type1);
        click(R.id.enroll_cb_service_type2);
        // Position 2 is the entry keyed "3", and position 1 of the operating list has id 2; these
        // become dj_cartype "3" and chexing_yingyun "2".
        spinner(R.id.enroll_spn_cartype).setSelection(2);
        spinner(R.id.enroll_spn_yingyunype).setSelection(1);
        type(R.id.enroll_et_carid, "京A12345");
        type(R.id.enroll_et_carColor, "白");
        // Gives dj_isbendi "1" in the submission.
        click(R.id.enroll_cb_locala);
        // The order decides the upload numbers that PHOTO_FIELDS expects.
        for (int photo : PHOTOS) {
            upload(photo);
        }
    }

    @Test
    public void opensFormWithListsFromServerAndClosesOnBack() {
        open();
        assertEquals("司机报名", text(R.id.title));
        for (int section : SECTIONS) {
            assertEquals(View.GONE, activity.findViewById(section).getVisibility());
        }
        assertEquals("B1", spinner(R.id.enroll_spn_cartype).getItemAtPosition(1).toString());
        assertEquals("网约车", spinner(R.id.enroll_spn_yingyunype).getItemAtPosition(1).toString());
        // No location was granted here, so opening the screen asks for it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        click(R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eyeIconsShowAndHideEachPassword() {
        open();
        EditText password = activity.findViewById(R.id.enroll_et_password);
        EditText confirm = activity.findViewById(R.id.enroll_et_confirm_password);
        ImageView eye = activity.findViewById(R.id.register_pwd_show_iv);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The first eye changes only the first field: the confirm field stays masked until its own
        // eye is tapped.
        click(R.id.register_pwd_show_iv);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.icon_show_pwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertTrue(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.register_pwd_show_iv);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.icon_hide_pwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(R.id.register_confirm_pwd_show_iv);
        assertTrue(confirm.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void pairsExcludeEachOtherAndServiceTypesShowVehicleSections() {
        open();
        CheckBox man = activity.findViewById(R.id.enroll_cb_man);
        CheckBox local = activity.findViewById(R.id.enroll_cb_locala);
        // Each pair acts like radio buttons: checking the second clears the first.
        click(R.id.enroll_cb_man);
        click(R.id.enroll_cb_woman);
        assertFalse(man.isChecked());
        click(R.id.enroll_cb_locala);
        click(R.id.enroll_cb_localb);
        assertFalse(local.isChecked());
        // Service type 2 shows every vehicle section. Type 3 shows the plate but not the operating
        // type, and with no type checked all are hidden again.
        click(R.id.enroll_cb_service_type2);
        for (int section : SECTIONS) {
            assertEquals(View.VISIBLE, activity.findViewById(section).getVisibility());
        }
        click(R.id.enroll_cb_service_type2);
        click(R.id.enroll_cb_service_type3);
        assertEquals(View.GONE, activity.findViewById(R.id.enro_ll_yingyunype).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enroll_ll_carid).getVisibility());
        click(R.id.enroll_cb_service_type3);
        for (int section : SECTIONS) {
            assertEquals(View.GONE, activity.findViewById(section).getVisibility());
        }
    }

    @Test
    public void smsCodeIsSignedSentAndCountsDown() throws Exception {
        open();
        // Ten digits fail the mobile rule, so nothing is sent.
        type(R.id.enroll_et_tel, "1380013800");
        click(R.id.register_code_tv);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());

        // Set before the click, or the call would get 404.
        replies.put("Driver/sendCode", reply(200, "null"));
        type(R.id.enroll_et_tel, "13800138000");
        click(R.id.register_code_tv);
        Map<String, String> sent = request("Driver/sendCode");
        assertEquals("13800138000", sent.get("mobile"));
        assertTrue(sent.get("code").matches("\\d{4}"));
        // The expected sign is MD5 over the mobile, a fixed text and the code. %032x on a positive
        // BigInteger pads to 32 hex digits, the same form that MD5.getMessageDigest gives.
        byte[] digest = MessageDigest.getInstance("MD5").digest(("13800138000YOUR_SIGN_SALT" + sent.get("code")).getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, digest)), sent.get("sign"));
        awaitToast("验证码已发送");
        TextView button = activity.findViewById(R.id.register_code_tv);
        // After a 200 the button counts down from 60s and is disabled. Advancing the main looper
        // by 61 s runs every tick and brings back the retry text.
        assertEquals("60s", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void mobileNumberRule() {
        // The second digit may be 3 to 9, so 9 passes and 2 fails. Twelve digits fail, and so does
        // a letter.
        assertTrue(Util.isMobileNO("19912345678"));
        assertFalse(Util.isMobileNO("12912345678"));
        assertFalse(Util.isMobileNO("138001380001"));
        assertFalse(Util.isMobileNO("1380013800a"));
    }

    @Test
    public void photoNeedsPermissionsThenIsUploadedAndShown() throws Exception {
        // Granting location first stops open from requesting it, so the next request started for a
        // result is the photo's.
        grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        picture("id.png");
        click(R.id.enroll_ll_idfront);
        // Without camera and storage, tapping the photo starts a permission request with code 101
        // and no picker, as the null below confirms.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        upload(R.id.enroll_ll_idfront);
        // The multipart body must name the part img and keep the picked file's name.
        assertTrue(request("Upload/img").get("").contains("name=\"img\"; filename=\"id.png\""));
        ImageView preview = activity.findViewById(R.id.enroll_iv_idfront);
        await(() -> preview.getDrawable() != null);

        ArrayList<String> missing = new ArrayList<>();
        missing.add("/no/such/file.png");
        // A result with code 1002 and a path that does not exist gives a toast, and the ID-back
        // hint stays visible.
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("outputList", missing));
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enroll_tv_idbackstr).getVisibility());
    }

    @Test
    public void agreementOpensRulePageWithItsTitle() {
        open();
        click(R.id.enroll_tv_lic);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("协议规则", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The page is expected under App's default base address even though api.url points at the
        // mock server.
        assertEquals("http://www.driver-app.example/index.php/Api/Static/rule_android",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void completeFormIsSubmittedWithServiceTypesAndLocation() throws Exception {
        grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider with one recent fix is what LocationUtils reads on resume,
        // giving lng 116.5 and lat 39.25.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.5);
        here.setLatitude(39.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        open();
        fillForm();
        // Set after fillForm, so only the submission itself gets a 200.
        replies.put("Driver/enroll", reply(200, "null"));
        click(R.id.enroll_tv_sub);
        Map<String, String> sent = request("Driver/enroll");
        String[][] expected = {{"name", "王师傅"}, {"idcard", "110101199001011234"}, {"sex", "2"},
                {"mobile", "13800138000"}, {"code", "4321"}, {"password", "secret"}, {"repassword", "secret"},
                {"dj_cartype", "3"}, {"chexing_yingyun", "2"}, {"chepai", "京A12345"}, {"color", "白"},
                {"dj_isbendi", "1"}, {"service_type", "1,2"}, {"lng", "116.5"}, {"lat", "39.25"}};
        for (String[] field : expected) {
            // The field name is the assertion message, so a failure names the field.
            assertEquals(field[0], field[1], sent.get(field[0]));
        }
        for (int i = 0; i < PHOTO_FIELDS.length; i++) {
            assertEquals("uploads/" + (i + 1) + ".png", sent.get(PHOTO_FIELDS[i]));
        }
        awaitToast("资料已提交");
        // A 200 reply shows the success toast and closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitChecksEachRequirementInOrder() throws Exception {
        open();
        grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        picture("doc.png");
        // The agreement is checked before any other field.
        submitGives("报名需同意“DriveCo”的相关协议");
        click(R.id.enroll_cb_lic);
        submitGives("请上传司机头像");
        upload(R.id.enroll_ll_avator);
        submitGives("姓名不能为空");
        type(R.id.enroll_et_name, "王师傅");
        // Seventeen digits fail and eighteen pass.
        type(R.id.enroll_et_idcard, "11010119900101123");
        submitGives("身份证号码不正确");
        type(R.id.enroll_et_idcard, "110101199001011234");
        submitGives("请选择性别");
        click(R.id.enroll_cb_man);
        submitGives("请填写正确的手机号");
        type(R.id.enroll_et_tel, "13800138000");
        submitGives("验证码不能为空");
        type(R.id.enroll_et_code, "4321");
        submitGives("密码不能为空");
        type(R.id.enroll_et_password, "secret");
        submitGives("请确认新密码");
        // Differing only in case still fails, so the comparison is case-sensitive.
        type(R.id.enroll_et_confirm_password, "secreT");
        submitGives("新密码前后输入不一致");
        type(R.id.enroll_et_confirm_password, "secret");
        String[] photoMessages = {"请上传正面身份证", "请上传反面身份证", "请上传正面驾驶证", "请上传反面驾驶证"};
        // PHOTOS[1] to PHOTOS[4] are the ID and driving-licence sides, checked in that order.
        for (int i = 0; i < photoMessages.length; i++) {
            submitGives(photoMessages[i]);
            upload(PHOTOS[i + 1]);
        }
        // Service type 2 adds the vehicle checks after all the personal ones.
        click(R.id.enroll_cb_service_type2);
        String[] vehicleMessages = {"车牌号不能为空", "车身颜色不能为空", "请上传正面保单", "请上传反面保单", "请上传正面营运证", "请上传反面营运证"};
        submitGives(vehicleMessages[0]);
        type(R.id.enroll_et_carid, "京A12345");
        submitGives(vehicleMessages[1]);
        type(R.id.enroll_et_carColor, "白");
        for (int i = 2; i < vehicleMessages.length; i++) {
            submitGives(vehicleMessages[i]);
            // i from 2 to 5 picks PHOTOS 5 to 8: insurance front and back, then operating licence
            // front and back.
            upload(PHOTOS[i + 3]);
        }
        // The local-licence choice is checked last.
        submitGives("请设置是否为本地驾证");
        // With only type 3 checked the plate is still required, so clearing it brings that message
        // back.
        click(R.id.enroll_cb_service_type2);
        click(R.id.enroll_cb_service_type3);
        type(R.id.enroll_et_carid, "");
        submitGives("车牌号不能为空");
    }

    @Test
    public void eachReplyStatusGetsItsMessage() throws Exception {
        open();
        fillForm();
        // No reply set: the server answers HTTP 404, which Retrofit gives with no body.
        click(R.id.enroll_tv_sub);
        // The 404 reply gives the same message as status 500.
        awaitToast("请求异常");
        String[][] enrollStatuses = {{"106", "加盟商不存在"}, {"201", "手机号已参与过报名"}, {"202", "短信码已失效"},
                {"203", "短信码并未发送成功"}, {"204", "短信发送记录不存在"}, {"100", "请求失败"}, {"300", "添加失败"},
                {"500", "请求异常"}};
        for (String[] status : enrollStatuses) {
            // Each round replaces the enroll reply. Failed replies leave the screen open and the
            // form filled, so the next click submits it again.
            replies.put("Driver/enroll", reply(Integer.parseInt(status[0]), "null"));
            click(R.id.enroll_tv_sub);
            awaitToast(status[1]);
        }
        String[][] codeStatuses = {{"201", "帐号不存在"}, {"202", "帐号与绑定设备不匹配"}, {"205", "手机已注册"},
                {"301", "发送过频繁"}, {"100", "发送失败"}};
        for (String[] status : codeStatuses) {
            // The mobile from fillForm is valid. These loops rely on a failed send leaving the
            // button clickable for the next round.
            replies.put("Driver/sendCode", reply(Integer.parseInt(status[0]), "null"));
            click(R.id.register_code_tv);
            awaitToast(status[1]);
        }
        String[][] uploadStatuses = {{"100", "上传失败"}, {"500", "上传异常"}};
        for (String[] status : uploadStatuses) {
            // Statuses 100 and 500 each give their own toast. The result array is not used in
            // these cases.
            replies.put("Upload/img", reply(Integer.parseInt(status[0]), "[\"x\"]"));
            click(R.id.enroll_ll_idback);
            pickFirstPicture(activity);
            awaitToast(status[1]);
        }
        // An upload that the server answers with HTTP 404 closes the dialog and crashes nothing.
        replies.put("Upload/img", null);
        click(R.id.enroll_ll_idback);
        pickFirstPicture(activity);
        // The loading dialog must close even though no usable reply came.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
