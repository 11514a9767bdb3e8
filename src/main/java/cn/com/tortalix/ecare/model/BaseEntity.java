/*
 * Supplies the int ID that entity subclasses inherit, which @Id and @Column map to the column
 * named ID.
 */
package cn.com.tortalix.ecare.model;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Id;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class BaseEntity {
	@Id
	@Column(name = "ID")
	@JsonIgnoreProperties(ignoreUnknown=true)
	protected int ID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}
}
