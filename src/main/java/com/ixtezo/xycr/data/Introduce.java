/*
 * Plain record of an id with a title and a description.
 */
package com.ixtezo.xycr.data;

public class Introduce {
    public int id;
    public String title;
    public String describe;
}
