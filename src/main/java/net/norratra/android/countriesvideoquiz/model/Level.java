/*
 * Holds one quiz level's name, lock and played flags and questions, and derives its score and pass
 * state from them. Equality and hashing use the name only, so two levels with the same name match
 * whatever their questions.
 */
package net.norratra.android.countriesvideoquiz.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Level discipline
 * 
 */
public class Level implements Serializable {

	private static final long serialVersionUID = -3753706109245713939L;

	/**
	 * Level name
	 */
	public String name;
	/**
	 * Flag indicate if level was played
	 */
	public int played;
	/**
	 * Level questions
	 */
	public List<Question> questions;
	/**
	 * Flag indicate if level is locked
	 */
	public boolean locked;

	public Level() {
		super();
		this.questions = new ArrayList<Question>();
	}

	/**
	 * Adds each question's points to the zero default; for example, six questions worth one point
	 * each give 6.
	 */
	public int countPoints() {
		int points = User.DEFAULT_POINTS;
		for (final Question question : questions) {
			points += question.points;
		}
		return points;
	}

	/**
	 * Is level passed
	 * 
	 * @return passed or not
	 */
	public boolean passed() {
		// With the threshold of 6, a total of 6 passes and 5 does not.
		return countPoints() >= User.LEVEL_UNLOCK_POINTS;
	}

	/**
	 * Leaves locked and played untouched, so only answers and points are cleared.
	 */
	public void reset() {
		for (final Question question : questions) {
			question.choosenAnswer = null;
			question.points = 0;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		final Level other = (Level) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	/**
	 * Answers are shuffled inside each question before the question order itself is shuffled; both
	 * lists change in place.
	 */
	public void randomize() {
		for (final Question question : questions) {
			Collections.shuffle(question.possibleAnswers);
		}
		Collections.shuffle(questions);
	}
}
