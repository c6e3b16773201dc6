package net.norratra.android.countriesvideoquiz.model;

import java.io.Serializable;
import java.util.List;

/**
 * App user
 * 
 */
public class User implements Serializable {

	/**
	 * Points to unlock next level
	 */
	public final static int LEVEL_UNLOCK_POINTS = 6;
	/**
	 * Points to give for correct answer
	 */
	public final static int QUESTION_MIN_POINTS_REWARD = 1;
	/**
	 * Default points
	 */
	public final static int DEFAULT_POINTS = 0;

	private static final long serialVersionUID = 7775953793326630450L;

	/**
	 * List of user quiz levels
	 */
	public List<Level> levels;
}
