/*
 * Maps a phone number or a SIM to a carrier code: 1, 2, 3, or 0 for unknown. execute strips a
 * leading "+" and "86", requires exactly 11 digits, then checks the three- or four-digit prefix
 * against Data.cmcc, Data.cucc and Data.ctc in that order, and the first match decides. CardType
 * does the same from the SIM's IMSI prefix, and dealPhone masks the middle of an 11-digit number.
 */
package com.jalvilin.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalvilin.constant.Data;

/**
 *	根据手机号码或IMSI判断运营商
 */
public class MobileUtil {
	 /**
	  * These values equal the local constants in CardType, so both methods return comparable
	  * codes.
	  */
	 private static int CMCC = 1;// 中国移动
     private static int UNICOM = 2;// 中国联通
     private static int TELECOM = 3;// 中国电信
     private static int UNKNOWN = 0;// 未知运营商
   
     //检测是否存在非数字
     private static boolean isNum(String phoneNum){ 
         for (int i = 0; i < phoneNum.length(); i++) { 
             // An empty string passes as numeric; execute only calls this on 11-character strings.
             if ((Character.isDigit(phoneNum.charAt(i)))==false){ 
                 return false; 
             } 
         } 
         return true; 
     }     
	   //获得移动信息类型
	    public static int execute(String phone) {
	        int mMobileType = UNKNOWN;
	        phone = phone.trim();
	        // Length is checked before stripping, so "+86" followed by 11 digits (14 characters)
	        // passes here and is reduced to 11 digits below.
	        if (phone != null && phone.length() >= 11) {
	            if (phone.startsWith("+")) {
	                phone = phone.substring(1);
	            }
	            if (phone.startsWith("86")) {
	                phone = phone.substring(2);
	            }
	            // Anything that is not exactly 11 characters after stripping stays UNKNOWN.
	            if (phone.length() != 11) {
	                mMobileType = UNKNOWN;
	            } else if (!isNum(phone)) {
	                mMobileType = UNKNOWN;
	            } else {
	                String sub3 = phone.substring(0, 3);
	                String sub4 = phone.substring(0, 4);
	                // 设备判断 中国移动
	                boolean cmcctemp3 = Data.cmcc.contains(sub3);
	                if (cmcctemp3) {
	                    mMobileType = CMCC;
	                    return mMobileType;
	                } else {
	                    boolean cmcctemp4 = Data.cmcc.contains(sub4);
	                    if (cmcctemp4) {
	                        mMobileType = CMCC;
	                        return mMobileType;
	                    }
	                }

	                // 设备判断 中国联通
	                boolean unicomtemp = Data.cucc.contains(sub3);
	                if (unicomtemp) {
	                    mMobileType = UNICOM;
	                    return mMobileType;
	                }

	                // 设备判断 中国电信
	                boolean telecomtemp = Data.ctc.contains(sub3);
	                boolean telecomtemp4 = Data.ctc.contains(sub4);
	                if (telecomtemp) {
	                    mMobileType = TELECOM;
	                    return mMobileType;
	                } else if (telecomtemp4) {
	                    mMobileType = TELECOM;
	                    return mMobileType;
	                }
	            }
	        } else {
	            System.out.println("length<11");
	        }
	        return mMobileType;
	    }
	    //通过IMSI获得运营商
	    public static int CardType(Context context){
	    	 int ISPCMCC = 1;
			 int ISPCUCC = 2;
			 int ISPCTC = 3;
			 int UNKNOWN = 0;
	    	//获取手机的IMSI号
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId returns null when no subscriber ID is available, such as with no
			// SIM, and that case yields UNKNOWN.
			String imsi = telManager.getSubscriberId();
			//如果是中国移动
			if(imsi!=null){
			// Only the first five IMSI digits are compared, and two different prefixes both map to
			// ISPCMCC.
			if(imsi.startsWith("46000") || imsi.startsWith("46002")){

						return ISPCMCC;
						
					}//如果是中国联通
					else if(imsi.startsWith("46001")){
						
						return ISPCUCC;
					}//如果是中国电信
					else if(imsi.startsWith("46003")){
						
						return ISPCTC;
					}else{
						
					
						return UNKNOWN;
					}
			}else{
				return UNKNOWN;
			}
					
			
	    }
	    //将手机号码中间5位用***代替
	    public static String dealPhone(String phone){
	    	    String Phone="";
	            // Any length other than 11 gives an empty string.
	            if(phone.length()!=11)
	            {
	                Phone="";
	            }
	            else
	            {
	                 // Keeps digits 0–2 and 8–10 and replaces the five in between with three
	                 // asterisks, so "12345678901" becomes "123***901", 9 characters.
	                 Phone+=phone.substring(0,3);             
	                 Phone+="***";  
	                 Phone+=phone.substring(8,11);   
	            }
	            return Phone;
	    	
	    }
}
