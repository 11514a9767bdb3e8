/*
 * Holds a hospital's visiturl and the two Integer switches zzjd and brcx. Both switches can be
 * null, so a check such as getZzjd() == 1 unboxes the value and throws NullPointerException when
 * it is unset.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

/**
 * Hospital (医院信息) from comm!findYxtYyxxk.do, kept as JSON in preference "yydetail".
 * zzjd 1 = self-service card creation, brcx 1 = patient lookup.
 */
public class YxtYyxxk implements Serializable {

	private static final long serialVersionUID = -6719437004152388104L;
	private String visiturl;
	private Integer zzjd;
	private Integer brcx;

	public String getVisiturl() {
		return visiturl;
	}
	public void setVisiturl(String visiturl) {
		this.visiturl = visiturl;
	}
	public Integer getZzjd() {
		return zzjd;
	}
	public void setZzjd(Integer zzjd) {
		this.zzjd = zzjd;
	}
	public Integer getBrcx() {
		return brcx;
	}
	public void setBrcx(Integer brcx) {
		this.brcx = brcx;
	}
}
