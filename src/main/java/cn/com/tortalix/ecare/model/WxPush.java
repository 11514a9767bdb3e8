/*
 * Maps one push notification to a row of table WX_PUSH through the Table and Column annotations.
 * The annotation names, not the Java field names, are what the store uses. Unlike EMMessageLocal
 * it declares no Id field of its own and relies on BaseEntity for anything beyond these columns.
 * Every value is kept as text, including time, senddate and the isshow flag. There are only
 * getters and setters, with no checks, so a caller can store any mix of values.
 */
package cn.com.tortalix.ecare.model;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Table;

/**
 * Push notification stored by Notifier in table WX_PUSH.
 */
@Table(name = "WX_PUSH")
public class WxPush extends BaseEntity {

	/**
	 * xh is text even when it holds digits, so sorting by it compares character by character.
	 */
	@Column(name = "xh")
	private String xh;
	@Column(name = "title")
	private String title;
	@Column(name = "message")
	private String message;
	/**
	 * time and senddate are separate text columns; nothing here ties one to the other or checks
	 * their format.
	 */
	@Column(name = "time")
	private String time;
	@Column(name = "type")
	private String type;
	@Column(name = "accountname")
	private String accountname;
	@Column(name = "mobilephone")
	private String mobilephone;
	@Column(name = "hospitalcode")
	private String hospitalcode;
	@Column(name = "senddate")
	private String senddate;
	/**
	 * isshow is text rather than a boolean, so any test of it has to compare strings.
	 */
	@Column(name = "isshow")
	private String isshow;
	@Column(name = "memo")
	private String memo;
	/**
	 * yydm sits beside hospitalcode as a second plain-text column; nothing here keeps the two in
	 * step.
	 */
	@Column(name = "yydm")
	private String yydm;
	@Column(name = "yymc")
	private String yymc;

	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAccountname() {
		return accountname;
	}
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	public String getMobilephone() {
		return mobilephone;
	}
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
	public String getHospitalcode() {
		return hospitalcode;
	}
	public void setHospitalcode(String hospitalcode) {
		this.hospitalcode = hospitalcode;
	}
	public String getSenddate() {
		return senddate;
	}
	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}
	public String getIsshow() {
		return isshow;
	}
	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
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
}
