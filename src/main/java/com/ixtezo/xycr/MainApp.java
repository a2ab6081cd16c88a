/*
 * Application object that publishes itself through getContext(). When UserData is not yet
 * initialised at start, it downloads the school list, stores it through SchoolDao and only then
 * marks UserData initialised. A failed download is ignored, so init stays false and the next
 * process start tries again. It also holds the chat connection's bound flag, per-order unread
 * counts and a few plain values that are set and read from outside.
 */
package com.ixtezo.xycr;

import android.app.Application;
import android.util.SparseIntArray;

import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.dao.SchoolDao;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.SockClient;
import com.ixtezo.xycr.net.support.SchoolHttpIn;
import com.ixtezo.xycr.net.support.SchoolHttpOut;

import org.json.JSONObject;

public class MainApp extends Application {

    private static MainApp instance;

    // 每个订单的未读消息数
    public SparseIntArray notice = new SparseIntArray();

    /**
     * Guards SockClient so bindMainService creates it once per login and unbindMainService
     * destroys it only when it exists; repeated calls in either direction do nothing.
     */
    private boolean bound = false;
    private int money;
    private String name;
    private int orderId;
    private int resultCode;

    public static MainApp getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext() returns null until this assignment has run.
        instance = this;

        // 首次启动：获取学校列表
        if (!UserData.getInstance().init) {
            SchoolHttpIn in = new SchoolHttpIn();
            in.setActionListener(new HttpIn.ActionListener<SchoolHttpOut>() {
                @Override
                public void onSuccess(SchoolHttpOut result) {
                    SchoolDao.getInstance().insertData(result.dataList, true);
                    // Runs after insertData, so the init flag is set only once the schools are
                    // saved.
                    UserData.getInstance().init();
                }

                @Override
                public void onFailure(String errInfo, JSONObject response) {
                }
            });
            HttpClient.post(in);
        }
    }

    /**
     * 登录后连接聊天服务
     */
    public void bindMainService() {
        if (!bound) {
            SockClient.getInstance();
            bound = true;
        }
    }

    /**
     * 退出登录时断开聊天服务
     */
    public void unbindMainService() {
        if (bound) {
            SockClient.destroy();
            // Counts are cleared together with the connection, so one account's unread badges
            // never carry into the next login.
            notice.clear();
            bound = false;
        }
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
