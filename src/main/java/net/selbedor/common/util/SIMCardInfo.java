/*
 * Static helpers that read device and SIM identifiers from the TelephonyManager. The constructor
 * ignores its context, so the class is used through its static methods. Each method passes back
 * the platform's value unchanged, which can be null, for example when no SIM is present. On
 * Android these calls require the phone-state permission and throw a SecurityException without it.
 */
package net.selbedor.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {  
    
    public SIMCardInfo(Context context) {  

    }   
  
    /**
     * Device id as reported by getDeviceId.
     */
    public static String getIMEI(Context context) {  
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();  
    }  
    
    /**
     * Subscriber id (IMSI), which getProvidersName also reads.
     */
    public static String getSimIMSI(Context context) {  
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();  
    }  
    
    /**
     * The line number comes from the SIM and may be null or empty even when a SIM is present.
     */
    public static String getPhoneNumber(Context context) {  
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();  
    }  
    
    /**
     * Maps the IMSI mobile network prefix to a carrier name; null for any other prefix and for a
     * null IMSI, for example without a SIM.
     */
    public static String getProvidersName(Context context) {  
        String ProvidersName = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();  
        if (IMSI == null) {
            return ProvidersName;
        }
        // Prefixes are checked in order and the first match wins; e.g. "460011234567890" skips the
        // first branch and matches "46001".
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "中国电信";
        }
        return ProvidersName;  
    }  
}
