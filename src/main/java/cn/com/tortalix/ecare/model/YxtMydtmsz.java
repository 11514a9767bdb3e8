/*
 * Holds one question's id, its text tmnr and its YxtMyddasz options. Because the class is
 * Serializable, the options list and its elements must serialise too for the question to travel
 * whole.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;
import java.util.List;

/**
 * Survey question (满意度调查题目) with its answer options, from myddc!findMydtm.do.
 */
public class YxtMydtmsz implements Serializable {

	private static final long serialVersionUID = -2230915446617286917L;
	private Integer id;
	private String tmnr;
	private List<YxtMyddasz> list;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTmnr() {
		return tmnr;
	}
	public void setTmnr(String tmnr) {
		this.tmnr = tmnr;
	}
	public List<YxtMyddasz> getList() {
		return list;
	}
	public void setList(List<YxtMyddasz> list) {
		this.list = list;
	}
}
