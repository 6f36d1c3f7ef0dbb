/*
 * Returns one uppercase letter A–Z for the first non-blank character of a string, using pinyin4j
 * for Chinese characters, or "#" when no letter applies.
 */
package com.quadenix.c85.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static String getFirstLetter(String content){
        String output;
        // Null, empty or all-whitespace input goes straight to "#".
        if(null!=content&&content.trim().length()>0){
           // Only the first character after trimming is used; for "  张三" that is 张.
           String content_first = content.trim().substring(0,1);
            // 字符数组
            char[] input =content_first.toCharArray();
            // 设置字符转拼音输出格式
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            // 设置音调模式 比如：声调“ǎ” -> ("WITHOUT_TONE" -> “a”) | ("WITH_TONE_NUMBER" -> “a3”) | ("WITH_TONE_MARK" -> “ǎ”)
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // 设置转拼音的大小写模式
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            // 设置字符中 “ü” 输出模式 比如：“女絮语"->("WITH_U_AND_COLON" -> nü5xu4yu3) | ("WITH_V" -> nv5xv4yv3) | ("WITH_U_UNICODE" -> nü5xü4yü3).
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            String output1 = "";

            // 是中文转拼音
            if (Character.toString(input[0]).matches( "[\\u4E00-\\u9FA5]+")) {
                try {
                    output1 = PinyinHelper
                            .toHanyuPinyinStringArray(input[0], format)[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                // Other characters are only upper-cased, so "b" becomes "B" and "3" stays "3".
                output1 = Character.toString(Character.toUpperCase(input[0]));
            }
            output = output1.substring(0, 1);
            // Anything outside A–Z, such as digits, punctuation or accented letters, collapses to
            // "#"; for example, "3com" returns "#".
            if(!output.matches("[A-Z]")){
                output = "#";
            }
        }else {
            output="#";
        }
        return output;
    }
}
