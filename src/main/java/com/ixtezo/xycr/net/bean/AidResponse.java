/*
 * Plain holder for one help entry, filled from the get_help reply.
 */
package com.ixtezo.xycr.net.bean;

public class AidResponse {
    /**
     * 状况id
     */
    public int id;
    /**
     * 状况
     */
    public String describe;
}
