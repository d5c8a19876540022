/*
 * Shows the signed-in driver's profile and lets the driver edit and resubmit it. Once processLogic
 * runs, the profile reply is merged into the shared UserModel. initData then copies it into the
 * views and into the activity's fields, and getYunYing loads the two vehicle-type lists and
 * preselects the stored entries. Tapping a picture opens an image picker; the chosen file is
 * uploaded, and the server path that comes back replaces the matching URL field. Sex and
 * local-vehicle choices reach the page through onEventMainThread, and the save button sends the
 * collected values to the edit endpoint in one request.
 */
package com.ralrito.longjiu_siji.ui.personaldata;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrito.longjiu_siji.R;
import com.ralrito.longjiu_siji.model.CarTypeModel;
import com.ralrito.longjiu_siji.model.DrivingTypeModel;
import com.ralrito.longjiu_siji.model.EventBean;
import com.ralrito.longjiu_siji.model.UserModel;
import com.ralrito.longjiu_siji.ui.activity.BaseActivity;
import com.ralrito.longjiu_siji.utils.CProgressDialogUtils;
import com.ralrito.longjiu_siji.utils.DialogUtil;
import com.ralrito.longjiu_siji.utils.GsonUtil;
import com.ralrito.longjiu_siji.utils.LogsUtil;
import com.ralrito.longjiu_siji.utils.ToastUtil;
import com.google.gson.Gson;
import com.yongchun.library.view.ImageSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 司机信息页面
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIVBack;
    private TextView mTVTitle;
    /**
     * Edit entry; it and saveBtn are shown alternately by onClick, so once the profile has loaded
     * exactly one of the two is visible at a time.
     */
    private TextView mTVEvent;
    private Button saveBtn;
    private RelativeLayout rl_locationcard;
    private TextView tv_locationcard;
    private RelativeLayout rl_sex;
    private TextView tv_sex;
    private ImageView headPic;
    private EditText driverName;
    private TextView driverMobile;
    private ImageView idcard1;
    private ImageView idcard2;
    private ImageView drivercard1;
    private ImageView drivercard2;
    private ImageView carPic;
    private EditText carnumber;
    private EditText carcolor;
    private Spinner mSpnCarType;
    private Spinner mSpnYingYunDrivingType;
    /**
     * Created in getYunYing over list and listDriving. The spinner callbacks read item ids through
     * these fields, which works because each spinner receives its adapter only after the matching
     * field has been assigned.
     */
    ArrayAdapter<CarTypeModel> adapter;
    ArrayAdapter<CarTypeModel> adapterYingYunDriving;
    /**
     * Id of the currently selected car type. It stays empty until a spinner selection event fires,
     * and save sends whatever it holds at tap time, empty included.
     */
    String cartype = "";
    String drivingYingYunType = "";
    /**
     * Backing lists for the two adapters; ArrayAdapter.addAll appends into the list it was built
     * on, so after loading these hold the spinner entries.
     */
    List<CarTypeModel> list = new ArrayList<>();
    List<CarTypeModel> listDriving = new ArrayList<>();
    /**
     * The six image fields hold server-side paths, not local files. initData fills them from the
     * profile, a successful upload replaces one of them, and every display prefixes them with
     * mApp.getImgUrl().
     */
    String idUserHeadPIC = "";//司机头像
    String idFrontUrl = "";//身份证正面(反面)
    String idBackUrl = "";
    String drivingIdFrontUrl = "";//行驶证(反面)
    String drivingIdBackUrl = "";
    String carPicUrl = "";//车头照url
    /**
     * initData sets this with the displayed text from the loaded profile; onEventMainThread changes
     * it when the sex dialog reports a choice.
     */
    String s_sex = "1";//1 男    2 女
    private String sj_id;
    /**
     * Stored type ids from the profile, set by initData and matched by getYunYing against the
     * loaded ids to pick the preselected entry; an empty value or 无 means nothing is preselected.
     */
    private String dj_cartype;//车型
    private String chexing_yingyun;  //营运车型
    /**
     * Picker request codes; onActivityResult maps 1000 through 1005 to upload types 0 through 5 in
     * declaration order, and each type selects one image field and one view.
     */
    private static final int REQUESTCODE_TYPE_ID_HEADPIC = 1000;
    private static final int REQUESTCODE_TYPE_ID_CARD_TOP = 1001;
    private static final int REQUESTCODE_TYPE_ID_CARD_BACK = 1002;
    private static final int REQUESTCODE_TYPE_DRIVING_CARD_TOP = 1003;
    private static final int REQUESTCODE_TYPE_DRIVING_CARD_BACK = 1004;
    private static final int REQUESTCODE_TYPE_DRIVING_CARPIC = 1005;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personaldata);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives dialog
        // results only while this activity exists.
        EventBus.getDefault().register(this);
        // The driver id is read once and reused for both the profile request and the save request.
        sj_id = UserModel.getInstance().getSj_id();
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("个人资料");
        mTVEvent = getViewById(R.id.event);
        mTVEvent.setText("编辑");
        // Both the edit entry and the save button start hidden; the edit entry shows once the profile
        // has loaded.
        mTVEvent.setVisibility(View.GONE);
        saveBtn = getViewById(R.id.save);
        saveBtn.setVisibility(View.GONE);
        rl_locationcard = getViewById(R.id.rl_locationcard);
        tv_locationcard = getViewById(R.id.tv_locationcard);
        rl_sex = getViewById(R.id.rl_sex);
        tv_sex = getViewById(R.id.tv_sex);
        headPic = getViewById(R.id.head_pic);
        driverName = getViewById(R.id.driver_name);
        driverMobile = getViewById(R.id.driver_mobile);
        idcard1 = getViewById(R.id.idcard1);
        idcard2 = getViewById(R.id.idcard2);
        drivercard1 = getViewById(R.id.drivercard1);
        drivercard2 = getViewById(R.id.drivercard2);
        carPic = getViewById(R.id.carPic);
        mSpnCarType = getViewById(R.id.enroll_spn_cartype);
        mSpnYingYunDrivingType = getViewById(R.id.enroll_spn_yingyunype);
        carnumber = getViewById(R.id.carnumber);
        carcolor = getViewById(R.id.carcolor);
    }


    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVEvent.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        rl_locationcard.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        mSpnCarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Android also calls this after the programmatic setSelection in getYunYing, which
                // is how cartype receives the stored id when the driver never touches the spinner.
                // Example: entries with ids "1","2","3" and position 1 give cartype "2".
                mSpnCarType.setVisibility(View.VISIBLE);
                cartype = adapter.getItem(position).getId();
                LogsUtil.normal("setOnItemSelectedListener->cartype" + cartype + "position" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSpnYingYunDrivingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                mSpnYingYunDrivingType.setVisibility(View.VISIBLE);
                // Receives the text id built in getYunYing from the driving-type result; save
                // sends it as the drivingType argument.
                drivingYingYunType = adapterYingYunDriving.getItem(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        headPic.setOnClickListener(this);
        idcard1.setOnClickListener(this);
        idcard2.setOnClickListener(this);
        drivercard1.setOnClickListener(this);
        drivercard2.setOnClickListener(this);
        carPic.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The profile is fetched first. On status 200 the shared UserModel is refreshed, then
        // initData runs, then getYunYing, then the edit entry shows. This order matters because
        // initData sets dj_cartype and chexing_yingyun, which the spinner callbacks use to pick the
        // stored entry. On any other status nothing is shown and the spinners are never filled.
        mEngine.getDriverInfo(sj_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx replies. The resulting exception
                    // lands in the catch below, which logs it and shows 请求异常.
                    String str = response.body().string();
                    Log.e("Person", "str:" + str);
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    if (status == 200) {
                        // The result object is parsed separately and merged into the singleton;
                        // initData then reads from the singleton, not from this local copy.
                        UserModel userModel = GsonUtil.jsonToUserBean(object.getString("result"));
                        UserModel.getInstance().updateUser(userModel);
                        initData();
                        getYunYing();
                        mTVEvent.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("Person", "error:" + e.toString());
                    showToast("请求异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * 司机营运方式
     */
    public void getYunYing() {
        //类型车型
        adapter = new ArrayAdapter<CarTypeModel>(this, android.R.layout.simple_spinner_item, list);
        // The adapter is bound before its request is sent, so the spinner starts empty and fills
        // when the reply arrives. The car-type and driving-type requests are independent and may
        // complete in either order.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnCarType.setAdapter(adapter);
        mEngine.loadCarType().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply is turned into an IOException so it lands in the catch
                    // below, which only prints the stack trace; no toast is shown for it.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    String msg = object.getString("msg");
                    LogsUtil.normal("loadCarType_>str" + str);
                    if (status == 200) {
                        List<CarTypeModel> resultTypeList = new ArrayList<>();
                        // TreeMap keeps its keys in ascending string order, so entries are listed
                        // by id compared as text: keys "10" and "2" appear as "10" then "2". Each
                        // key becomes the entry id and its value the shown name.
                        TreeMap<String, Object> map = GsonUtil.jsonToTreeMap(object.getString("result"));
                        for (String s : map.keySet()) {
                            resultTypeList.add(new CarTypeModel(s, (String) map.get(s)));
                        }
                        int selectPosition = 0;//车型选中项  默认选中第一个
                        // The scan keeps the last index whose id equals dj_cartype and stays at 0
                        // when none does. Example: ids "1","2","3" with dj_cartype "2" give 1,
                        // while dj_cartype "9" gives 0, so the first type is preselected although
                        // it is not the stored one.
                        for (int i = 0; i < resultTypeList.size(); i++) {
                            if (!TextUtils.isEmpty(dj_cartype) && !"无".equals(dj_cartype)) {//车型选中项
                                if (dj_cartype.equals(resultTypeList.get(i).getId())) {
                                    selectPosition = i;
                                }
                            }
                        }

                        adapter.addAll(resultTypeList);
                        // Only a stored type that is neither empty nor 无 is preselected and the
                        // spinner made visible; otherwise setSelection receives -1.
                        if (!TextUtils.isEmpty(dj_cartype) && !"无".equals(dj_cartype)) {
                            mSpnCarType.setSelection(selectPosition, true);
                            mSpnCarType.setVisibility(View.VISIBLE);
                        } else {
                            mSpnCarType.setSelection(-1, true);
                        }
                    } else {
                        // Any status other than 200 shows the server's msg text, and the spinner
                        // stays empty.
                        showToast(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        //营运车型
        adapterYingYunDriving = new ArrayAdapter<CarTypeModel>(this, R.layout.item_simple_spinner_item, listDriving);
        // This spinner uses the app's own item layout rather than the platform one used for car
        // types, with the same platform dropdown layout.
        adapterYingYunDriving.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnYingYunDrivingType.setAdapter(adapterYingYunDriving);
        mEngine.loadDrivingType().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    if (status == 200) {
                        // The whole reply is mapped with Gson instead of org.json. Each item's id
                        // is turned into text with + "" so it fits CarTypeModel, while the match
                        // below compares chexing_yingyun with the id as Gson returned it.
                        DrivingTypeModel drivingTypeModel = new Gson().fromJson(str, DrivingTypeModel.class);
                        List<CarTypeModel> resultTypeList = new ArrayList<>();
                        int selectPosition = 0;//营运车型选中项  默认选中第一个
                        // As with car types, the last matching index wins and the position stays 0
                        // when no item matches.
                        for (int i = 0; i < drivingTypeModel.getResult().size(); i++) {
                            resultTypeList.add(new CarTypeModel(drivingTypeModel.getResult().get(i).getId() + "", drivingTypeModel.getResult().get(i).getType()));
                            if (!TextUtils.isEmpty(chexing_yingyun) && !"无".equals(chexing_yingyun)) {
                                if (chexing_yingyun.equals(drivingTypeModel.getResult().get(i).getId())) {
                                    selectPosition = i;
                                }
                            }
                        }
                        adapterYingYunDriving.addAll(resultTypeList);
                        if (!TextUtils.isEmpty(chexing_yingyun) && !"无".equals(chexing_yingyun)) {
                            mSpnYingYunDrivingType.setSelection(selectPosition, true);
                            mSpnYingYunDrivingType.setVisibility(View.VISIBLE);
                        } else {
                            mSpnYingYunDrivingType.setSelection(-1, true);
                        }
                    } else if (status == 100) {
                        showToast("请求失败");
                    } else {
                        showToast("请求异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }


    private void initData() {
        Log.e("Person", "initData");
        UserModel userModel = UserModel.getInstance();
        // Any sex value other than "1", null included, shows 女 and sets s_sex to "2".
        if ("1".equals(userModel.getSex())) {
            tv_sex.setText("男");
            s_sex = "1";
        } else {
            tv_sex.setText("女");
            s_sex = "2";
        }
        //本地车辆
        if ("1".equals(userModel.getDj_isbendi())) {
            tv_locationcard.setText("是");
        } else {
            tv_locationcard.setText("否");
        }
        // Saved for getYunYing, which processLogic calls right after this method returns and which
        // matches them against the loaded lists.
        dj_cartype = userModel.getDj_cartype();
        chexing_yingyun = userModel.getChexing_yingyun();
        //头像
        idUserHeadPIC = userModel.getHead_pic();
        // The stored path is appended to the image host. Unlike the other five images, the
        // head picture has no error placeholder.
        Glide.with(this).load(mApp.getImgUrl() + idUserHeadPIC).into(headPic);
        driverName.setText(userModel.getName());
        // driverMobile is a TextView, so the number shown here goes back unchanged as loginmobile
        // on save.
        driverMobile.setText(userModel.getMobile());
        carnumber.setText(userModel.getChepai());
        carcolor.setText(userModel.getColor());
        //身份证
        idFrontUrl = userModel.getSfz_imga();
        idBackUrl = userModel.getSfz_imgb();
        //行驶证
        drivingIdFrontUrl = userModel.getDj_jsimga();
        drivingIdBackUrl = userModel.getDj_jsimgb();
        //车头
        carPicUrl = userModel.getChetie();

        // Each URL is the image host followed by the stored path; when the load fails Glide shows
        // the placeholder for that slot, the same front placeholder serving both front images and
        // the same back placeholder both back images.
        Glide.with(this).load(mApp.getImgUrl() + idFrontUrl).error(R.mipmap.icon_person_info_top).into(idcard1);
        Glide.with(this).load(mApp.getImgUrl() + idBackUrl).error(R.mipmap.icon_person_info_back).into(idcard2);
        Glide.with(this).load(mApp.getImgUrl() + drivingIdFrontUrl).error(R.mipmap.icon_person_info_top).into(drivercard1);
        Glide.with(this).load(mApp.getImgUrl() + drivingIdBackUrl).error(R.mipmap.icon_person_info_back).into(drivercard2);
        Glide.with(this).load(mApp.getImgUrl() + carPicUrl).error(R.mipmap.icon_person_info_chetie).into(carPic);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.event:
                // Entering edit mode only swaps the two controls; nothing here changes whether the
                // inputs can be edited.
                mTVEvent.setVisibility(View.GONE);
                saveBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.save:
                // The controls swap back before the request is sent, so a failed save still leaves
                // the page in view mode; a successful save finishes the activity from submit.
                mTVEvent.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.GONE);
                // Values are gathered at tap time: cartype and drivingYingYunType come from the
                // latest spinner selections, s_sex from initData or the sex event, the location
                // from the shown label, and the six image fields from the profile or the latest
                // upload.
                submit(idUserHeadPIC, driverName.getText().toString().trim(),
                        s_sex, driverMobile.getText().toString().trim(), cartype, tv_locationcard.getText().toString().trim(), drivingYingYunType, carnumber.getText().toString().trim(),
                        carcolor.getText().toString().trim(), idFrontUrl, idBackUrl, drivingIdFrontUrl, drivingIdBackUrl, carPicUrl);
                break;
            case R.id.rl_locationcard:
                DialogUtil.showRadioGroupDialog1(this);
                break;
            case R.id.rl_sex:
                DialogUtil.showRadioGroupDialog2(this);
                break;
            case R.id.head_pic:
                // On API 23 and above the picker opens only when both camera and storage
                // permissions are granted. If either is missing, both are requested with code 101
                // and this tap returns without opening the picker, so the driver has to tap again.
                // The other five image cases repeat this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                // The last argument is the request code that onActivityResult uses to decide which
                // image slot the picked file fills.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_HEADPIC);
                break;
            case R.id.idcard1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_CARD_TOP);
                break;
            case R.id.idcard2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_CARD_BACK);
                break;
            case R.id.drivercard1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_DRIVING_CARD_TOP);
                break;
            case R.id.drivercard2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_DRIVING_CARD_BACK);
                break;
            case R.id.carPic:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);   //101为请求码
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(this, 1, 1, true, true, false, REQUESTCODE_TYPE_DRIVING_CARPIC);
                break;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the six picker codes are handled; a pick that does not return RESULT_OK does
        // nothing.
        switch (requestCode) {
            case REQUESTCODE_TYPE_ID_HEADPIC:
                if (resultCode == RESULT_OK) {
                    // The picker returns paths as a serialized ArrayList under outputList; the
                    // size check accepts a result with exactly one path and ignores any other
                    // count.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        // Type 0 marks the head picture; the following cases pass 1 to 5 in the
                        // same order as their request codes.
                        postImg(imgPath, 0);
                    }
                }
                break;
            case REQUESTCODE_TYPE_ID_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 1);
                    }
                }
                break;
            case REQUESTCODE_TYPE_ID_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 2);
                    }
                }
                break;
            case REQUESTCODE_TYPE_DRIVING_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 3);
                    }
                }
                break;
            case REQUESTCODE_TYPE_DRIVING_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 4);
                    }
                }
                break;
            case REQUESTCODE_TYPE_DRIVING_CARPIC:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        String imgPath = images.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 5);
                    }
                }
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param imgPath
     * @param type
     */
    private void postImg(String imgPath, final int type) {
        // A null or empty path is ignored without any message.
        if (imgPath == null || imgPath.equals("")) {
            return;
        }
        final File file = new File(imgPath);
        // Opening the file first checks that it exists and can be read, so a missing file or a
        // read error shows a toast and no upload starts; try-with-resources closes the stream
        // again.
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.available();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("图片不存在");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片读取失败");
            return;
        }
        // The part always goes out as image/png under the form field img with the file's own name,
        // whatever format the picked file has.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("img", file.getName(), requestFile);
        // The progress dialog opened here is closed first thing in onResponse, before the reply is
        // examined.
        CProgressDialogUtils.showProgressDialog(PersonalActivity.this);
        mEngine.upImg(body).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CProgressDialogUtils.cancelProgressDialog(PersonalActivity.this);
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    object.getString("msg");
                    if (status == 200) {
                        // On 200 the first entry of the result array is the stored path. An empty
                        // array makes getString(0) throw JSONException, which is only printed, and
                        // no field changes.
                        JSONArray array = object.getJSONArray("result");
                        String url = array.getString(0);
                        // type picks the field and view: 0 idUserHeadPIC and headPic, 1 idFrontUrl
                        // and idcard1, 2 idBackUrl and idcard2, 3 drivingIdFrontUrl and
                        // drivercard1, 4 drivingIdBackUrl and drivercard2, 5 carPicUrl and carPic.
                        if (type == 0) {
                            idUserHeadPIC = url;
                            // The field takes the server path while the preview loads the local
                            // file through a file Uri. Glide is bound to the application here, so
                            // these loads do not follow the activity lifecycle.
                            Glide.with(mApp).load(Uri.fromFile(file)).into(headPic);
                        } else if (type == 1) {
                            idFrontUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(idcard1);
                        } else if (type == 2) {
                            idBackUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(idcard2);
                        } else if (type == 3) {
                            drivingIdFrontUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(drivercard1);
                        } else if (type == 4) {
                            drivingIdBackUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(drivercard2);
                        } else if (type == 5) {
                            carPicUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(carPic);
                        }
                    } else if (status == 100) {//自已定义
                        showToast("上传失败");
                    } else {
                        showToast("上传异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 修改资料后 更新页面数据
     *
     * @param bean
     */
    public void onEventMainThread(EventBean bean) {
        // Actions are matched by exact string. The sex text is shown as sent, and only exactly 男
        // maps to "1", so 女 or any other text gives "2".
        if (bean.getAction().equals("EVENT_XGZL_SEX")) {
            tv_sex.setText(bean.getMsg());
            if ("男".equals(bean.getMsg())) {
                s_sex = "1";
            } else {
                s_sex = "2";
            }
        }
        // The location choice is kept only as the label's text, which save reads back and sends.
        if (bean.getAction().equals("EVENT_XGZL_LOCATIONCAR")) {
            tv_locationcard.setText(bean.getMsg());
        }
    }

    /**
     * 提交资料
     *
     * @param sex            1 男  2 女
     * @param idFrontUrl     身份证正面
     * @param idBackUrl      身份证反面
     * @param carPicUrl      车头照
     */
    private void submit(String idUserHeadPIC, String name, String sex, String loginmobile, String cartype, String isLocationCard, String drivingType,
                        String carNumber, String carColor, String idFrontUrl, String idBackUrl,
                        String drivingIdFrontUrl, String drivingIdBackUrl, String carPicUrl) {
        // sj_id from initView is sent first, followed by the parameters in the order submit
        // received them.
        mEngine.editSiji(sj_id, idUserHeadPIC, name, sex, loginmobile, cartype, isLocationCard, drivingType, carNumber, carColor,
                idFrontUrl, idBackUrl, drivingIdFrontUrl, drivingIdBackUrl, carPicUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    LogsUtil.normal("提交保存司机信息返回结果" + string);
                    JSONObject object = new JSONObject(string);
                    int status = object.getInt("status");
                    // Only status 200 shows a toast and closes the page; any other status leaves
                    // it open with no message, and a null body or unparsable JSON is only printed.
                    if (status == 200) {
                        ToastUtil.show("保存成功");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the shared network-error toast and leaves the page
                // open in view mode.
                showNetErrToast();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in initView, so the bus stops delivering events to
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
