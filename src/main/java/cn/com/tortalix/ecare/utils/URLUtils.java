/*
 * Holds the server base address and the request paths joined to it. HOSTMAIN is a mutable static,
 * so reassigning it changes every request built from it afterwards.
 */
package cn.com.tortalix.ecare.utils;

public class URLUtils {
    public static String HOSTMAIN = "https://host.example:8090";

	
	/**
	 * Paths from here through URLUPDATE start with a slash and a context path, ready to append to
	 * HOSTMAIN, as UpdateChecker does with URLUPDATE.
	 */
	public final static String URLLOGIN ="/EcareServer/login!login20151110.do";
	public final static String URLFINDDEFHOSPITAL ="/EcareServer/comm!findDefHospital.do";
	
	public final static String URLFINDHOSPITALMENUS ="/EcareServer/menu!findHospitalMenus.do";
	
	public final static String URLFINDJTCY ="/EcareServer/user!findJtcy20151110.do";
	public final static String URLFINDBRJBXX ="/EcareServer/user!findBrJbxx.do";
	
	public final static String URLSAVEJTCY ="/EcareServer/user!saveJtcy.do";
	public final static String URLBUILDREOCRD ="/EcareServer/user!buildRecord.do";
	public final static String URLREGUSER ="/EcareServer/user!regUser.do";
	public final static String URLFINDPASSWORD ="/EcareServer/user!findPassword.do";
	public final static String URLTIECARD ="/EcareServer/user!tieCard.do";
	public final static String URLPERFECTUSER ="/EcareServer/user!perfectUser.do";
	public final static String URLSAVEMESSAGE ="/EcareServer/user!saveMessage.do";
	public final static String URLDELJTCY="/EcareServer/user!delJtcy.do";
	public final static String URLUPDATEJTCY="/EcareServer/user!updateJtcy.do";
	public final static String URLMODIFYPASWD="/EcareServer/user!modifyPaswd.do";
	public final static String URLFINDDZXXPROVINCE="/EcareServer/comm!findDzxxProvince.do";
	public final static String URLFINDDZXXCITY="/EcareServer/comm!findDzxxCity.do";
	public final static String URLFINDDZXXCITYBYPARENT="/EcareServer/comm!findDzxxCityByParent.do";
	public final static String URLFINDYXTYYXXK="/EcareServer/comm!findYxtYyxxk.do";
	/**
	 * This path sits under a different context path from the others.
	 */
	public final static String URLFINDHISLISTALL="/EcarePnServer/messages!findHisListAll.do";
	
	
	public final static String URLUPDATE ="/EcareServer/comm!findAndroidUpdateVersion.do";
	
	/**
	 * These have no leading slash or context path. Appending them straight to HOSTMAIN would run
	 * host and path together, so they need a base that already ends in a context path and a slash.
	 */
	public final static String URLFINDLASTTREE = "hospital!findLastTree.do";
	public final static String URLFINDNEXTTREE = "hospital!findNextTree.do";
	public final static String URLFINDSEARCHTREE = "hospital!findSearchTree.do";
	public final static String URLFINDMYDTM = "myddc!findMydtm.do";
	public final static String URLSAVEMYDDCXX = "myddc!saveMyddcxx.do";
	

	
	
	public final static String URLFINDJKZS="health!findJkzs.do";
	public final static String URLFINDIMGBYYYDM="common!findImgByYydm.do";
	
	/**
	 * Unlike the rest, this is a full absolute address with its own scheme and host.
	 */
	public final static String URLIMAGE = "http://203.0.113.10:8090/down/splash.png";
}
