package com.ralrito.longjiu_siji.utils;

import java.util.List;

public class CommonUtil {
    /** The ids joined with commas, e.g. "1,2". */
    public static String getListStringIds(List<String> ids) {
        return String.join(",", ids);
    }
}
