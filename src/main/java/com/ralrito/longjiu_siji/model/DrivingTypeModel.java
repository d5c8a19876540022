package com.ralrito.longjiu_siji.model;

import java.util.List;

/** The operating-type reply: {"status":200,"msg":"…","result":[{"id":1,"type":"…"}]}. */
public class DrivingTypeModel {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        /** Kept as text: the screens send it and compare it with the stored id. */
        private String id;
        private String type;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
