/*
 * Groups a category name lbmc with its YxtJkzssx entries. Because the class is Serializable, the
 * entries list and each YxtJkzssx must also be serialisable for the whole object to pass through
 * Java serialisation.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;
import java.util.List;

/**
 * Health-knowledge category (健康知识类别) with its entries, from health!findJkzs.do.
 */
public class YxtJkzslb implements Serializable {

	private static final long serialVersionUID = 8035361729902415713L;
	private String id;
	private String lbmc;
	private List<YxtJkzssx> jkzssxs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLbmc() {
		return lbmc;
	}
	public void setLbmc(String lbmc) {
		this.lbmc = lbmc;
	}
	public List<YxtJkzssx> getJkzssxs() {
		return jkzssxs;
	}
	public void setJkzssxs(List<YxtJkzssx> jkzssxs) {
		this.jkzssxs = jkzssxs;
	}
}
