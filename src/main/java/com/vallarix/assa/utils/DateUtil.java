/*
 * Static date helpers that format the current time, count day differences and turn server
 * timestamps into display text. Timestamps arrive either as Double, the type Gson gives numbers
 * parsed into Object, or as Long milliseconds. Each method casts to the one type it expects. Most
 * formatters use Locale.CHINA patterns and a few use the default locale. Conversion errors are
 * mostly swallowed and give null or an empty string.
 */
package com.vallarix.assa.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** 
     * 获得当前时间的指定格式,format="yyyy-MM-dd HH:mm:ss" 
     */ 
    public static String getCurrentDateTime(String format){
    	SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA); 
    	Date curDate = new Date(); 
    	return formatter.format(curDate);
    }
    
    /**
     * Adds count days to today, where a negative count goes back, so -1 formats yesterday in the
     * given pattern.
     */
    public static String getCalendarDate(String format,int count){
    	SimpleDateFormat ft = new SimpleDateFormat(format,Locale.CHINA);
    	Calendar calendar  = Calendar.getInstance(); 
    	calendar.add(Calendar.DATE, count);
    	return ft.format(calendar.getTime());
    }
    
   /** 
    * 比较两个日期的不同天数,结果小于0时返回0
    */
   public static int differDateCount(String max, String min,String format){
    	SimpleDateFormat ft = new SimpleDateFormat(format,Locale.CHINA); 
    	int count = 0;
        try
        {
        	Date date1 = ft.parse(max);
        	Date date2 = ft.parse(min);
        	long diff = date1.getTime() - date2.getTime();
        	// Whole days come from integer division of milliseconds, so dates 36 hours apart give
        	// 1. A parse failure leaves count at 0.
        	long days = diff / (1000 * 60 * 60 * 24);
        	count =  (int)days;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        if(count < 0) count = 0;
        return count;
      }
    
    /** 
     * 得到今天的开始时间 
     */  
    public static Date getStartTime() {  
        Calendar todayStart = Calendar.getInstance();  
        todayStart.set(Calendar.HOUR_OF_DAY, 0);  
        todayStart.set(Calendar.MINUTE, 0);  
        todayStart.set(Calendar.SECOND, 0);  
        todayStart.set(Calendar.MILLISECOND, 0);  
        return todayStart.getTime();  
    }  
  
    /** 
     * 得到今天的结束时间 
     */  
    public static Date getEndTime() {  
        // The last millisecond of today, so a range from getStartTime to this value covers the
        // whole day inclusively.
        Calendar todayEnd = Calendar.getInstance();  
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);  
        todayEnd.set(Calendar.MINUTE, 59);  
        todayEnd.set(Calendar.SECOND, 59);  
        todayEnd.set(Calendar.MILLISECOND, 999);  
        return todayEnd.getTime();  
    }  
    
    /**
     * Midnight on the first day of the current month, in the default time zone.
     */
    public static Date getMonthStartTime() {  
        Calendar cal = Calendar.getInstance();  
        cal.set(Calendar.DAY_OF_MONTH, 1);  
        cal.set(Calendar.HOUR_OF_DAY, 0);  
        cal.set(Calendar.MINUTE, 0);  
        cal.set(Calendar.SECOND, 0);  
        cal.set(Calendar.MILLISECOND, 0);  
       
        return cal.getTime();  
    }  
    
    public static int getCurrentDay() { 
    	Calendar calendar=Calendar.getInstance(); 
    	calendar.setTime(new Date()); 
    	return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int getDay(Date date) { 
    	Calendar calendar=Calendar.getInstance(); 
    	calendar.setTime(date); 
    	return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    /** 
     * 得到本地时间 
     */  
    public static String toLocaleString(Date date) {  
		DateFormat ddtf = DateFormat.getDateTimeInstance();  
		return ddtf.format(date);  
    }  
    
    /** 
     * 格式化为yyyyMMdd 
     */  
    @SuppressLint("SimpleDateFormat")
	public static String toyyyyMMdd(Date date) {  
		// Uses the device's default locale, unlike the Locale.CHINA formatters above.
		DateFormat ddtf = new SimpleDateFormat("yyyyMMdd");  
		return ddtf.format(date);  
    } 
    
    /** 
     * 格式化为年月 
     */  
    @SuppressLint("SimpleDateFormat")
	public static String toYearMonth(Date date) {  
		DateFormat ddtf = new SimpleDateFormat("yyyy年MM月");  
		return ddtf.format(date);  
    } 
    
    /**
     * Returns milliseconds, positive when datetime2 is later.
     */
    public static Long differDateTime(Date datetime1, Date datetime2) {  
        return datetime2.getTime() - datetime1.getTime();  
    }  
    
    /**
     * Only a Double is accepted, and it is rounded to whole milliseconds. Any other type, or null,
     * gives null.
     */
    public static Date ObjectToDate(Object obj){
    	Date res = null;
    	try{
    		double db = (Double)obj;
    		long l = Math.round(db);
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(l);
    		res = calendar.getTime();
    	}catch(Exception e){
    		
    	}
    	return res;
    }
    
    /**
     * Unlike ObjectToDate this method does not catch, so a null or non-Double argument throws.
     */
    public static String ObjectToDateTime(Object date){
    	double db = (Double)date;
		long l = Math.round(db);
		return longToDateTime(l);
    }
    
    /**
     * Requires a Long. An Integer or Double fails the cast and gives an empty string.
     */
    public static String longToDateTime(Object timeInMillis){
    	String res = "";
    	try{
    		long l = (Long)timeInMillis;
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(l);
    		Date date = calendar.getTime();
    		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    		res = f.format(date);
    	}catch(Exception e){
    		
    	}
    	return res;
    }
    
    public static Date longToDate(Object timeInMillis){
    	Date date = null;
    	try{
    		long l = (Long)timeInMillis;
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(l);
    		date = calendar.getTime();
    	}catch(Exception e){
    		
    	}
    	return date;
    }
    
    /**
     * Chooses the pattern by comparing the year, month and day with today. The same day shows 今天
     * with the time, and the previous day shows 昨天 with the time. Other days of this year show
     * MM-dd, and other years show yyyy-MM-dd. A non-Long argument gives an empty string.
     */
    public static String longToListDate(Object timeInMillis){
    	String res = "";
    	try{
    		// 当前日期
    		Calendar today = Calendar.getInstance();
    		today.setTime(new Date());
    		int ty = today.get(Calendar.YEAR);
    		int tm = today.get(Calendar.MONTH); 
    		int td = today.get(Calendar.DAY_OF_MONTH); 
    		
    		// 目标
    		long l = (Long)timeInMillis;
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(l);
    		int cy = calendar.get(Calendar.YEAR);
    		int cm = calendar.get(Calendar.MONTH); 
    		int cd = calendar.get(Calendar.DAY_OF_MONTH); 
    		String strFm = null;
    		// 日期相差值
    		if(cy == ty){
    			if(tm == cm){
    				if(cd == td){
    					strFm = "今天  HH:mm";
    				}else if(cd == td-1){
    					strFm = "昨天  HH:mm";
    				}else{
    					
    					strFm = "MM-dd";
    				}
    			}else{
    				
    				strFm = "MM-dd";
    			}
    		}else{
    			
    			strFm = "yyyy-MM-dd";
    		}
    		
    		SimpleDateFormat f = new SimpleDateFormat(strFm, Locale.CHINA);
    		res = f.format(calendar.getTime());
    	}catch(Exception e){
    		
    	}
    	return res;
    }
}
