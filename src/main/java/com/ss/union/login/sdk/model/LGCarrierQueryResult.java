/*
 * Describes the phone number and carrier terms shown on the one-key screen. parse stores the phone
 * and picks the carrier by looking for a substring in the operator text. The title and terms label
 * come from string resources via ResourceUtil, and each branch pairs them with a fixed terms URL
 * and a short carrier code. The class is Serializable and marked @Keep so its name and members
 * survive code shrinking.
 */
package com.ss.union.login.sdk.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.ResourceUtil;

import java.io.Serializable;

@Keep
public class LGCarrierQueryResult implements Serializable {

    private String mCarrierTitle;
    private String mPhone;
    private String mCarrierProtocol;
    private String mCarrierProtocolUrl;
    private String mCarrier;


    /**
     * The operator is checked with contains in the order mobile, unicom, telecom, and the first
     * match wins. For example, "china_unicom" matches only the second branch and sets carrier to
     * "unicom". A null or empty operator, or text matching none of the branches, leaves the title,
     * terms, URL and carrier null while the phone is still set.
     */
    public static LGCarrierQueryResult parse(String phone, String operator) {
        LGCarrierQueryResult result = new LGCarrierQueryResult();
        result.setPhone(phone);
        if(!TextUtils.isEmpty(operator)) {
            // ResourceUtil.getInstance() is called during parsing, so it must be usable when this
            // runs.
            if(operator.contains("mobile")) {
                result.mCarrierTitle = ResourceUtil.getInstance().getString("lg_login_mobile_carrier");
                result.mCarrierProtocol = ResourceUtil.getInstance().getString("lg_login_mobile_carrier_terms_of_service");
                result.mCarrierProtocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
                // mCarrier holds the matched keyword itself, so callers can compare it against the
                // same three strings.
                result.mCarrier = "mobile";
            } else if (operator.contains("unicom")) {
                result.mCarrierTitle = ResourceUtil.getInstance().getString("lg_login_unicom_carrier");
                result.mCarrierProtocol = ResourceUtil.getInstance().getString("lg_login_unicom_carrier_terms_of_service");
                result.mCarrierProtocolUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
                result.mCarrier = "unicom";
            } else if (operator.contains("telecom")) {
                result.mCarrierTitle = ResourceUtil.getInstance().getString("lg_login_telecom_carrier");
                result.mCarrierProtocol = ResourceUtil.getInstance().getString("lg_login_telecom_carrier_terms_of_service");
                result.mCarrierProtocolUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                result.mCarrier = "telecom";
            }
        }
        return result;
    }

    public String getCarrierTitle() {
        return mCarrierTitle;
    }

    public void setCarrierTitle(String carrierTitle) {
        mCarrierTitle = carrierTitle;
    }

    /**
     * This value is matched against the logged-in user's mobile when deciding whether to redirect
     * a switch to the normal form.
     */
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }


    public String getCarrierProtocol() {
        return mCarrierProtocol;
    }

    public void setCarrierProtocol(String carrierProtocol) {
        mCarrierProtocol = carrierProtocol;
    }

    public String getCarrierProtocolUrl() {
        return mCarrierProtocolUrl;
    }

    public void setCarrierProtocolUrl(String carrierProtocolUrl) {
        mCarrierProtocolUrl = carrierProtocolUrl;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }
}
