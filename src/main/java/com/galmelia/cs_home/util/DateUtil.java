/*
 * Wraps one mutable Calendar in the default time zone and locale, so a date can be set from epoch
 * milliseconds, a "yyyy-MM-dd HH:mm:ss" string or separate fields with a 1-based month. The same
 * date can then be read back as fields, padded strings, a Timestamp or a day count. Every instance
 * method reads or writes the shared cld field, so a set call changes what later getters return,
 * and datediff also overwrites it. The two static helpers ignore cld and work on a fresh calendar
 * for the current moment.
 */
package com.galmelia.cs_home.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {
	/**
	 * Stays non-null after construction, because setUnixtime and setDatetime replace it with a
	 * current-time calendar when setting fails.
	 */
	private Calendar cld = null;
	
	public DateUtil(){
		cld = Calendar.getInstance();
	}
	
	/**
	 * A negative value is ignored by setUnixtime, so the instance then keeps the current time.
	 */
	public DateUtil(long unixtime){
		cld = Calendar.getInstance();
		this.setUnixtime(unixtime);
	}
	
	/**
	 * A string with no matching timestamp leaves the current time in place.
	 */
	public DateUtil(String datetime){
		cld = Calendar.getInstance();
		this.setDatetime(datetime);
	}
	
	public void set(long unixtime){
		this.setUnixtime(unixtime);
	}
	
	public void set(String datetime){
		this.setDatetime(datetime);
	}
	
	public void set(int year, int month, int day){
		// Calendar months are 0-based, so month 3 is stored as 2; the time becomes 00:00:00, but
		// the millisecond field keeps its earlier value.
		cld.set(year, month-1, day, 0, 0, 0);
	}
	
	public void set(int year, int month, int day, int hour, int minute, int second){
		cld.set(year, month-1, day, hour, minute, second);
	}
	
	public long getLongtime(){
		return cld.getTimeInMillis();
	}
	
	public String getCurTime(){
		String s = "";
		try{
			String syear = StringUtil.addzero(cld.get(Calendar.YEAR), 2);
			String smonth = StringUtil.addzero(cld.get(Calendar.MONTH)+1, 2);
			String sday = StringUtil.addzero(cld.get(Calendar.DAY_OF_MONTH), 2);
			String shour = StringUtil.addzero(cld.get(Calendar.HOUR_OF_DAY), 2);
			String sminute = StringUtil.addzero(cld.get(Calendar.MINUTE), 2);
			String ssecond = StringUtil.addzero(cld.get(Calendar.SECOND), 2);
			s = syear+"-"+smonth+"-"+sday+" "+shour+":"+sminute+":"+ssecond;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return s;
	}
	
	/**
	 * Pads year, month and day to widths 4, 2 and 2. Any exception is printed and the empty string
	 * is returned.
	 */
	public String getDate(){
		String s = "";
		try{
			int dyear = cld.get(Calendar.YEAR);
	        int dmonth = cld.get(Calendar.MONTH)+1;
	        int dday = cld.get(Calendar.DAY_OF_MONTH);
	        s = StringUtil.addzero(dyear,4)+"-"+StringUtil.addzero(dmonth,2)+"-"+StringUtil.addzero(dday,2);	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public int getYear(){
		return cld.get(Calendar.YEAR);
	}
	
	public int getMonth(){
		// Adds 1 to turn the 0-based MONTH field into 1 to 12.
		return cld.get(Calendar.MONTH)+1;
	}
	
	public int getDay(){
		return cld.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getHour(){
		return cld.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute(){
		return cld.get(Calendar.MINUTE);
	}
	
	public int getSecond(){
		return cld.get(Calendar.SECOND);
	}
	
	public int getMillisecond(){
		return cld.get(Calendar.MILLISECOND);
	}
	
	public String getWeekday(){
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each value maps to one Chinese
		// weekday character.
		int weekday = cld.get(Calendar.DAY_OF_WEEK);
		String s = "";
		switch(weekday){
		case Calendar.SUNDAY:
			s = "日";
			break;
		case Calendar.MONDAY:
			s = "一";
			break;
		case Calendar.TUESDAY:
			s = "二";
			break;
		case Calendar.WEDNESDAY:
			s = "三";
			break;
		case Calendar.THURSDAY:
			s = "四";
			break;
		case Calendar.FRIDAY:
			s = "五";
			break;
		case Calendar.SATURDAY:
			s = "六";
			break;
		}
		return s;
	}
	
	public int getWeekyear(){
		// WEEK_OF_YEAR follows the calendar's locale rules for the first day of the week and the
		// minimal days in the first week.
		int weekyear = cld.get(Calendar.WEEK_OF_YEAR);
		return weekyear;
	}
	
	public Calendar getCalendar(){
		// Returns the live calendar rather than a copy, so changes made through it alter this
		// instance.
		return cld;
	}
	
	private void setUnixtime(long unixtime){
		if(unixtime >= 0){
			try{
				cld.setTimeInMillis(unixtime);
			}catch (Exception e) {
				e.printStackTrace();
				cld = Calendar.getInstance();
			}
		}
	}
	
	private void setDatetime(String datetime){
		try{
			// find() accepts the first match anywhere in the text. The fields are not
			// range-checked here; the default lenient Calendar rolls month 13 into January of the
			// next year.
			Pattern pt = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2}):([0-9]{2}):([0-9]{2})", Pattern.CASE_INSENSITIVE);
			Matcher m = pt.matcher(datetime);
			if (m.find()){
				int year = Integer.parseInt(m.group(1));
				int month = Integer.parseInt(m.group(2));
				int day = Integer.parseInt(m.group(3));
				int hour = Integer.parseInt(m.group(4));
				int minute = Integer.parseInt(m.group(5));
				int second = Integer.parseInt(m.group(6));
				cld.set(year, month-1, day, hour, minute, second);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			cld = Calendar.getInstance();
		}	
	}
	
	/**
	 * Maps date parts a-b-c and time parts d:e:f onto the letters Y, M, D and h, m, s of the
	 * pattern; for example, pattern "D.M.Y" gives "c.b.a". If the date does not split into three
	 * parts, the input is returned unchanged.
	 */
	public String ParseTime(String datetime, String pattern){
		try{
			String time = "";
			String date = "";
			// Only a space after position 0 counts. Without one, time stays empty, splits into a
			// single element, and only the date letters are replaced.
			if(datetime.indexOf(" ") > 0){
				String[] datetimelit = datetime.split(" ");
				date = datetimelit[0];
				time = datetimelit[1];
			}else{
				date = datetime;
			}
			String[] datelit = date.split("-");
			if(datelit != null && datelit.length == 3){
				String s = StringUtil.replace(pattern, "Y", datelit[0]);
				s = StringUtil.replace(s, "M", datelit[1]);
				s = StringUtil.replace(s, "D", datelit[2]);
				String[] timelit = time.split(":");
				if(timelit != null && timelit.length == 3){
					s = StringUtil.replace(s, "h", timelit[0]);
					s = StringUtil.replace(s, "m", timelit[1]);
					s = StringUtil.replace(s, "s", timelit[2]);
				}
				datetime = s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return datetime;
	}
	
	public int datediff(String date){
		// Removing the dashes leaves digits 0-3, 4-5 and 6-7 as year, month and day, so both
		// "yyyy-MM-dd" and "yyyyMMdd" are read.
		date = date.replaceAll("-", "");
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		// Overwrites the held date but keeps its time of day.
		cld.set(year, month-1, day);
		// Divides whole elapsed days with truncation and adds 1; 36 hours ago gives 1 + 1 = 2, and
		// any point less than a day away, past or future, gives 1.
		int diffdate = (int) (((System.currentTimeMillis() - cld.getTimeInMillis()) / (1000 * 60 * 60 *24)) + 1);
		return diffdate;
	}
	
	public int getDaynum(){
		// Adds 28800000 ms (eight hours) before dividing by 86400000 ms per day; for example,
		// 57600000 ms gives (57600000 + 28800000) / 86400000 = 1.
		return (int)((cld.getTimeInMillis() + 28800000) / (1000 * 60 * 60 *24));
	}
	
	public Timestamp getTimestamp(){
		return new Timestamp(cld.getTimeInMillis());
	}
	
	//获取当前周的第一天
	public static String getFirstDayOfWeek(){
		// getActualMinimum(DAY_OF_WEEK) is SUNDAY (1), so a Wednesday (4) moves by 1 - 4 = -3
		// days; month and day are zero-padded by hand.
		Calendar cal = new GregorianCalendar();
		int dayOfWeek = cal.get (Calendar.DAY_OF_WEEK);
		Calendar calFirstDayInThisWeek = (Calendar)cal.clone();
		calFirstDayInThisWeek.add (Calendar.DAY_OF_MONTH, cal.getActualMinimum (Calendar.DAY_OF_WEEK) - dayOfWeek);
		int year = calFirstDayInThisWeek.get(Calendar.YEAR);
        int month = (calFirstDayInThisWeek.get(Calendar.MONTH) + 1);
        int day = calFirstDayInThisWeek.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year)+(month<10?"-0":"-")+String.valueOf(month)+ (day<10?"-0":"-")+String.valueOf(day);
	}
	
	   //获取当前指定天前的日期

		public static String getBeforeDay(int offset){
			// add() handles month and year rollover, so going back 3 days from day 2 lands on the
			// second-last day of the previous month; a negative offset moves forward.
			Calendar cal = new GregorianCalendar();
			Calendar calBeforeDay = (Calendar)cal.clone();
			calBeforeDay.add (Calendar.DAY_OF_MONTH, -offset);
			int year = calBeforeDay.get(Calendar.YEAR);
	        int month = (calBeforeDay.get(Calendar.MONTH) + 1);
	        int day = calBeforeDay.get(Calendar.DAY_OF_MONTH);
	        return String.valueOf(year)+(month<10?"-0":"-")+String.valueOf(month)+ (day<10?"-0":"-")+String.valueOf(day);
		}
}
