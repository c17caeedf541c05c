/*
 * Serializable holder for one help entry: a number, a question and its answer, each read and
 * written through plain getters and setters.
 */
package com.brimetec.tchd.domin;

import java.io.Serializable;

/**
 * 使用帮助的问题与答案
 */
public class QuestionInfo implements Serializable {
	/**
	 * Defaults to 0 until setNo is called.
	 */
	private int no;
	private String question;
	private String answer;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
