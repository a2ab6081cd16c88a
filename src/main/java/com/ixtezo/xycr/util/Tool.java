package com.ixtezo.xycr.util;

public class Tool {
    public static void main(String[] args) {
        String str = "B1:15:29:99:E8:9C:22:F5:BC:A5:0C:83:A8:4D:1B:70";
        str = str.replace(":", "");
        System.out.println(str.toLowerCase());
    }
}
