/*
 * Describes one survey subject: its id, its position index, its type, its text and its
 * AnswerEntity options. The choice is recorded by flipping the selected flags inside the answers
 * list.
 */
package cn.com.tortalix.ecare.model;

import java.util.List;

/**
 * One survey subject shown by MyddcActivity; type 0 is single choice.
 */
public class SubjectEntity {

	private Integer id;
	private int index;
	private int type;
	private String content;
	/**
	 * answers stays null until setAnswers is called, so callers iterating it need a null check.
	 */
	private List<AnswerEntity> answers;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<AnswerEntity> getAnswers() {
		return answers;
	}
	public void setAnswers(List<AnswerEntity> answers) {
		this.answers = answers;
	}
}
