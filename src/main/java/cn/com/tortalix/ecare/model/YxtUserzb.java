/*
 * Serializable bean with its own Integer id; it neither extends BaseEntity nor carries Jackson
 * annotations, so unknown JSON properties follow the ObjectMapper's own settings. The setters
 * store values unchanged. It repeats several fields of YxtUserzc with different types: dlrq is a
 * String here but a Date there, and xb, active and zclx are primitive ints here but Integers
 * there.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

public class YxtUserzb implements Serializable{
	
	
	/**
	 * Shares its value with YxtUserjtcy and YxtUserzc; this is harmless because serialization also
	 * checks the class name.
	 */
	private static final long serialVersionUID = -4298931421374296465L;
	private Integer id;
	private String csrq;
	private String dlmm;
	private String sfzh;
	private String dlzh;
	/**
	 * Primitive int, so an unset value, or a JSON null under Jackson's default settings, reads as
	 * 0, which cannot be told apart from a real code 0.
	 */
	private int xb;
	private String xbDis;
	private String name;
	private String lxdh;
	private int active;
	/**
	 * Each Dis field is a separate String that no code here derives from its int code.
	 */
	private String activeDis; 
	private int zclx;
	private String zclxDis;
	/**
	 * Unlike the other coded fields, mz is a String, and mzDis sits next to it as a separate
	 * value.
	 */
	private String mz;
	private String mzDis;
	/**
	 * Stored as plain text here, and dlrqDis holds a second string that is set independently.
	 */
	private String dlrq;
	private String dlrqDis;
	private String dldz;
	private String lxdz;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCsrq() {
		return csrq;
	}
	public void setCsrq(String csrq) {
		this.csrq = csrq;
	}
	public String getDlmm() {
		return dlmm;
	}
	public void setDlmm(String dlmm) {
		this.dlmm = dlmm;
	}
	public String getSfzh() {
		return sfzh;
	}
	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}
	public String getDlzh() {
		return dlzh;
	}
	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
	}
	public String getXbDis() {
		return xbDis;
	}
	public void setXbDis(String xbDis) {
		this.xbDis = xbDis;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLxdh() {
		return lxdh;
	}
	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public String getActiveDis() {
		return activeDis;
	}
	public void setActiveDis(String activeDis) {
		this.activeDis = activeDis;
	}
	public int getZclx() {
		return zclx;
	}
	public void setZclx(int zclx) {
		this.zclx = zclx;
	}
	public String getZclxDis() {
		return zclxDis;
	}
	public void setZclxDis(String zclxDis) {
		this.zclxDis = zclxDis;
	}
	public String getMz() {
		return mz;
	}
	public void setMz(String mz) {
		this.mz = mz;
	}
	public String getMzDis() {
		return mzDis;
	}
	public void setMzDis(String mzDis) {
		this.mzDis = mzDis;
	}
	public String getDlrq() {
		return dlrq;
	}
	public void setDlrq(String dlrq) {
		this.dlrq = dlrq;
	}
	public String getDlrqDis() {
		return dlrqDis;
	}
	public void setDlrqDis(String dlrqDis) {
		this.dlrqDis = dlrqDis;
	}
	public String getDldz() {
		return dldz;
	}
	public void setDldz(String dldz) {
		this.dldz = dldz;
	}
	public String getLxdz() {
		return lxdz;
	}
	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}
	

}
