/*
 * Pairs a code with display text. toString returns the text, so a list that renders items by
 * toString shows the label while the code stays available for the chosen item.
 */
package cn.com.tortalix.ecare.model;

/**
 * Item of a selection popup: a code and the text shown for it.
 */
public class Node {

	private String code;
	private String text;

	public Node(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}
	public String getText() {
		return text;
	}

	/** The popup's list adapter shows this. */
	@Override
	public String toString() {
		return text;
	}
}
