/*
 * Plain holder for one order-related message: its order, super and lazy user ids, a type, a time
 * and text content.
 */
package com.ixtezo.xycr.net.bean;

public class OrderMessage {
    /**
     * 消息id
     */
    public int id;
    /**
     * 订单id
     */
    public int orderId;
    /**
     * 懒猴id
     */
    public int superId;
    /**
     * 类型
     */
    public int type;
    /**
     * 时间
     */
    public String time;
    /**
     * 内容
     */
    public String content;
    /**
     * 懒人id
     */
    public int layerId;

}
