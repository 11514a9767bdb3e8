/*
 * Maps one menu entry to table yxt_yycdk through the Table and Column annotations, and is also
 * Serializable. The same object can therefore be written to the table and also pass through Java
 * serialisation. The text columns hold codes, names, a url and an icon value. level, main, gnlb
 * and px are Integer objects, and nothing here checks any value.
 */
package cn.com.tortalix.ecare.model;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Table;
import java.io.Serializable;

/**
 * Hospital menu entry (医院菜单) as sent by menu!findHospitalMenus.do, cached in table yxt_yycdk.
 */
@Table(name = "yxt_yycdk")
public class YxtYycdk extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 3176902247817395510L;
	@Column(name = "yydm")
	private String yydm;
	@Column(name = "gnbm")
	private String gnbm;
	@Column(name = "gnmc")
	private String gnmc;
	@Column(name = "url")
	private String url;
	/**
	 * sfrz is text rather than a boolean, so any test of it has to compare strings.
	 */
	@Column(name = "sfrz")
	private String sfrz;
	@Column(name = "icon")
	private String icon;
	/**
	 * level, main, gnlb and px can each hold null; unboxing a null one to an int throws
	 * NullPointerException.
	 */
	@Column(name = "level")
	private Integer level;
	@Column(name = "main")
	private Integer main;
	@Column(name = "gnlb")
	private Integer gnlb;
	/**
	 * Because px can be null, sorting entries by it in Java needs a null check before the
	 * comparison.
	 */
	@Column(name = "px")
	private Integer px;

	public String getYydm() {
		return yydm;
	}
	public void setYydm(String yydm) {
		this.yydm = yydm;
	}
	public String getGnbm() {
		return gnbm;
	}
	public void setGnbm(String gnbm) {
		this.gnbm = gnbm;
	}
	public String getGnmc() {
		return gnmc;
	}
	public void setGnmc(String gnmc) {
		this.gnmc = gnmc;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSfrz() {
		return sfrz;
	}
	public void setSfrz(String sfrz) {
		this.sfrz = sfrz;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getMain() {
		return main;
	}
	public void setMain(Integer main) {
		this.main = main;
	}
	public Integer getGnlb() {
		return gnlb;
	}
	public void setGnlb(Integer gnlb) {
		this.gnlb = gnlb;
	}
	public Integer getPx() {
		return px;
	}
	public void setPx(Integer px) {
		this.px = px;
	}
}
