/*
 * Holds a fixed JSON text in a public static field, with three sections: cm_config, ct_config and
 * cu_config.
 */
package com.ss.union.sdk.article.base;

import com.ss.union.gamecommon.util.EnvUtil;

public class CarrierConfig extends EnvUtil {

    /**
     * All three sections are enabled with a 3-second timeout and need_read_phone_permission 0;
     * only cm_config sets need_data_mobile to 0, while the other two set it to 1.
     */
    public static String carrierConfig = "{\n" +
            "    \"cm_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":0,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"ct_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"cu_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    }\n" +
            "}";
}
