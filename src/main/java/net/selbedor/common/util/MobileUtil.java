/*
 * Accepts a string that trims to 11 digits whose first three digits fall in one of the listed
 * prefixes or ranges.
 */
package net.selbedor.common.util;

/**
 * 手机相关数据验证处理类
 */
public class MobileUtil {

    //查验手机号码
    public static boolean checkMobile(String mobile) {
		// Ranges are inclusive: "13812345678" starts 138, inside 130-139, so true; "14612345678"
		// matches nothing and is false.
		String[] start = {"130-139","145","147","150-153","155-159","180-183","185-189"};
		// A null mobile throws here; trim removes outer spaces only, so inner spaces fail the
		// numeric check.
		String s = mobile.trim();
		boolean isNum = StringUtil.IsNumeric(s);
		if(isNum && s.length()==11) {
			int mobileStart = Integer.parseInt(s.substring(0,3));
			int startCnt = start.length;
			for(int i=0; i<startCnt; i++) {
				String startStr = start[i];
				if(startStr.indexOf("-")>-1) {
					int rangeFrom = Integer.parseInt(startStr.split("-")[0]);
					int rangeTo = Integer.parseInt(startStr.split("-")[1]);
					for(int j=rangeFrom; j<=rangeTo; j++) {
						if (mobileStart == j) {
							return true;
						}
					}
				}
				else {
					if (mobileStart == Integer.parseInt(startStr)) {
						return true;
					}
				}
			}
		}
		return false;
    }	
    
}
