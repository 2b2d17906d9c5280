/*
 * Static helpers that hold no state: a whitespace-only test, reading a stream into a String,
 * replacing one tag, formatting a byte count in KB, cleaning a phone number and truncating text.
 */
package com.lannerio.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Title: StringUtils.java
 * @Package com.lannerio.android.utils
 * @Description: String相关类
 */
public class StringUtils {

    /**
     * 判断字符串是否全是空白字符
     */
    public static boolean checkString(String string) {
        // The pattern also matches the empty string, so replaceAll strips every whitespace
        // character. For example, " \t\n" becomes "" and returns true, while " a " becomes "a" and
        // returns false. A null argument throws at matcher.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(string);
        String hhString = m.replaceAll("");
        if (hhString.length() == 0) {
            return true;
        }
        else
            return false;
    }

    /**
     * 把流转化为string
     */
    public static String getString(InputStream in){
        char[] buffer = new char[1024];
        // Uses the platform default charset. The stream is not closed here, so the caller keeps
        // ownership of it.
        InputStreamReader isr = new InputStreamReader(in);
        StringBuffer sb = new StringBuffer();
        try{
            int length;
            while((length=isr.read(buffer))!=-1){
                sb.append(buffer,0,length);
            }
        }catch(IOException e){
            // On an IOException, the text read up to that point is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 替换标签文字
     */
    public static String replaceTag(String source,String tag,String tagetString){
        // Only the first occurrence is replaced; for example, ("a{x}b", "{x}", "1") gives "a1b".
        // If the tag is absent, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        int postion = source.indexOf(tag);
        StringBuffer result = new StringBuffer();
        result.append(source.substring(0,postion));
        result.append(tagetString);
        result.append(source.substring(postion + tag.length(), source.length()));
        return result.toString();
    }

    /**
     * 转换为KB单位的字符串
     */
    public static String getKBUnitString(int num){
        // Integer division truncates toward zero, so 1500 gives "1KB" and 1023 gives "0KB".
        int quotient = num / 1024;
        return quotient+"KB";
    }

    /**
     * 获取可用的手机号码
     */
    public static String getAvailableNumber(String string){
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(string);
        String hhString = m.replaceAll("");
        // Whitespace is removed first, so a spaced prefix is still caught; for example, "+86 12
        // 34" becomes "1234". Every "+86" is removed, not only a leading one.
        String num = hhString.replace("+86", "");
        return num;
    }
    /**
     * @Description: 获取指定长度的字符串
     */
    public static String getRequestString(String string,int length){
        // Length is counted in UTF-16 units; for example, ("abcdef", 3) gives "abc", and a string
        // of length 3 or less is returned unchanged.
        if(string.length()>length){
            return string.substring(0,length);
        }else{
            return string;
        }
    }
}
