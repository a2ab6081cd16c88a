/*
 * Writes a register response into the UserData returned by getInstance(), not into a fresh object,
 * then stores it with syncData. The type passed to the constructor becomes the user's status.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.util.Des;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHttpOut extends HttpOut {

    public UserData userData;

    private int type;

    public RegisterHttpOut(int type) {
        this.type = type;
    }

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        JSONObject obj = jsonObj.optJSONObject("object");
        userData = UserData.getInstance();
        userData.id = obj.optInt("id");
        // The phone field is passed through Des.decryptDES before being stored.
        userData.tel = Des.decryptDES(obj.optString("super_tel"));
        userData.name = obj.optString("super_name");
        userData.isMale = obj.optInt("super_sex", 0) == 1;
        userData.portrait = obj.optString("super_pic");
        userData.identifyCard = obj.optString("super_id_pic");
        userData.schoolCard = obj.optString("super_school_pic");
        // These flags are true only for the value 1. A missing super_status defaults to 2 and a
        // missing super_sex to 0, so both read as false.
        userData.isSuper = obj.optInt("super_status", 2) == 1;
        userData.wallet = (float) obj.optDouble("super_wallet", 0);
        userData.readable = obj.optInt("super_wallet_read", 0) == 1;
        userData.schoolId = obj.optInt("super_school_id");
        userData.schoolName = obj.optString("school_name");
        userData.status = type;
        UserData.enable();
        userData.syncData();
    }
}
