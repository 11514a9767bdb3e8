/*
 * Has no properties, only a fixed serialVersionUID, so changes to the class do not change its
 * serial identity.
 */
package cn.com.tortalix.ecare.model;

import java.io.Serializable;

/**
 * User-record payload that utils/UserRecord serialises; no caller reads or sets a property.
 */
public class UserRecords implements Serializable {

	private static final long serialVersionUID = 4408327931166390557L;
}
