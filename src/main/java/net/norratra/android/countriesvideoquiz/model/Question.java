/*
 * Models one question whose title is also its correct answer, along with image and video paths,
 * the player's chosen answer, earned points and the offered answers. Equality and hashing use the
 * title only.
 */
package net.norratra.android.countriesvideoquiz.model;

import java.io.Serializable;
import java.util.List;

/**
 * Question model
 * 
 */
public class Question implements Serializable {

	private static final long serialVersionUID = -3064484860200437320L;
	/**
	 * Question title
	 */
	public String title;
	/**
	 * Image path
	 */
	public String imageFile;
	/**
	 * Video path
	 */
	public String videoFile;
	/**
	 * User choosen answer
	 */
	public String choosenAnswer;
	/**
	 * Answered points
	 */
	public int points;
	/**
	 * Possible answers
	 */
	public List<String> possibleAnswers;

	public boolean isAnsweredCorrectly() {
		// A null choice counts as wrong; otherwise the match is exact and case-sensitive.
		return choosenAnswer == null ? false : choosenAnswer.equals(title);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Question other = (Question) obj;
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}

}
