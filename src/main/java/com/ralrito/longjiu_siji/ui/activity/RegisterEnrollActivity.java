/*
 * Runs the driver sign-up screen: it collects personal details, a password, an SMS code, the
 * service types offered and up to nine document photos, then sends them all in one enroll request.
 * initView binds the views and hides the vehicle sections. setListener wires the clicks and
 * toggles, and needs the views that initView looked up. processLogic asks for location permission
 * and fills two spinners from the server. Each photo tap opens an image picker under its own
 * request code. onActivityResult turns that code into a slot index for postImg, which uploads the
 * image at once and stores the returned URL in a field. submit validates those fields and the
 * inputs before sending them.
 */
package com.ralrito.longjiu_siji.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralrito.longjiu_siji.R;
import com.ralrito.longjiu_siji.common.LocationUtils;
import com.ralrito.longjiu_siji.model.CarTypeModel;
import com.ralrito.longjiu_siji.model.DrivingTypeModel;
import com.ralrito.longjiu_siji.utils.CProgressDialogUtils;
import com.ralrito.longjiu_siji.utils.CommonUtil;
import com.ralrito.longjiu_siji.utils.GsonUtil;
import com.ralrito.longjiu_siji.utils.LogsUtil;
import com.ralrito.longjiu_siji.utils.MD5;
import com.ralrito.longjiu_siji.utils.PermissionUtils;
import com.ralrito.longjiu_siji.utils.SPUtils;
import com.ralrito.longjiu_siji.utils.ToastUtil;
import com.ralrito.longjiu_siji.utils.Util;
import com.google.gson.Gson;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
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
 * Also serves as the click listener for every tappable container, text and button wired in
 * setListener, so a new tappable view needs both a setOnClickListener call and a case in onClick.
 */
public class RegisterEnrollActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes given to the image picker and matched again in onActivityResult; each code
     * selects the slot index passed to postImg, which decides the URL field and the preview that
     * receive the upload.
     */
    private final static int REQUESTCODE_TYPE_ID_HAND_HOLD = 1000;
    private final static int REQUESTCODE_TYPE_ID_CARD_TOP = 1001;
    private final static int REQUESTCODE_TYPE_ID_CARD_BACK = 1002;
    private final static int REQUESTCODE_TYPE_DRIVING_CARD_TOP = 1003;
    private final static int REQUESTCODE_TYPE_DRIVING_CARD_BACK = 1004;
    private final static int REQUESTCODE_TYPE_DRIVING_HAND_HOLD = 3;
    private final static int REQUESTCODE_TYPE_INSURANCE_ID_CARD_TOP = 1005;
    private final static int REQUESTCODE_TYPE_INSURANCE_ID_CARD_BACK = 1006;
    private final static int REQUESTCODE_TYPE_INSURANCE_ID_HAND_HOLD = 3;

    private final static int REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_TOP = 1007;
    private final static int REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_BACK = 1008;
    private final static int REQUESTCODE_TYPE_TAXI_LICENSE_ID_HAND_HOLD = 3;

    ImageView mIVBack;
    EditText mETCode;
    EditText mETTel;
    EditText mETIdCard;
    EditText mETName;
    EditText mEtCarID;
    /**
     * Preview images; postImg loads the picked local file into the matching one only after the
     * server accepts the upload, so a shown preview means its URL field is filled.
     */
    ImageView enroll_iv_avator, mIVIdFront, mIVIdBack, mIVDrivingIdFront, mIVDrivingIdBack,
            mIVInsuranceIdFront, mIVInsuranceIdBack, mIVTaxiLicenseIdFront, mIVTaxiLicenseIdBack, mIVJSZ;
    /**
     * Tappable photo containers; their ids are the case labels in onClick, so each one must keep
     * the id its case expects.
     */
    RelativeLayout enroll_ll_avator, mLLIdFront, mLLIdBack, mLLDrivingIdFront, mLLDrivingIdBack,
            mLLInsuranceIdFront, mLLInsuranceIdBack, mLLJSZ, mLLTaxiLicenseIdFront, mLLTaxiLicenseIdBack;
    /**
     * Placeholder hints shown over each photo slot; postImg hides the matching hint once that
     * slot's upload succeeds.
     */
    TextView enroll_tv_avatorstr, mTVIdFrontstr, mTVIdBackstr, mTVDrivingIdFrontstr, mTVDrivingIdBackstr,
            mTVInsuranceIdFront, mTVTaxiLicenseIdBack,
            mTVInsuranceIdBack, mTVLic, mTVSub, mTVtaxi_licenseIdFront;
    Spinner mSpnCarType;
    Spinner mSpnDrivingType;
    /**
     * Car-type choices, backed by the list field and filled by processLogic from the server
     * response; items are CarTypeModel, whose id becomes cartype when selected.
     */
    ArrayAdapter<CarTypeModel> adapter;
    /**
     * Operating-type choices, backed by listDriving; items are built from the driving-type
     * response and reuse CarTypeModel so the same adapter type works.
     */
    ArrayAdapter<CarTypeModel> adapterDriving;
    CheckBox mCBLocala;
    CheckBox mCBLocalb;
    CheckBox mCBLic;
    CheckBox mCBMan;
    CheckBox mCBWoMan;

    /**
     * Filled by ButterKnife.bind in initView, so it is null until initView has run.
     */
    @BindView(R.id.register_confirm_pwd_show_iv)
    ImageView register_confirm_pwd_show_iv;

    EditText mEtPassword;
    EditText mEtConfirmPassword;

    @BindView(R.id.register_pwd_show_iv)
    ImageView register_pwd_show_iv;

    TextView mTVTitle;
    TextView mTVRegisterSendIdenCode;

    @BindView(R.id.enroll_ll_carColor)
    LinearLayout enroll_ll_carColor;

    @BindView(R.id.enroll_ll_carid)
    LinearLayout enroll_ll_carid;

    @BindView(R.id.enro_ll_yingyunype)
    LinearLayout enro_ll_yingyunype;

    @BindView(R.id.enroll_ll_taxi_licenseidfront)
    LinearLayout enroll_ll_taxi_licenseidfront;

    @BindView(R.id.enroll_ll_insuranceidfront)
    LinearLayout enroll_ll_insuranceidfront;

    EditText mEtCarColor;


    /**
     * Whether the password field currently shows plain text; starts false, so the field begins
     * masked.
     */
    private Boolean isShowPwd = false;

    /**
     * Same flag for the confirm-password field, independent of isShowPwd.
     */
    private Boolean isShowNewPwd = false;

    /**
     * Flips the flag, swaps the eye icon and switches the field between masked and plain display;
     * the typed text is unchanged, only how it is drawn.
     */
    @OnClick(R.id.register_pwd_show_iv)
    public void isShowPwd() {
        if (isShowPwd) {
            isShowPwd = false;
            register_pwd_show_iv.setImageResource(R.drawable.icon_hide_pwd);
            // PasswordTransformationMethod draws each character as a dot.
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            isShowPwd = true;
            register_pwd_show_iv.setImageResource(R.drawable.icon_show_pwd);
            // HideReturnsTransformationMethod shows the characters as typed, which gives the
            // plain-text view.
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * Mirror of isShowPwd for the confirm field, with its own flag so the two fields can be shown
     * independently.
     */
    @OnClick(R.id.register_confirm_pwd_show_iv)
    public void isShowNewPwd() {
        if (isShowNewPwd) {
            isShowNewPwd = false;
            register_confirm_pwd_show_iv.setImageResource(R.drawable.icon_hide_pwd);
            mEtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            isShowNewPwd = true;
            register_confirm_pwd_show_iv.setImageResource(R.drawable.icon_show_pwd);
            mEtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    //userimginfo
    String idUserImg = "";

    /**
     * Binds the layout and views and sets the starting visibility; the other setup methods use
     * these fields, so it has to run before setListener and processLogic.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be inflated before ButterKnife.bind and getViewById, or every lookup
        // returns null.
        setContentView(R.layout.activity_enroll);
        // Fills only the fields annotated with @BindView; every other view field is assigned by
        // getViewById calls below.
        ButterKnife.bind(RegisterEnrollActivity.this);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        // Screen title, meaning driver registration.
        mTVTitle.setText("司机报名");

        mETName = getViewById(R.id.enroll_et_name);
        mETIdCard = getViewById(R.id.enroll_et_idcard);
        mETTel = getViewById(R.id.enroll_et_tel);
        mETCode = getViewById(R.id.enroll_et_code);

        // Both password fields start masked because the two show flags start false.
        mEtPassword = getViewById(R.id.enroll_et_password);
        mEtConfirmPassword = getViewById(R.id.enroll_et_confirm_password);

        mEtCarID = getViewById(R.id.enroll_et_carid);
        mEtCarColor = getViewById(R.id.enroll_et_carColor);
        mCBMan = getViewById(R.id.enroll_cb_man);
        mCBWoMan = getViewById(R.id.enroll_cb_woman);

        //个人头像
        enroll_ll_avator = getViewById(R.id.enroll_ll_avator);
        enroll_tv_avatorstr = getViewById(R.id.enroll_tv_avatorstr);
        enroll_iv_avator = getViewById(R.id.enroll_iv_avator);
        //车型
        mSpnCarType = getViewById(R.id.enroll_spn_cartype);
        //营运类型
        mSpnDrivingType = getViewById(R.id.enroll_spn_yingyunype);

        //正面身份证
        mTVIdFrontstr = getViewById(R.id.enroll_tv_idfrontstr);
        mIVIdFront = getViewById(R.id.enroll_iv_idfront);
        mLLIdFront = getViewById(R.id.enroll_ll_idfront);
        //反面身份证
        mTVIdBackstr = getViewById(R.id.enroll_tv_idbackstr);
        mIVIdBack = getViewById(R.id.enroll_iv_idback);
        mLLIdBack = getViewById(R.id.enroll_ll_idback);

        //正面驾驶证
        mTVDrivingIdFrontstr = getViewById(R.id.enroll_tv_drivingidfrontstr);
        mIVDrivingIdFront = getViewById(R.id.enroll_iv_drivingidfront);
        mLLDrivingIdFront = getViewById(R.id.enroll_ll_drivingidfront);
        //反面驾驶证
        mTVDrivingIdBackstr = getViewById(R.id.enroll_tv_drivingidbackstr);
        mIVDrivingIdBack = getViewById(R.id.enroll_iv_drivingidback);
        mLLDrivingIdBack = getViewById(R.id.enroll_ll_drivingidback);



        //正面保险单
        mTVInsuranceIdFront = getViewById(R.id.enroll_tv_insuranceidfrontstr);
        mIVInsuranceIdFront = getViewById(R.id.enroll_iv_insuranceidfront);
        mLLInsuranceIdFront = getViewById(R.id.enroll_rl_insuranceidfront);
        //反面保险单
        mTVInsuranceIdBack = getViewById(R.id.enroll_tv_insuranceidbackstr);
        mIVInsuranceIdBack = getViewById(R.id.enroll_iv_insuranceidback);
        mLLInsuranceIdBack = getViewById(R.id.enroll_ll_insuranceidback);


        //正面营运证
        mTVtaxi_licenseIdFront = getViewById(R.id.enroll_tv_taxi_licenseidfrontstr);
        mIVTaxiLicenseIdFront = getViewById(R.id.enroll_iv_taxi_licenseidfront);
        mLLTaxiLicenseIdFront = getViewById(R.id.enroll_rl_taxi_licenseidfront);
        //反面营运证
        mTVTaxiLicenseIdBack = getViewById(R.id.enroll_tv_taxi_licenseidbackstr);
        mIVTaxiLicenseIdBack = getViewById(R.id.enroll_iv_taxi_licenseidback);
        mLLTaxiLicenseIdBack = getViewById(R.id.enroll_ll_taxi_licenseidback);


        //驾驶证
        mIVJSZ = getViewById(R.id.enroll_iv_insuranceidfront);
        mLLJSZ = getViewById(R.id.enroll_ll_jsz);
        //本地
        mCBLocala = getViewById(R.id.enroll_cb_locala);
        //非本地
        mCBLocalb = getViewById(R.id.enroll_cb_localb);
        //lic
        mCBLic = getViewById(R.id.enroll_cb_lic);
        mTVLic = getViewById(R.id.enroll_tv_lic);
        mTVSub = getViewById(R.id.enroll_tv_sub);

        mTVRegisterSendIdenCode = getViewById(R.id.register_code_tv);

        // The operating-type, car plate, car colour, insurance and operating-licence sections stay
        // hidden until service type 2 or 3 is checked in setListener.
        enro_ll_yingyunype.setVisibility(View.GONE); //营运类型模块
        enroll_ll_carid.setVisibility(View.GONE); //车辆信息模块
        enroll_ll_carColor.setVisibility(View.GONE); //车辆信息模块颜色

        enroll_ll_insuranceidfront.setVisibility(View.GONE); //保险信息模块
        enroll_ll_taxi_licenseidfront.setVisibility(View.GONE); //营运证模块
    }

    /**
     * Connects input to state: clicks go to onClick, and the check listeners keep paired boxes
     * exclusive and show or hide the vehicle sections. The spinner listeners write cartype and
     * drivingType, which submit reads later.
     */
    @Override
    protected void setListener() {
        // Passing this routes the click to onClick, which tells the views apart by id.
        mIVBack.setOnClickListener(RegisterEnrollActivity.this);
        enroll_ll_avator.setOnClickListener(RegisterEnrollActivity.this);
        mLLIdFront.setOnClickListener(RegisterEnrollActivity.this);
        mLLIdBack.setOnClickListener(RegisterEnrollActivity.this);
        mLLDrivingIdFront.setOnClickListener(RegisterEnrollActivity.this);
        mLLDrivingIdBack.setOnClickListener(RegisterEnrollActivity.this);
        mLLInsuranceIdFront.setOnClickListener(RegisterEnrollActivity.this);
        mLLInsuranceIdBack.setOnClickListener(RegisterEnrollActivity.this);

        mLLTaxiLicenseIdFront.setOnClickListener(RegisterEnrollActivity.this);
        mLLTaxiLicenseIdBack.setOnClickListener(RegisterEnrollActivity.this);
        mLLJSZ.setOnClickListener(RegisterEnrollActivity.this);
        mTVLic.setOnClickListener(RegisterEnrollActivity.this);
        mTVSub.setOnClickListener(RegisterEnrollActivity.this);
        mTVRegisterSendIdenCode.setOnClickListener(RegisterEnrollActivity.this);
        // Man and woman act like a radio pair: checking one unchecks the other. Unchecking does
        // not re-check anything, so both can end up clear, which submit rejects as no sex chosen.
        mCBMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCBWoMan.setChecked(false);
                }
            }
        });
        mCBWoMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCBMan.setChecked(false);
                }
            }
        });
        // Stores the chosen item's id in cartype; until a selection fires, cartype keeps its
        // default "1".
        mSpnCarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cartype = adapter.getItem(position).getId();
                LogsUtil.normal("cartype" + cartype);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Same for the operating type: drivingType keeps "1" until an item is selected.
        mSpnDrivingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                drivingType = adapterDriving.getItem(position).getId();
                LogsUtil.normal("drivingType" + drivingType);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Local and non-local driving licence boxes are exclusive the same way as the sex boxes;
        // leaving both clear makes submit stop with a prompt to set the licence type.
        mCBLocala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCBLocalb.setChecked(false);
                }
            }
        });
        mCBLocalb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCBLocala.setChecked(false);
                }
            }
        });

        // The service-type boxes are looked up here rather than in initView, so submit depends on
        // setListener having run before it reads them.
        mServiceTypeCB1 = findViewById(R.id.enroll_cb_service_type1);
        mServiceTypeCB2 = findViewById(R.id.enroll_cb_service_type2);
        mServiceTypeCB3 = findViewById(R.id.enroll_cb_service_type3);
        mServiceTypeCB4 = findViewById(R.id.enroll_cb_service_type4);

        // Types 1 and 4 only log their state; they change no layout and bring no extra checks in
        // submit.
        mServiceTypeCB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogsUtil.normal("状态" + isChecked);
            }
        });

        // Type 2 shows every vehicle section, including the operating-type spinner. Types 2 and 3
        // each set visibility from their own state only, so whichever was toggled last decides
        // what is shown.
        mServiceTypeCB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogsUtil.normal("状态" + isChecked);
                if (isChecked) {
                    //营运类型模块
                    enro_ll_yingyunype.setVisibility(View.VISIBLE);
                    //车辆信息模块
                    enroll_ll_carid.setVisibility(View.VISIBLE);
                    //车辆信息模块颜色
                    enroll_ll_carColor.setVisibility(View.VISIBLE);

                    enroll_ll_insuranceidfront.setVisibility(View.VISIBLE);
                    enroll_ll_taxi_licenseidfront.setVisibility(View.VISIBLE);


                } else {
                    // 控件消失
                    //营运类型模块
                    enro_ll_yingyunype.setVisibility(View.GONE);
                    //车辆信息模块
                    enroll_ll_carid.setVisibility(View.GONE);
                    //车辆信息模块颜色
                    enroll_ll_carColor.setVisibility(View.GONE);

                    enroll_ll_insuranceidfront.setVisibility(View.GONE);
                    enroll_ll_taxi_licenseidfront.setVisibility(View.GONE);
                }
            }
        });

        // Type 3 shows the car, insurance and licence sections but keeps the operating-type
        // spinner hidden; submit checks the same fields for it except drivingType.
        mServiceTypeCB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogsUtil.normal("状态" + isChecked);
                if (isChecked) {
                    //营运类型模块
                    enro_ll_yingyunype.setVisibility(View.GONE);
                    //车辆信息模块
                    enroll_ll_carid.setVisibility(View.VISIBLE);
                    //车辆信息模块颜色
                    enroll_ll_carColor.setVisibility(View.VISIBLE);
                    enroll_ll_insuranceidfront.setVisibility(View.VISIBLE);
                    enroll_ll_taxi_licenseidfront.setVisibility(View.VISIBLE);

                } else {
                    // 控件消失
                    //营运类型模块
                    enro_ll_yingyunype.setVisibility(View.GONE);
                    //车辆信息模块
                    enroll_ll_carid.setVisibility(View.GONE);
                    //车辆信息模块颜色
                    enroll_ll_carColor.setVisibility(View.GONE);

                    enroll_ll_insuranceidfront.setVisibility(View.GONE);
                    enroll_ll_taxi_licenseidfront.setVisibility(View.GONE);

                }
            }
        });

        // Logs only; type 4 adds "4" to the service list in submit and needs no extra input.
        mServiceTypeCB4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogsUtil.normal("状态" + isChecked);
            }
        });
    }

    /**
     * Starts the location permission request and both option loads. The adapters are attached
     * before the requests, so entries appear when each callback's addAll runs on the main thread.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Fire-and-forget: nothing here waits for the answer, and submit later sends whatever
        // LocationUtils holds.
        initLocationPermission();

        // The adapter wraps the list field, so addAll below appends into that same list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnCarType.setAdapter(adapter);
        // Expects a JSON body with status, msg and result. On 200 every key/value pair in result
        // becomes one spinner entry (key is the id, value the label). On 100 and on any other
        // status a toast is shown.
        mEngine.loadCarType().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply is turned into an IOException so it ends in the same
                        // catch as a read error, which only prints the trace and shows nothing.
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    JSONObject json = new JSONObject(str);
                    int status = json.getInt("status");
                    // The value is ignored, but getString throws JSONException when msg is
                    // missing, so such a reply is dropped without any toast.
                    json.getString("msg");
                    if (status == 200) {
                        List<CarTypeModel> listAll = new ArrayList<>();
                        // Entries come in the map's key order; with plain natural ordering, String
                        // keys sort by text, so "10" comes before "2".
                        TreeMap<String, Object> map = GsonUtil.jsonToTreeMap(json.getString("result"));
                        for (String key : map.keySet()) {
                            // Each value must be a JSON string; any other type makes this cast
                            // throw ClassCastException, which neither catch handles.
                            listAll.add(new CarTypeModel(key, (String) map.get(key)));
                        }
                        adapter.addAll(listAll);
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

            // On network failure nothing is shown, the spinner stays empty and cartype keeps "1".
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

        // Same setup as the car-type spinner, backed by listDriving.
        adapterDriving = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listDriving);
        adapterDriving.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnDrivingType.setAdapter(adapterDriving);
        // Same status handling as loadCarType, but the body is mapped with Gson into
        // DrivingTypeModel instead of walked as a map.
        mEngine.loadDrivingType().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    JSONObject json = new JSONObject(str);
                    int status = json.getInt("status");
                    LogsUtil.normal("loadDrivingType_>str" + str);
                    if (status == 200) {
                        Gson gson = new Gson();
                        // Parses the whole body, so DrivingTypeModel's result must match the
                        // result array in the reply.
                        DrivingTypeModel model = gson.fromJson(str, DrivingTypeModel.class);
                        List<CarTypeModel> listAll = new ArrayList<>();
                        for (int i = 0; i < model.getResult().size(); i++) {
                            // The id is turned into a string with "" + so it fits CarTypeModel;
                            // for example id 2 with type label X becomes the entry ("2", X).
                            listAll.add(new CarTypeModel("" + model.getResult().get(i).getId(), model.getResult().get(i).getType()));
                        }

                        adapterDriving.addAll(listAll);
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


    /**
     * Asks for location access only when PermissionUtils reports it is not yet granted; a refusal
     * does not block sign-up.
     */
    private void initLocationPermission() {
        PermissionUtils permissionUtils = new PermissionUtils(RegisterEnrollActivity.this);
        if (!permissionUtils.isRequestLocationPermissions()) {
            permissionUtils.requestLocationPermissions();
        }
    }

    /**
     * One dispatcher for every view wired in setListener, chosen by view id. Photo taps start the
     * picker, the agreement text opens a web page, the send-code button requests an SMS code, and
     * submit starts validation.
     */
    @Override
    public void onClick(View v) {
        String[] perms;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.enroll_tv_lic:
                // Opens the sign-up agreement page in WebViewActivity with a fixed title;
                // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
                // one.
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.driver-app.example/index.php/Api/Static/rule_android").putExtra("title", "协议规则"));
                break;
            case R.id.enroll_tv_sub:
                submit();
                break;

            // On API 23+, if either camera or storage-read permission is missing, both are
            // requested under code 101 and the tap ends there. The picker only opens on a later
            // tap once both are granted. Every photo case below repeats this check.
            case R.id.enroll_ll_idfront:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                // The last argument is the request code, which onActivityResult maps to slot 1,
                // the front of the ID card.
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_CARD_TOP);
                break;
            case R.id.enroll_ll_idback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_CARD_BACK);
                break;
            case R.id.enroll_ll_drivingidfront:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_DRIVING_CARD_TOP);
                break;
            case R.id.enroll_ll_drivingidback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_DRIVING_CARD_BACK);
                break;
            case R.id.enroll_rl_insuranceidfront:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_INSURANCE_ID_CARD_TOP);
                break;
            case R.id.enroll_ll_insuranceidback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_INSURANCE_ID_CARD_BACK);
                break;
            case R.id.enroll_rl_taxi_licenseidfront:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_TOP);
                break;

            case R.id.enroll_ll_taxi_licenseidback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_BACK);
                break;
            case R.id.enroll_ll_avator:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上需要处理运行时权限
                    perms = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (int i = 0; i < perms.length; i++) {
                        if (checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(perms, 101);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(RegisterEnrollActivity.this, 1, 1, true, true, false, REQUESTCODE_TYPE_ID_HAND_HOLD);
                break;

            // Asks the server to text a verification code to the number typed in the phone field.
            case R.id.register_code_tv:
                String phoneNum = mETTel.getText().toString().trim();


                // A number failing Util.isMobileNO gets a toast and focus, and no request is sent.
                if (!Util.isMobileNO(phoneNum)) {
                    showToast("手机号不正确");
                    mETTel.requestFocus();
                    return;
                }

                // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, always four
                // digits; for example 0 becomes "1000" and 8999 becomes "9999".
                SecureRandom rnd = new SecureRandom();
                final String code = String.valueOf(rnd.nextInt(9000) + 1000);

                // The signature is the MD5 digest of phone number, salt and code joined in that
                // order. For phone "13800000000" and code "4821", the hashed text is
                // "13800000000", then the salt, then "4821".
                mEngine.sendIdenCodeForRegister(code, phoneNum, MD5.getMessageDigest((phoneNum + "YOUR_SIGN_SALT" + code).getBytes())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            String str = response.body().string();
                            JSONObject json = new JSONObject(str);
                            int status = json.getInt("status");
                            LogsUtil.normal("获取注册验证码str" + str);
                            json.getString("msg");
                            if (status == 200) {
                                showToast("验证码已发送");
                                // Starts the 60-second countdown that blocks the button until
                                // onFinish; only a 200 reply starts it.
                                time.start();
                            } else if (status == 201) {
                                // Status meanings: 201 account missing, 202 account and bound
                                // device do not match, 205 phone already registered, 301 sending
                                // too often, anything else a send failure.
                                showToast("帐号不存在");
                            } else if (status == 202) {
                                showToast("帐号与绑定设备不匹配");
                            } else if (status == 205) {
                                showToast("手机已注册");
                            } else if (status == 301) {
                                showToast("发送过频繁");
                            } else
                                showToast("发送失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Only a network failure shows the network toast; an HTTP or parse error
                        // ends in the catches without any message.
                        showNetErrToast();
                    }
                });


                break;
        }
    }

    /**
     * Maps each picker request code to a postImg slot: avatar 0, ID front 1, ID back 2, driving
     * licence front 3 and back 4, insurance front 5 and back 6, operating licence front 7 and back
     * 8. A result is used only when RESULT_OK and the picker returned exactly one path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> imgPathPic;
        //userimg
        switch (requestCode) {
            case REQUESTCODE_TYPE_ID_HAND_HOLD:
                if (resultCode == RESULT_OK) {
                    // Assumes the picker put an ArrayList<String> under "outputList"; the cast is
                    // unchecked, so another type would fail only when an element is read.
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    // A list of any size other than one is ignored without a message.
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        LogsUtil.normal("imgPath" + imgPath);
                        postImg(imgPath, 0);
                    }
                }
                break;
            case REQUESTCODE_TYPE_ID_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 1);
                    }
                }
                break;
            case REQUESTCODE_TYPE_ID_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 2);
                    }
                }
                break;
            case REQUESTCODE_TYPE_DRIVING_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 3);
                    }
                }
                break;
            case REQUESTCODE_TYPE_DRIVING_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 4);
                    }
                }
                break;
            case REQUESTCODE_TYPE_INSURANCE_ID_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 5);
                    }
                }
                break;
            case REQUESTCODE_TYPE_INSURANCE_ID_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 6);
                    }
                }
                break;
            case REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_TOP:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 7);
                    }
                }
                break;

            case REQUESTCODE_TYPE_TAXI_LICENSE_ID_CARD_BACK:
                if (resultCode == RESULT_OK) {
                    imgPathPic = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (imgPathPic.size() == 1) {
                        String imgPath = imgPathPic.get(0);
                        postImg(imgPath, 8);
                    }
                }
                break;
        }
    }

    /*
     * 上传图片
     * */
    private void postImg(String imgPath, final int type) {
        // A null or empty path returns silently, with no toast and no upload.
        if (imgPath == null || imgPath.equals(""))
            return;
        final File file = new File(imgPath);
        // Opens and closes the file only to prove it exists and is readable before uploading; the
        // available() result is not used. A missing file and a read error get different toasts.
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("图片不存在");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片读取失败");
            return;
        }

        // Every image is sent with media type image/png, whatever its real format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        // The server receives the file under the form field "img" with the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("img", file.getName(), requestBody);

        // The progress dialog stays up until the response arrives; onResponse closes it before
        // anything else.
        CProgressDialogUtils.showProgressDialog(this);
        mEngine.upImg(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closed first so that the early returns and exceptions below cannot leave the
                // dialog on screen.
                CProgressDialogUtils.cancelProgressDialog(RegisterEnrollActivity.this);
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    LogsUtil.normal("str" + str);
                    JSONObject json = new JSONObject(str);
                    int status = json.getInt("status");
                    json.getString("msg");
                    if (status == 200) {
                        // The uploaded image's URL is taken from the first element of the result
                        // array; an empty array throws JSONException and the slot stays unfilled.
                        JSONArray body = json.getJSONArray("result");
                        String url = body.getString(0);
                        // The slot index picks the field that receives the URL, the preview that
                        // gets the local file and the hint to hide; an index above 8 stores
                        // nothing.
                        if (type == 0) {
                            idUserImg = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(enroll_iv_avator);
                            enroll_tv_avatorstr.setVisibility(View.GONE);
                        } else if (type == 1) {
                            idFrontUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVIdFront);
                            mTVIdFrontstr.setVisibility(View.GONE);
                        } else if (type == 2) {
                            idBackUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVIdBack);
                            mTVIdBackstr.setVisibility(View.GONE);
                        } else if (type == 3) {
                            drivingIdFrontUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVDrivingIdFront);
                            mTVDrivingIdFrontstr.setVisibility(View.GONE);
                        } else if (type == 4) {
                            drivingIdBackUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVDrivingIdBack);
                            mTVDrivingIdBackstr.setVisibility(View.GONE);
                        } else if (type == 5) {
                            insuranceFrontIdUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVInsuranceIdFront);
                            mTVInsuranceIdFront.setVisibility(View.GONE);
                        } else if (type == 6) {
                            insuranceBackIdUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVInsuranceIdBack);
                            mTVInsuranceIdBack.setVisibility(View.GONE);
                        } else if (type == 7) {
                            taxiLicenseFrontIdUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVTaxiLicenseIdFront);
                            mTVtaxi_licenseIdFront.setVisibility(View.GONE);
                        } else if (type == 8) {
                            taxiLicenseBackIdUrl = url;
                            Glide.with(mApp).load(Uri.fromFile(file)).into(mIVTaxiLicenseIdBack);
                            mTVTaxiLicenseIdBack.setVisibility(View.GONE);
                        }
                    } else if (status == 100) {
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
                // On network failure no toast appears and the slot's URL field keeps its previous
                // value.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * cartype and drivingType default to "1" until a spinner selection replaces them, so submit
     * always has a value for them even if loading failed.
     */
    String cartype = "1";
    String drivingType = "1";
    /**
     * Upload URLs, each written by postImg for its slot. An empty string means not uploaded, which
     * is how submit knows to ask for the photo.
     */
    String idFrontUrl = "";
    String idBackUrl = "";
    String drivingIdFrontUrl = "";
    String drivingIdBackUrl = "";
    String insuranceFrontIdUrl = "";
    String insuranceBackIdUrl = "";

    String taxiLicenseFrontIdUrl = "";
    String taxiLicenseBackIdUrl = "";

    /**
     * Validates in a fixed order and stops at the first failure with a toast: agreement, avatar,
     * name, ID number, sex, phone, code, both passwords, car type, then the four ID and
     * driving-licence photos. Next come the checks for service types 2 and 3 and the local-licence
     * choice. Only when all pass is the enroll request sent.
     */
    private void submit() {
        // The agreement box must be ticked before any other field is even read.
        if (!mCBLic.isChecked()) {
            showToast("报名需同意“DriveCo”的相关协议");
            return;
        }
        String name = mETName.getText().toString().trim();
        String idcard = mETIdCard.getText().toString().trim();
        String tel = mETTel.getText().toString().trim();
        String code = mETCode.getText().toString().trim();

        String password = mEtPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();

        String carID = mEtCarID.getText().toString().trim();
        String carColor = mEtCarColor.getText().toString().trim();

        // Empty strings mean nothing chosen; the checks below reject them.
        String sex = "";

        String locationType = "";
        // The sex boxes are exclusive, so at most one assignment runs; "1" is man and "2" is
        // woman.
        if (mCBMan.isChecked()) {
            sex = "1";
        }
        if (mCBWoMan.isChecked()) {
            sex = "2";
        }
        // "1" marks a local driving licence and "0" a non-local one.
        if (mCBLocala.isChecked()) {
            locationType = "1";
        }
        if (mCBLocalb.isChecked()) {
            locationType = "0";
        }
        String fid = (String) SPUtils.get(mApp, "fid", "-1");
        String secsignature = MD5.getMessageDigest((tel + "YOUR_SIGN_SALT" + fid).getBytes());

        //上传为空判断
        if (idUserImg != null && idUserImg.equals("")) {
            showToast("请上传司机头像");
            return;
        }

        // Input is trimmed first, so a name of only spaces counts as empty.
        if (name != null && name.equals("")) {
            showToast("姓名不能为空");
            return;
        }

        // Length is taken after trimming, so spaces around the number do not count.
        int length = idcard.length();

        if (TextUtils.isEmpty(idcard)) {
            showToast("身份证号码不正确");
            return;
        }

        // Only the length is checked, not the characters: 17 or 19 characters are rejected, while
        // any 18 characters pass.
        if (length != 18) {
            showToast("身份证号码不正确");
            return;
        }

        // Empty only when neither sex box is checked.
        if (sex.equals("")) {
            showToast("请选择性别");
            return;
        }

        // The phone is checked again here because it may have changed since the code was
        // requested.
        if (!Util.isMobileNO(tel)) {
            showToast("请填写正确的手机号");
            return;
        }

        if (code != null && code.equals("")) {
            showToast("验证码不能为空");
            return;
        }

        if (password != null && password.equals("")) {
            showToast("密码不能为空");
            return;
        }

        if (confirmPassword != null && confirmPassword.equals("")) {
            com.ralrito.longjiu_siji.utils.ToastUtil.show("请确认新密码");
            return;
        }

        // Both values were trimmed, so a trailing space typed in only one field still counts as a
        // match.
        if (!confirmPassword.equals(password)) {
            com.ralrito.longjiu_siji.utils.ToastUtil.show("新密码前后输入不一致");
            return;
        }

        // Only an empty string fails, and cartype starts as "1", so this passes unless a selected
        // item had an empty id.
        if (cartype != null && cartype.equals("")) {
            showToast("请选择准驾车型");
            return;
        }

        // The photo fields stay empty until postImg succeeds for that slot, so an upload still in
        // progress also fails here.
        if (idFrontUrl != null && idFrontUrl.equals("")) {
            showToast("请上传正面身份证");
            return;
        }

        if (idBackUrl != null && idBackUrl.equals("")) {
            showToast("请上传反面身份证");
            return;
        }

        if (drivingIdFrontUrl != null && drivingIdFrontUrl.equals("")) {
            showToast("请上传正面驾驶证");
            return;
        }

        if (drivingIdBackUrl != null && drivingIdBackUrl.equals("")) {
            showToast("请上传反面驾驶证");
            return;
        }

        // Ids are added in box order, so the list is always ascending; with boxes 1 and 3 checked
        // it becomes ["1", "3"]. Checking none leaves it empty, and submit goes on anyway.
        List<String> listServiceType = new ArrayList<>();
        if (mServiceTypeCB1.isChecked()) {
            listServiceType.add("1");
        }
        // Type 2 needs an operating type, car plate, colour and all four insurance and licence
        // photos. The checks run even if the sections were hidden again by toggling type 3.
        if (mServiceTypeCB2.isChecked()) {
            listServiceType.add("2");
            // drivingType starts as "1", so this fails only if a selected item had an empty id.
            if (drivingType == null || drivingType.equals("")) {
                showToast("营运车型不能为空");
                return;
            }

            if (carID == null || carID.equals("")) {
                showToast("车牌号不能为空");
                return;
            }
            if (carColor == null || carColor.equals("")) {
                showToast("车身颜色不能为空");
                return;
            }

            if (insuranceFrontIdUrl == null || insuranceFrontIdUrl.equals("")) {
                showToast("请上传正面保单");
                return;
            }

            if (insuranceBackIdUrl == null || insuranceBackIdUrl.equals("")) {
                showToast("请上传反面保单");
                return;
            }

            if (taxiLicenseFrontIdUrl == null || taxiLicenseFrontIdUrl.equals("")) {
                showToast("请上传正面营运证");
                return;
            }

            if (taxiLicenseBackIdUrl == null || taxiLicenseBackIdUrl.equals("")) {
                showToast("请上传反面营运证");
                return;
            }
        }

        // Type 3 needs the same car and document fields as type 2 except the operating type. With
        // both checked, the same checks simply run twice.
        if (mServiceTypeCB3.isChecked()) {
            listServiceType.add("3");

            if (carID == null || carID.equals("")) {
                showToast("车牌号不能为空");
                return;
            }
            if (carColor == null || carColor.equals("")) {
                showToast("车身颜色不能为空");
                return;
            }

            if (insuranceFrontIdUrl == null || insuranceFrontIdUrl.equals("")) {
                showToast("请上传正面保单");
                return;
            }

            if (insuranceBackIdUrl == null || insuranceBackIdUrl.equals("")) {
                showToast("请上传反面保单");
                return;
            }

            if (taxiLicenseFrontIdUrl == null || taxiLicenseFrontIdUrl.equals("")) {
                showToast("请上传正面营运证");
                return;
            }

            if (taxiLicenseBackIdUrl == null || taxiLicenseBackIdUrl.equals("")) {
                showToast("请上传反面营运证");
                return;
            }

        }

        // Type 4 adds its id and needs no extra input.
        if (mServiceTypeCB4.isChecked()) {
            listServiceType.add("4");
        }

        // The chosen ids are joined by CommonUtil into the single string sent as the service list.
        String listStringIds = CommonUtil.getListStringIds(listServiceType);

        LogsUtil.normal("listServiceType" + listStringIds);

        // Checked after the service types, so a missing vehicle field is reported before a missing
        // licence choice.
        if (locationType.equals("")) {
            showToast("请设置是否为本地驾证");
            return;
        }

        // Every field is sent whatever service types were chosen, so fields from hidden sections
        // go out empty or with values left from earlier input. The coordinates are whatever
        // LocationUtils holds at this moment, turned into strings.
        mEngine.enroll(idUserImg, name, idcard, sex, tel, code, password, confirmPassword, cartype, drivingType, carID, carColor, idFrontUrl,
                idBackUrl, drivingIdFrontUrl, drivingIdBackUrl, insuranceFrontIdUrl, insuranceBackIdUrl, taxiLicenseFrontIdUrl, taxiLicenseBackIdUrl, locationType, listStringIds, LocationUtils.longitude + "", LocationUtils.latitude + "").enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String str = response.body().string();
                    LogsUtil.normal("str" + str);
                    JSONObject json = new JSONObject(str);
                    int status = json.getInt("status");
                    json.getString("msg");
                    // Success closes the screen. The other statuses map to: 106 franchisee not
                    // found, 201 phone already signed up, 202 SMS code expired, 203 code not sent,
                    // 204 no send record, 100 request failed, 300 add failed.
                    if (status == 200) {
                        showToast("资料已提交");
                        finish();
                    } else if (status == 106) {
                        showToast("加盟商不存在");
                    } else if (status == 201) {
                        showToast("手机号已参与过报名");
                    } else if (status == 202) {
                        showToast("短信码已失效");
                    } else if (status == 203) {
                        showToast("短信码并未发送成功");
                    } else if (status == 204) {
                        showToast("短信发送记录不存在");
                    } else if (status == 100) {
                        showToast("请求失败");
                    } else if (status == 300) {
                        showToast("添加失败");
                    } else
                        showToast("请求异常");
                } catch (IOException e) {
                    // Unlike the other callbacks, an HTTP or parse error here also shows the
                    // generic error toast, so the user learns the submit failed.
                    e.printStackTrace();
                    showToast("请求异常");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求异常");
                }
            }

            // Network failure keeps the screen open with all inputs, so the user can submit again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNetErrToast();
            }
        });
    }

    /**
     * Created when the activity is constructed, so it exists before processLogic wraps it in the
     * car-type adapter; adapter.addAll appends into it.
     */
    List<CarTypeModel> list = new ArrayList<>();

    /**
     * Backing list for the operating-type adapter, filled the same way.
     */
    List<CarTypeModel> listDriving = new ArrayList<>();
    /**
     * Assigned in setListener, not initView; until then they are null, and submit reads all four.
     */
    private CheckBox mServiceTypeCB1;
    private CheckBox mServiceTypeCB2;
    private CheckBox mServiceTypeCB3;
    private CheckBox mServiceTypeCB4;

    /**
     * Countdown for the send-code button: each tick keeps the button disabled and shows the
     * seconds left, and finishing re-enables it with a resend label.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds; this activity passes 60000 and 1000.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled again on every tick, so the button cannot be tapped while the countdown
            // runs.
            mTVRegisterSendIdenCode.setClickable(false);
            // Integer division drops the fraction: 59500 ms left shows "59s", and 999 ms shows
            // "0s".
            mTVRegisterSendIdenCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The label, meaning get again, replaces the countdown text and the button takes taps
            // once more.
            mTVRegisterSendIdenCode.setText("重新获取");
            mTVRegisterSendIdenCode.setClickable(true);
        }
    }

    /**
     * One timer for the whole activity; a later successful send calls start on this same instance.
     */
    TimeCount time = new TimeCount(60 * 1000, 1000);

    /**
     * Tied to the activity's lifetime so the countdown ends with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update the button after the activity is destroyed.
        time.cancel();
    }
}
