/*
 * Carries one card record: an Integer jtcyid and nine text fields, with getters and setters only
 * and a fixed serialVersionUID. Nothing validates or cross-checks the values, so callers must fill
 * them consistently before sending.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

/**
 * Card of a family member, sent to user!tieCard.do and user!buildRecord.do.
 */
public class YxtUsercard implements Serializable {

	private static final long serialVersionUID = 5921733059482913372L;
	/**
	 * jtcyid is the only Integer and stays null until it is set, so unboxing it without a check
	 * throws NullPointerException.
	 */
	private Integer jtcyid;
	private String sfzh;
	private String cardtype;
	/**
	 * cardtype and cardno are independent text values; nothing here checks that a number suits its
	 * type.
	 */
	private String cardno;
	private String dlzh;
	private String yydm;
	private String yymc;
	private String blh;
	private String hzxm;
	private String birth;

	public Integer getJtcyid() {
		return jtcyid;
	}
	public void setJtcyid(Integer jtcyid) {
		this.jtcyid = jtcyid;
	}
	public String getSfzh() {
		return sfzh;
	}
	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getDlzh() {
		return dlzh;
	}
	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}
	public String getYydm() {
		return yydm;
	}
	public void setYydm(String yydm) {
		this.yydm = yydm;
	}
	public String getYymc() {
		return yymc;
	}
	public void setYymc(String yymc) {
		this.yymc = yymc;
	}
	public String getBlh() {
		return blh;
	}
	public void setBlh(String blh) {
		this.blh = blh;
	}
	public String getHzxm() {
		return hzxm;
	}
	public void setHzxm(String hzxm) {
		this.hzxm = hzxm;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
}
