/*
 * A plain holder for a question's answer, type and image strings.
 */
package com.evsavo.logoquiztwo;

public class Question {
	public String ans;
	public String type;
	public String img;
}
