/*
 * Serializable bean with ten private fields, each with a matching getter and setter, on top of the
 * ID inherited from BaseEntity. The setters store values as given, so fz and px can be null.
 * Unlike several sibling models it has no class-level @JsonIgnoreProperties, so unknown JSON
 * properties follow the ObjectMapper's own settings.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

/**
 * Answer option (满意度答案) of a survey question, in YxtMydtmsz's list: danr its text, fz its score.
 */
public class YxtMyddasz extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 6104368402249077360L;
	/**
	 * A separate field from the inherited int ID: getId/setId read and write this Integer,
	 * getID/setID the base field, and setting one leaves the other unchanged.
	 */
	private Integer id;
	private String danr;
	private Integer tmid;
	private String tmnr;
	private Integer fz;
	private Integer px;
	private Integer lbid;
	private String lbmc;
	private String yydm;
	private String yymc;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDanr() {
		return danr;
	}
	public void setDanr(String danr) {
		this.danr = danr;
	}
	public Integer getTmid() {
		return tmid;
	}
	public void setTmid(Integer tmid) {
		this.tmid = tmid;
	}
	public String getTmnr() {
		return tmnr;
	}
	public void setTmnr(String tmnr) {
		this.tmnr = tmnr;
	}
	public Integer getFz() {
		return fz;
	}
	public void setFz(Integer fz) {
		this.fz = fz;
	}
	public Integer getPx() {
		return px;
	}
	public void setPx(Integer px) {
		this.px = px;
	}
	public Integer getLbid() {
		return lbid;
	}
	public void setLbid(Integer lbid) {
		this.lbid = lbid;
	}
	public String getLbmc() {
		return lbmc;
	}
	public void setLbmc(String lbmc) {
		this.lbmc = lbmc;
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
