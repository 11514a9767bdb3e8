/*
 * Serializable data holder of six fields, each reached only through a plain getter and setter with
 * no checks or conversion. It keeps its own Integer id and does not extend BaseEntity, so it has
 * none of the @Id/@Column mapping that the subclasses of BaseEntity inherit.
 */
package cn.com.tortalix.ecare.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Jackson skips JSON properties that have no matching field instead of failing the whole
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class YxtJkzssx implements Serializable{

	private static final long serialVersionUID = -5645353416795384894L;
	/**
	 * All Integer fields stay null until set, so a caller that unboxes getId, getLbid or getPx to
	 * int must check for null first.
	 */
	private Integer id;
	private Integer lbid;
	private String sxmc;
	private String sxnr;
	private Integer px;
	private String zdbmid;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getLbid() {
		return lbid;
	}
	public void setLbid(Integer lbid) {
		this.lbid = lbid;
	}
	public String getSxmc() {
		return sxmc;
	}
	public void setSxmc(String sxmc) {
		this.sxmc = sxmc;
	}
	public String getSxnr() {
		return sxnr;
	}
	public void setSxnr(String sxnr) {
		this.sxnr = sxnr;
	}
	public Integer getPx() {
		return px;
	}
	public void setPx(Integer px) {
		this.px = px;
	}
	public String getZdbmid() {
		return zdbmid;
	}
	public void setZdbmid(String zdbmid) {
		this.zdbmid = zdbmid;
	}
	
	
}
