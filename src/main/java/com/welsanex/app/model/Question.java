/*
 * Pairs a security question's server id with its text, filled from the SQID and Question keys of
 * the list reply.
 */
package com.welsanex.app.model;

/**
 * 密保问题
 */
public class Question {

	private int SQID;
	private String question;

	public int getSQID() {
		return SQID;
	}

	public void setSQID(int SQID) {
		this.SQID = SQID;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
