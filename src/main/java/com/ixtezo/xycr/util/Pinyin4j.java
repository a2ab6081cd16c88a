/*
 * Converts text to pinyin one char at a time with pinyin4j, in uppercase and without tones,
 * joining readings with no separator. A char with no reading is kept and uppercased, so "北京a1"
 * becomes "BEIJINGA1". A char with several readings contributes only its first.
 */
package com.ixtezo.xycr.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class Pinyin4j {

    /**
     * 大写、不带声调的拼音，非汉字原样保留（转大写）
     */
    public static String getPinyin(String str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as V, so 绿 becomes LV.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // str must not be null; an empty string gives "".
        for (char c : str.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0)
                sb.append(pinyin[0]);
            else
                sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }
}
