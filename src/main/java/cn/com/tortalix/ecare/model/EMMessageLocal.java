/*
 * Maps one row of table EMMessageLocal field by field through the Table, Id and Column
 * annotations. The name in each annotation, not the Java field name, is what the store reads and
 * writes. Every value except id is kept as text, including time and the read flag isread.
 */
package cn.com.tortalix.ecare.model;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Id;
import cn.com.tortalix.ecare.ahibernate.annotation.Table;

/**
 * Locally stored message shown by MessageActivity (table EMMessageLocal); dlzh 'winning' marks a
 * message for every account of that yydm. Not a BaseEntity: its key column must be named id, as
 * the queries read rows back by the key "id".
 */
@Table(name = "EMMessageLocal")
public class EMMessageLocal {

	/**
	 * id is an Integer, not an int, so an object that has no key yet can hold null here.
	 */
	@Id
	@Column(name = "id")
	private Integer id;
	@Column(name = "xh")
	private String xh;
	@Column(name = "title")
	private String title;
	@Column(name = "message")
	private String message;
	/**
	 * time is text, so any ordering on this column is by characters; only a fixed-width format
	 * sorts in time order.
	 */
	@Column(name = "time")
	private String time;
	@Column(name = "msgtype")
	private String msgtype;
	@Column(name = "dlzh")
	private String dlzh;
	@Column(name = "yydm")
	private String yydm;
	/**
	 * isread is text rather than a boolean, so any test of it has to compare strings.
	 */
	@Column(name = "isread")
	private String isread;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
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
	public String getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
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
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
}
