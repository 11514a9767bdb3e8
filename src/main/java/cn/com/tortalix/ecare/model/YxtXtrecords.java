/*
 * Serializable record of four strings plus an Integer id, built either empty or from the four
 * strings through the convenience constructor.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

public class YxtXtrecords implements Serializable {

	private static final long serialVersionUID = 2151241645942786283L;
	private Integer id;
	private String username;
	private String clrq;
	private String clsj;
	private String xt;

	/**
	 * Lets frameworks create an empty instance and fill it through the setters.
	 */
	public YxtXtrecords() {

	}

	/**
	 * Leaves id null, so a record built this way has no id until setId is called.
	 */
	public YxtXtrecords(String username, String clrq, String clsj, String xt) {
		this.username = username;
		this.clrq = clrq;
		this.clsj = clsj;
		this.xt = xt;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getClrq() {
		return clrq;
	}

	public void setClrq(String clrq) {
		this.clrq = clrq;
	}

	public String getClsj() {
		return clsj;
	}

	public void setClsj(String clsj) {
		this.clsj = clsj;
	}

	public String getXt() {
		return xt;
	}

	public void setXt(String xt) {
		this.xt = xt;
	}
}
