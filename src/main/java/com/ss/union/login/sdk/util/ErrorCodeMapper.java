/*
 * Translates raw error codes through a static table. The raw code comes back when mapping is off,
 * the table is null or empty, or the code has no entry.
 */
package com.ss.union.login.sdk.util;

import java.util.HashMap;

public class ErrorCodeMapper {
    public static boolean enabled = false;
    public static HashMap<Integer,Integer> codeMap = null;

    public static int mapCode(int rawErrorCode,boolean useCodeMapping){
        if (useCodeMapping && codeMap!=null&&!codeMap.isEmpty()){
            Integer mapCode = codeMap.get(rawErrorCode);
            return mapCode != null ? mapCode : rawErrorCode;
        }else {
            return rawErrorCode;
        }
    }
}
