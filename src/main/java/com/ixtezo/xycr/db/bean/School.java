/*
 * School entry with a derived sort key, schoolPyName; buildPinyin must run before getSortChar or
 * compareTo.
 */
package com.ixtezo.xycr.db.bean;

import android.support.annotation.NonNull;

import com.ixtezo.xycr.util.Pinyin4j;

public class School implements Comparable<School>{
    public int id;
    public String schoolName;
    public String schoolEnName;
    public String schoolPyName;

    /**
     * Prefers the uppercased English name, so "Peking" gives "PEKING"; otherwise converts the
     * Chinese name with Pinyin4j; throws if both are empty.
     */
    public void buildPinyin(){
        if(schoolEnName != null && schoolEnName.length() > 0){
            schoolPyName = schoolEnName.toUpperCase();
        }else if(schoolName != null && schoolName.length() != 0){
            schoolPyName = Pinyin4j.getPinyin(schoolName);
        }else{
            throw new RuntimeException("school name is not exist");
        }
    }

    public char getSortChar(){
        char sortChar = schoolPyName.charAt(0);
        // Any first character outside A–Z, such as a digit, is grouped under '#'.
        if(sortChar < 'A' || sortChar > 'Z'){
            sortChar = '#';
        }
        return sortChar;
    }

    @Override
    public int compareTo(@NonNull School another) {
        return schoolPyName.compareTo(another.schoolPyName);
    }
}
