/*
 * Keeps one in-memory record of the signed-in driver for the whole process. Gson fills a fresh
 * UserModel from the server's JSON, and updateUser copies that into the shared instance. Screens
 * then read it through the getters. The fields keep the server's key names, underscores included,
 * so Gson can match them by reflection without annotations.
 */
package com.ralrito.longjiu_siji.model;

/** The signed-in driver, as the server's driver record names its fields. */
public class UserModel {
    /**
     * Created eagerly. Every caller of getInstance gets this same object, and nothing replaces it,
     * so updates change it in place.
     */
    private static final UserModel INSTANCE = new UserModel();

    /**
     * A field that is absent from the parsed JSON stays null.
     */
    private String sj_id;
    private String head_pic;
    private String name;
    private String sex;
    private String mobile;
    private String dj_cartype;
    private String chexing_yingyun;
    private String chepai;
    private String color;
    private String sfz_imga;
    private String sfz_imgb;
    private String dj_jsimga;
    private String dj_jsimgb;
    private String chetie;
    private String dj_isbendi;

    public static UserModel getInstance() {
        return INSTANCE;
    }

    /**
     * Every field is overwritten, nulls included. A record holding only sj_id, as StartApp builds,
     * therefore clears all the other fields.
     */
    public void updateUser(UserModel user) {
        sj_id = user.sj_id;
        head_pic = user.head_pic;
        name = user.name;
        sex = user.sex;
        mobile = user.mobile;
        dj_cartype = user.dj_cartype;
        chexing_yingyun = user.chexing_yingyun;
        chepai = user.chepai;
        color = user.color;
        sfz_imga = user.sfz_imga;
        sfz_imgb = user.sfz_imgb;
        dj_jsimga = user.dj_jsimga;
        dj_jsimgb = user.dj_jsimgb;
        chetie = user.chetie;
        dj_isbendi = user.dj_isbendi;
    }

    public String getSj_id() {
        return sj_id;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDj_cartype() {
        return dj_cartype;
    }

    public String getChexing_yingyun() {
        return chexing_yingyun;
    }

    public String getChepai() {
        return chepai;
    }

    public String getColor() {
        return color;
    }

    public String getSfz_imga() {
        return sfz_imga;
    }

    public String getSfz_imgb() {
        return sfz_imgb;
    }

    public String getDj_jsimga() {
        return dj_jsimga;
    }

    public String getDj_jsimgb() {
        return dj_jsimgb;
    }

    public String getChetie() {
        return chetie;
    }

    public String getDj_isbendi() {
        return dj_isbendi;
    }
}
