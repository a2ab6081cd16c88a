/*
 * Plain record of a person's id, name, role and portrait as URL or resource.
 */
package com.ixtezo.xycr.db.bean;

public class Person {
    public int id;
    public String name;
    public int role;
    public String portraitUrl;
    public int portraitRes;
}
