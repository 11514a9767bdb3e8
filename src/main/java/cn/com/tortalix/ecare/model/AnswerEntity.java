/*
 * Holds one answer option's id and text, whether the user picked it, and whether it counts as
 * correct. correct has no setter, so on an object built with new it stays false.
 */
package cn.com.tortalix.ecare.model;

/**
 * One answer option of a survey subject.
 */
public class AnswerEntity {

	private Integer id;
	private String content;
	private boolean selected;
	private boolean correct;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isCorrect() {
		return correct;
	}
}
