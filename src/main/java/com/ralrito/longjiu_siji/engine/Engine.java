/*
 * Declares the driver server's calls for Retrofit, which App turns into a working Engine whose
 * relative paths resolve against a base address ending in "Api/". Each method only builds a
 * Call<ResponseBody>. The caller enqueues it and parses the raw body itself, and App's callback
 * executor runs the result on the main thread. Form calls send each @Field under the exact server
 * name written beside it. The upload sends a multipart body instead, and the text it returns is
 * later passed back as a photo field of enroll or edit.
 */
package com.ralrito.longjiu_siji.engine;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The driver server's calls, as the stand-in stubs/server/DriverServer.java serves them. */
public interface Engine {

    /**
     * Takes no parameters. The body is left raw; in the tests its "result" is an object that maps
     * each id to its label, such as "1" to "A1".
     */
    @GET("Driver/carType")
    Call<ResponseBody> loadCarType();

    /**
     * In the tests the "result" here is an array of {"id", "type"} objects, the shape that
     * DrivingTypeModel reads.
     */
    @GET("Driver/drivingType")
    Call<ResponseBody> loadDrivingType();

    /**
     * The code travels with the request, so the client makes it. The tests expect four digits,
     * with sign as an MD5 hex over the mobile, a fixed text and that code.
     */
    @FormUrlEncoded
    @POST("Driver/sendCode")
    Call<ResponseBody> sendIdenCodeForRegister(@Field("code") String code, @Field("mobile") String mobile,
                                               @Field("sign") String sign);

    @Multipart
    @POST("Upload/img")
    Call<ResponseBody> upImg(@Part MultipartBody.Part img);

    @FormUrlEncoded
    @POST("Driver/enroll")
    Call<ResponseBody> enroll(@Field("head_pic") String headPic, @Field("name") String name,
                              @Field("idcard") String idcard, @Field("sex") String sex,
                              @Field("mobile") String mobile, @Field("code") String code,
                              @Field("password") String password, @Field("repassword") String repassword,
                              @Field("dj_cartype") String cartype, @Field("chexing_yingyun") String drivingType,
                              @Field("chepai") String chepai, @Field("color") String color,
                              @Field("sfz_imga") String sfzImga, @Field("sfz_imgb") String sfzImgb,
                              @Field("dj_jsimga") String jsImga, @Field("dj_jsimgb") String jsImgb,
                              @Field("baodan_imga") String baodanImga, @Field("baodan_imgb") String baodanImgb,
                              @Field("yingyun_imga") String yingyunImga, @Field("yingyun_imgb") String yingyunImgb,
                              @Field("dj_isbendi") String isBendi, @Field("service_type") String serviceType,
                              @Field("lng") String lng, @Field("lat") String lat);

    /**
     * Posts only the driver's id as sj_id.
     */
    @FormUrlEncoded
    @POST("Driver/info")
    Call<ResponseBody> getDriverInfo(@Field("sj_id") String sjId);

    /**
     * Unlike enroll, this call sends sj_id and chetie and has no password, code, insurance or
     * operating-licence fields.
     */
    @FormUrlEncoded
    @POST("Driver/edit")
    Call<ResponseBody> editSiji(@Field("sj_id") String sjId, @Field("head_pic") String headPic,
                                @Field("name") String name, @Field("sex") String sex,
                                @Field("mobile") String mobile, @Field("dj_cartype") String cartype,
                                @Field("dj_isbendi") String isBendi, @Field("chexing_yingyun") String drivingType,
                                @Field("chepai") String chepai, @Field("color") String color,
                                @Field("sfz_imga") String sfzImga, @Field("sfz_imgb") String sfzImgb,
                                @Field("dj_jsimga") String jsImga, @Field("dj_jsimgb") String jsImgb,
                                @Field("chetie") String chetie);
}
