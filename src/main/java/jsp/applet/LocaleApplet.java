/*
 * Reports the JVM default locale and time zone to the page through public getters. Each getter
 * reads java.util.Locale or java.util.TimeZone defaults on every call, and no state is cached. The
 * time zone getter returns the default ID when it looks valid. Otherwise it falls back to tables
 * keyed on the raw offset, with one table for zones that use daylight time and one for zones that
 * do not.
 */
package jsp.applet;

import java.applet.Applet;

public class LocaleApplet extends Applet {

	public void init(){
		super.init();
	}

	public String getLocaleLanguage(){
		return java.util.Locale.getDefault().getLanguage();
	}

	/**
	 * Returns an empty string when the default locale has no country; the same holds for the
	 * variant below.
	 */
	public String getLocaleCountry(){
		return java.util.Locale.getDefault().getCountry();
	}

	public String getLocaleVariant(){
		return java.util.Locale.getDefault().getVariant();
	}
	/*This method returns the ID of the current TimeZone. If the ID is not valid,
	an ID is derived from the raw offset and the daylight time setting.*/
	public String getLocaleTimeZone(){
		String tz = java.util.TimeZone.getDefault().getID();
		// An ID counts as invalid only when it is null, empty or contains a question mark. Any
		// other ID is returned as it is, even one the tables below never produce.
		if(tz == null || tz.length() == 0 || tz.indexOf("?")>=0){
			//The time zone value is not correct. Try to create the value from other information.
			int rawOffset = java.util.TimeZone.getDefault().getRawOffset();
			// The two tables can map the same offset to different IDs. For example, raw offset 0
			// gives WET when daylight time is used and GMT when it is not.
			if(java.util.TimeZone.getDefault().useDaylightTime()){
				//ms 3 600 000
				switch(rawOffset){
					// Case values are in milliseconds at 3,600,000 per hour. So -18000000 is -5
					// hours, and -12600000 is -3.5 hours.
					case -12600000 	: //3.30
						return "CNT";
					case -18000000 	: //5
						return "EST";
					case -21600000 	: //6
						return "CST";
					case -25200000	: //7
						return "MST";
					case -28800000	: //8
						return "PST";
					case -32400000	: //9
						return "AST";
					case -36000000 	://10
						return "America/Adak";

					case -14400000	: //4
						return "America/Santiago";
					case -3600000	: //-1
						return "Atlantic/Azores";
					case 0	: //0
						return "WET";
					case 3600000	: //+1
						return "ECT";
					case 7200000	: //+2
						return "EET";
					case 10800000	: //+3
						return "Europe/Moscow";

					case -10800000 : //3
						return "BET";
					case 12600000	: //+3.30
						return "MET";
					case 14400000	: //+4
						return "NET";
					case 18000000	: //	+5
						return "Asia/Aqtobe";
					case 21600000	: //+6
						return "Asia/Almaty";
					case 25200000	: //+7
						return "Asia/Krasnoyarsk";
					case 28800000	: //+8
						return "Asia/Irkutsk";
					case 32400000	: //+9
						return "Asia/Yakutsk";
					case 36000000	: //+10
						return "AET";
					case 39600000	: //+11
						return "Asia/Magadan";
					case 43200000	: //+12
						return "NST";

					case 34200000	: //+9.30
						return "Australia/Adelaide";
					case 37800000	: //+10.30
						return "Australia/Lord_Howe";
					case 45900000	: //+12.45
						return "Pacific/Chatham";
					// An offset with no case leaves the switch, and the method then returns the
					// invalid original ID.
					default : break;
				}
			}else{
				//ms 3 600 000
				switch(rawOffset){
					case -39600000 : //-11
						return "MIT";
					case -36000000 	: //-10
						return "HST";
					case -34200000	: //-9.30
						return "Pacific/Marquesas";
					case -32400000	: //-9
						return "Pacific/Gambier";
					case -28800000	: //-8
						return "Pacific/Pitcairn";
					case -25200000	: //-7
						return "PNT";
					case -21600000	: //-6
						return "America/Costa_Rica";
					case -18000000	: //-5
						return "IET";
					case -14400000 	: //-4
						return "PRT";
					case -10800000	: //-3
						return "AGT";
					case -7200000	: //-2
						return "America/Noronha";
					case -3600000	: //-1
						return "Atlantic/Cape_Verde";
					case 0	: //0
						return "GMT";
					case 3600000 : //+1
						return "Africa/Algiers";
					case 7200000	: //+2
						return "CAT";
					case 10800000	: //+3
						return "EAT";
					case 14400000	: //+4
						return "Asia/Dubai";
					case 16200000	: //+4.30
						return "Asia/Kabul";
					case 18000000	: //+5
						return "PLT";
					case 19800000	: //+5.30
						return "IST";
					case 20700000	: //+5.45
						return "Asia/Katmandu";
					case 21600000: //+6.00
						return "BST";
					case 23400000	: //+6.30
						return "Indian/Cocos";
					case 25200000	: //+7
						return "VST";
					case 28800000	: //+8
						return "CTT";
					case 32400000	: //+9
						return "JST";
					case 34200000	: //+9.30
						return "ACT";
					case 36000000	: //+10
						return "Australia/Brisbane";
					case 39600000	: //+11
						return "SST";
					case 41400000	: //+11.30
						return "Pacific/Norfolk";
					case 43200000	: //+12
						return "Pacific/Fiji";
					case 46800000	: //+13
						return "Pacific/Enderbury";
					case 50400000	: //+14
						return "Pacific/Kiritimati";
					default : break;
				}
			}
			//The TZ has not been found. Return the original ID.
		}
		// Reached when the default ID was valid or when no offset case matched. In the second case
		// the result can still be null, empty or contain a question mark.
		return tz;
	}

	/*This method returns the raw offset of the default time zone as a string.*/
	public String getTZRawOffset(){
		// The raw offset leaves out daylight saving and is turned into a decimal string of
		// milliseconds. For example, "-18000000" is five hours behind UTC.
		return java.util.TimeZone.getDefault().getRawOffset()+"";
	}

	/*Returns whether the default time zone uses daylight saving time.*/
	public boolean getTZUseDaylightTime(){
		return java.util.TimeZone.getDefault().useDaylightTime();
	}

}
