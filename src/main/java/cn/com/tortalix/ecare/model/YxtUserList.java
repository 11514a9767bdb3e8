/*
 * Plain bean for one family member, with a getter and a setter for each property and a fixed
 * serialVersionUID. Only id and hzgx are Integers and may be null. Everything else, birth
 * included, is text, and nothing here validates or cross-checks any value.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

/**
 * Family member (家庭成员) as returned by user!findJtcy20151110.do, kept as JSON in preference
 * "userinfo".
 */
public class YxtUserList implements Serializable {

	private static final long serialVersionUID = -1385540623401861946L;
	/**
	 * id stays null until it is set; unboxing it to an int without a check throws
	 * NullPointerException.
	 */
	private Integer id;
	private String dlzh;
	private String name;
	private String certno;
	private String lxdh;
	private String lxdz;
	private String xbdis;
	/**
	 * hzgx is the only other Integer and can be null in the same way.
	 */
	private Integer hzgx;
	private String sfbk;
	private String patid;
	private String blh;
	/**
	 * dzcardno and cardno are two separate text values; nothing here keeps them consistent.
	 */
	private String dzcardno;
	private String cardno;
	/**
	 * birth is free text; nothing here parses it or checks its format.
	 */
	private String birth;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDlzh() {
		return dlzh;
	}
	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCertno() {
		return certno;
	}
	public void setCertno(String certno) {
		this.certno = certno;
	}
	public String getLxdh() {
		return lxdh;
	}
	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}
	public String getLxdz() {
		return lxdz;
	}
	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}
	public String getXbdis() {
		return xbdis;
	}
	public void setXbdis(String xbdis) {
		this.xbdis = xbdis;
	}
	public Integer getHzgx() {
		return hzgx;
	}
	public void setHzgx(Integer hzgx) {
		this.hzgx = hzgx;
	}
	public String getSfbk() {
		return sfbk;
	}
	public void setSfbk(String sfbk) {
		this.sfbk = sfbk;
	}
	public String getPatid() {
		return patid;
	}
	public void setPatid(String patid) {
		this.patid = patid;
	}
	public String getBlh() {
		return blh;
	}
	public void setBlh(String blh) {
		this.blh = blh;
	}
	public String getDzcardno() {
		return dzcardno;
	}
	public void setDzcardno(String dzcardno) {
		this.dzcardno = dzcardno;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
}
