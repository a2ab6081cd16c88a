/*
 * Plain record for one ad: id, name, area, text, url, keyword, action code.
 */
package com.ixtezo.xycr.db.bean;

public class Ad {
    public int id;
    public String name;
    public String areaNum;
    public String description;
    public String url;
    public String keyWord;
    public int action;
}
