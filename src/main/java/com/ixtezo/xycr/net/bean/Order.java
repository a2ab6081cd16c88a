/*
 * Order record shared by the JSON reply parsers and Android components. Its fields are public and
 * are filled directly by parsers such as GrabOrderHttpOut and MakeOrderHttpOut. It implements
 * Parcelable, so an order can be put into an Intent or Bundle. writeToParcel and the private
 * Parcel constructor together define the parcel layout, and CREATOR links them for the framework.
 */
package com.ixtezo.xycr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable{
    /**
     * 订单id
     */
    public int id;
    /**
     * 订单类型id
     */
    public int typeId;
    /**
     * 订单金额
     */
    public float orderMoney;
    /**
     * 详细信息
     */
    public String detailDesc;
    /**
     * 懒人昵称
     */
    public String lazyName;
    /**
     * 懒人头像url
     */
    public String lazierPic;
    /*
     * 懒人ID
     */
    public int lazyId;
    /**
     * 懒猴id
     */
    public int superId;
    /**
     * 懒猴昵称
     */
    public String superName;
    /**
     * 懒猴头像
     */
    public String superPic;
    /**
     * 订单状态
     */
    public int orderStatus;
    /*
    * 订单类型
    * */
    public int detailType;
    /*
    * 任务类型名称
    * */
    public String typeName;
    /*
    * 下单时间
    * */
    public String orderDate;
    /*
    * 懒人电话
    * */
    public String lazyTel;
    /*
    * 排号商家
    * */
    public String customerNum;
    /*
    * 排号时间
    *   */
    public String rushDate;
    /*
    * 交易时间
    * */
    public String tradeTime;
    /*
	* 下单模式
	* */
    public int orderMode;


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format. The private constructor must read the same types in the
        // same sequence, so a new field must go at the same position in both, or every later value
        // is read wrongly.
        dest.writeInt(id);
        dest.writeInt(lazyId);
        dest.writeInt(superId);
        dest.writeInt(typeId);
        dest.writeInt(orderStatus);
        dest.writeFloat(orderMoney);
        dest.writeString(lazierPic);
        dest.writeString(lazyName);
        dest.writeString(superPic);
        dest.writeString(superName);
        dest.writeString(detailDesc);
        dest.writeInt(detailType);
        dest.writeString(typeName);
        dest.writeString(orderDate);
        dest.writeString(lazyTel);
        dest.writeString(customerNum);
        dest.writeString(rushDate);
        dest.writeString(tradeTime);
        dest.writeInt(orderMode);
    }

    /**
     * Used by the framework to rebuild orders from a Parcel, either singly or as arrays.
     */
    public static final Parcelable.Creator<Order> CREATOR
            =new Parcelable.Creator<Order>(){
        public Order createFromParcel(Parcel source){
            return new Order(source);
        }

        public Order[] newArray(int size){
            return new Order[size];
        }
    };

    /**
     * Mirrors writeToParcel. For example, lazyId is the second int written, so it must be the
     * second int read.
     */
    private Order(Parcel source){
        id=source.readInt();
        lazyId=source.readInt();
        superId=source.readInt();
        typeId=source.readInt();
        orderStatus=source.readInt();
        orderMoney=source.readFloat();
        lazierPic=source.readString();
        lazyName=source.readString();
        superPic=source.readString();
        superName=source.readString();
        detailDesc=source.readString();
        detailType=source.readInt();
        typeName=source.readString();
        orderDate=source.readString();
        lazyTel=source.readString();
        customerNum=source.readString();
        rushDate=source.readString();
        tradeTime=source.readString();
        orderMode=source.readInt();
    }

    /**
     * Leaves every field at its default (0, 0f or null) for the parsers to fill.
     */
    public Order(){}

    @Override
    public String toString() {
        // Debug text that covers only the ids, type, money, description and the lazy-side name and
        // picture; status, dates and the super-side fields are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(id).append("\n");
        sb.append("typeId:").append(typeId).append("\n");
        sb.append("orderMoney:").append(orderMoney).append("\n");
        sb.append("detailDesc:").append(detailDesc).append("\n");
        sb.append("lazyName:").append(lazyName).append("\n");
        sb.append("lazierPic").append(lazierPic).append("\n");
        sb.append("lazyId:").append(lazyId).append("\n");
        sb.append("superId:").append(superId).append("\n");
        return sb.toString();
    }
}
