/*
 * Pairs an order type id with its display name.
 */
package com.ixtezo.xycr.net.bean;

public class OrderType {
    /**
     * 订单类型id
     */
    public int id;
    /**
     * 订单名称
     */
    public String typeName;
}
