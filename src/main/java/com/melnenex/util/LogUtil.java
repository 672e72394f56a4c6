/*
 * Static wrappers over android.util.Log that drop a message unless the switch for its level is on.
 * Each of debug, info, warning and error has three overloads that differ only in where the tag
 * comes from: the fixed TAG, a tag the caller passes, or the caller's context class. The four
 * public static switches are shared by every caller in the process and can be flipped at run time.
 */
package com.melnenex.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static final String TAG = "TMB";
    /**
     * Each switch gates all three overloads of its level, so turning isDubug off silences every d
     * call at once.
     */
    public static boolean isDubug=true;
    public static boolean isInfo=true;
    public static boolean isWarnning=true;
    public static boolean isError=true;
    /**默认TAG**/
    public static void d(String msg){
        if(isDubug){
            Log.d(TAG,msg);
        }
    }
    public static void i(String msg){
        if(isInfo){
            Log.i(TAG, msg);
        }
    }
    public static void w(String msg){
        if(isWarnning){
            Log.w(TAG,msg);
        }
    }
    public static void e(String msg){
        if(isError){
            Log.e(TAG,msg);
        }
    }
    /**自定义TAG**/
    public static void d(String tag,String msg){
        if(isDubug){
            Log.d(tag,msg);
        }
    }
    public static void i(String tag,String msg){
        if(isInfo){
            Log.i(tag,msg);
        }
    }
    public static void w(String tag,String msg){
        if(isWarnning){
            Log.w(tag,msg);
        }
    }
    public static void e(String tag,String msg){
        if(isError){
            Log.e(tag,msg);
        }
    }

    /**上下文TAG**/
    public static void d(Context context,String msg){
        // The flag is checked first, so a null context only throws while debug output is on. The
        // tag is the runtime class's simple name, so a subclass logs under its own name.
        if(isDubug){
            Log.d(context.getClass().getSimpleName(),msg);
        }
    }
    public static void i(Context context,String msg){
        if(isInfo){
            Log.i(context.getClass().getSimpleName(),msg);
        }
    }
    public static void w(Context context,String msg){
        if(isWarnning){
            Log.w(context.getClass().getSimpleName(),msg);
        }
    }
    public static void e(Context context,String msg){
        if(isError){
            Log.e(context.getClass().getSimpleName(),msg);
        }
    }
}
