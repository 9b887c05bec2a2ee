/*
 * Checks and limits phone-number input by area code. isValidPhoneNumber enforces only a minimum
 * digit count for each area code, after spaces are removed. setPhoneMaxLength puts a matching
 * length cap on an EditText, and stripLeadingZero removes the optional leading zero of a
 * ten-character number. A null AreaInfo, or an area code without its own case, falls back to the
 * eleven-digit rule.
 */
package com.ss.union.gamecommon.util;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.ss.union.login.sdk.model.AreaInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberUtil {

    private static Map<String, Integer> maxLengths=new HashMap<>();

    private static Map<String, Integer> minLengths =new HashMap<>();

    /**
     * These counts serve as minimums in isValidPhoneNumber and, with two added, as the input cap
     * in setPhoneMaxLength.
     */
    private static int defaultLength=11;
    private static int taiwanLength=10;
    private static int hongKongLength=8;

    static {
        minLengths.put("+86", 11);
        minLengths.put("+886", 9);
        minLengths.put("+852", 5);
        minLengths.put("+853", 5);

        maxLengths.put("+86", 11);
        maxLengths.put("+886", 9);
        maxLengths.put("+852", Integer.MAX_VALUE);
        maxLengths.put("+853", Integer.MAX_VALUE);
    }

    /**
     * 判断当前输入的手机号码长度是否合法
     * @param username     输入字符串
     * @return             是否合法
     */
    public static boolean isValidPhoneNumber(AreaInfo areaInfo,String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }else{
            // Spaces are removed before counting, so "138 0000 0000" counts as 11 characters.
            String replace = username.replace(" ", "");
            int length = replace.length();
            if(areaInfo==null){
                    if (length<defaultLength) {
                        return false;
                    }
            }else {
                String areaCode = areaInfo.areaCode;
                switch (areaCode) {
                    case "+886":
                        // For +886 a leading zero needs 10 characters in total and no zero needs
                        // 9, so "0912345678" and "912345678" both pass.
                        if(startsWithZero(username)){
                            if(length<taiwanLength) {
                                return false;
                            }
                        }else{
                            if(length<taiwanLength-1) {
                                return false;
                            }
                        }
                        break;
                    case "+852":
                    case "+853":
                        // +852 and +853 need at least 8 characters. No upper bound is checked for
                        // any area.
                        if(length<hongKongLength){
                            return false;
                        }
                        break;
                    case "+86":
                    default:
                        if(length<defaultLength){
                            return false;
                        }
                        break;
                }
            }
            return true;
        }
    }

    /**
     * 判断该country 是否是台湾
     */
    public static boolean isTaiwanCode(AreaInfo areaInfo){
        if(areaInfo!=null&&"+886".equals(areaInfo.areaCode)){
            return true;
        }
        return false;
    }

    /**
     * 去除掉字符串的第一个0,仅满足以下条件去除
     *  1.有效字符串
     *  2.长度是十
     *  3.第一个字符为0
     * @return    处理后的字符串
     */
    public static String stripLeadingZero(String str) {
        if(!TextUtils.isEmpty(str)) {
            // Only a ten-character string starting with '0' loses its first character, so
            // "0912345678" becomes "912345678" and "012345" is returned unchanged.
            if(str.length()==10&&startsWithZero(str)){
                return str.substring(1);
            }
        }
        return str;
    }

    /**
     * 根据不同的手机号码区，设置不同的最大输入长度
     */
    public static void setPhoneMaxLength(EditText et,AreaInfo areaInfo) {
        int length = defaultLength;
        if(areaInfo != null) {
            switch (areaInfo.areaCode) {
                case "+886":
                    length = taiwanLength;
                    break;
                case "+852":
                case "+853":
                    length = hongKongLength;
                    break;
                case "+86":
                default:
                    length = defaultLength;
                    break;
            }
        }
        if(et!=null) {
            // The cap is two more than the digit count, which gives 13 for +86 and the default, 12
            // for +886, and 10 for +852 and +853. setFilters replaces any filters the field
            // already had.
            length+=2;
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }else{
            LogUtil.e("PhoneNumberUtil","setEditTextPhoneNumMaxLength editText is null");
        }
    }

    /**
     * 判断看第一个字符是否为"0"
     */
    private static boolean startsWithZero(String str) {
        // Empty or null input returns false.
        return !TextUtils.isEmpty(str) &&str.length()>0&&String.valueOf(str.charAt(0)).equals("0");
    }
}
