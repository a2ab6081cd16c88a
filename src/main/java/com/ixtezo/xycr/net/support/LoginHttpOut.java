/*
 * Fills the UserData.getInstance() object from the login reply's "object", including the school
 * name that GainUserHttpOut and CashHttpOut do not set. It then calls UserData.enable() and
 * syncData.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.util.Des;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpOut extends HttpOut{

    public UserData userData;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject object = jsonObject.optJSONObject("object");
        userData = UserData.getInstance();
        userData.id = object.optInt("id");
        // The phone number goes through Des.decryptDES. The sex, status and wallet-read flags are
        // true only for the value 1, and missing values count as false.
        userData.tel = Des.decryptDES(object.optString("super_tel"));
        userData.name = object.optString("super_name");
        userData.isMale = object.optInt("super_sex", 0) == 1;
        userData.portrait = object.optString("super_pic");
        userData.identifyCard = object.optString("super_id_pic");
        userData.schoolCard = object.optString("super_school_pic");
        userData.isSuper = object.optInt("super_status", 2) == 1;
        userData.wallet = (float) object.optDouble("super_wallet", 0);
        userData.readable = object.optInt("super_wallet_read", 0) == 1;
        userData.schoolId = object.optInt("super_school_id");
        userData.schoolName = object.optString("school_name");
        userData.status = object.optInt("super_verify");
        // enable() runs after all fields are assigned and before syncData.
        UserData.enable();
        userData.syncData();

    }
}
