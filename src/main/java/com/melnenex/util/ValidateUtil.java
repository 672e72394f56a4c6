/*
 * Null-and-empty checks overloaded by type, plus a digits-only string test. The overload is chosen
 * from the argument's static type, so a String held in an Object variable reaches the Object
 * version and passes with only a null check.
 */
package com.melnenex.util;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateUtil {

    /** 验证str是否非空（不是null且不是空串），如果是true则是非空 */
    public static boolean isValid(String value) {
        // Trimming first means a value of only spaces counts as invalid.
        return (value != null && !(("").equals(value.trim())));
    }

    /** 验证对象是否非空（不是null且collection不是空），如果是true则是非空 */
    public static boolean isValid(@SuppressWarnings("rawtypes") Collection collection) {
        return (collection != null && !(collection.isEmpty()));
    }

    /** 验证对象是否非空（不是null且length不是0），如果是true则是非空 */
    public static boolean isValid(Object[] array) {
        return (array != null && array.length != 0);
    }

    /** 验证对象是否非空（不是null），如果是true则是非空 */
    public static boolean isValid(Integer value) {
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /** 验证对象是否非空（不是null），如果是true则是非空 */
    public static boolean isValid(Long value) {
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /** 验证对象是否非空（不是null），如果是true则是非空 */
    public static boolean isValid(Object value) {
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /** 验证对象是否非空（不是null且length不是0），如果是true则是非空 */
    public static boolean isValid(JSONArray obj) {
        return (obj != null && obj.length() != 0);
    }

    /** 验证对象是否非空（不是null且length不是0），如果是true则是非空 */
    public static boolean isValid(JSONObject obj) {
        return (obj != null && obj.length() != 0);
    }
    /**
     * 判断字符串是否是数字
     */
    public static boolean isNum(String str){
        // Scans from the last character backward and returns true only when the index drops below
        // zero with every character a digit; for "42" it checks '2', then '4', then returns true.
        // A null argument throws, and a sign or decimal point returns false.
        int i = str.length();
        if (i == 0){
            return false;
        }
        do{
            if (--i < 0){
                return true;
            }
        }while (Character.isDigit(str.charAt(i)));
        return false;
    }
}
