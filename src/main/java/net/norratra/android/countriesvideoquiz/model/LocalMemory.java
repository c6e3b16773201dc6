/*
 * Keeps the app's single User in a static field and fills it lazily: getUser loads it once, either
 * by deserializing a private file or, when none exists yet, by building levels and questions from
 * two CSV assets and drawing wrong answers for every question. saveUser serializes whatever that
 * field holds back to the same file. clear deletes the file without touching the copy already in
 * memory, so getUser keeps returning it until the process restarts.
 */
package net.norratra.android.countriesvideoquiz.model;

import android.content.Context;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Local memory
 * 
 */
public class LocalMemory {

	/**
	 * Each question gets this many answers: its own title plus five distinct others.
	 */
	private static final int POSSIBLE_ANSWERS_NB = 6;
	private static final String USER_FILE = "userV3.data";
	private static final String QUESTIONS_FILE = "questions.csv";
	private static final String LEVELS_FILE = "levels.csv";
	private static final String TAG = LocalMemory.class.getName();
	private static User user;

	private static void load(final Context context) throws IOException,
			ClassNotFoundException {
		if (memoryFileExists(context)) {
			loadFromMemoryFile(context);
		} else {
			final InputStream levelsStream = context.getAssets().open(
					LEVELS_FILE);
			final InputStream questionsStream = context.getAssets().open(
					QUESTIONS_FILE);
			LocalMemory.loadFromStream(levelsStream, questionsStream);
		}
	}

	private static void loadFromStream(final InputStream levelsStream,
			final InputStream questionsStream) throws IOException {
		LocalMemory.user = new User();
		final InputStreamReader questionsStreamReader = new InputStreamReader(
				questionsStream);
		final CSVReader questionsCsvReader = new CSVReader(
				questionsStreamReader);
		// All question rows are read up front because loadQuestions scans the full list once for
		// each level.
		final List<String[]> questions = questionsCsvReader.readAll();
		final InputStreamReader levelsStreamReader = new InputStreamReader(
				levelsStream);
		final CSVReader levelsCsvReader = new CSVReader(levelsStreamReader);
		user.levels = new ArrayList<Level>();
		String[] line;
		while ((line = levelsCsvReader.readNext()) != null) {
			final Level level = new Level();
			level.name = line[0];
			// Only the text true, in any case, locks the level; anything else leaves it unlocked.
			level.locked = Boolean.parseBoolean(line[1]);
			loadQuestions(level, questions);
			LocalMemory.user.levels.add(level);
		}
		// Setting questions possible answers
		presetPossibleAnswers(LocalMemory.user.levels);
		levelsCsvReader.close();
		questionsCsvReader.close();
	}

	private static void presetPossibleAnswers(final List<Level> levels) {
		// The pool holds every title from every level, so wrong answers can come from other
		// levels. The loop below ends only once six distinct titles are found, so the pool needs
		// at least six.
		final ArrayList<String> answersPool = new ArrayList<String>();
		for (final Level level : levels) {
			for (final Question question : level.questions) {
				answersPool.add(question.title);
			}
		}
		final Random random = new Random(System.nanoTime());
		for (final Level level : levels) {
			for (final Question question : level.questions) {
				question.possibleAnswers = new ArrayList<String>(
						POSSIBLE_ANSWERS_NB);
				question.possibleAnswers.add(question.title);
				while (question.possibleAnswers.size() < POSSIBLE_ANSWERS_NB) {
					final String possibleAnswer = answersPool.get(random
							.nextInt(answersPool.size()));
					// The contains check skips repeats, including the correct title, so the
					// answers stay distinct.
					if (!question.possibleAnswers.contains(possibleAnswer)) {
						question.possibleAnswers.add(possibleAnswer);
					}
				}
				Collections.shuffle(question.possibleAnswers);
			}
		}
	}

	private static void loadQuestions(final Level level,
			final List<String[]> questions) throws IOException {
		for (final String[] line : questions) {
			// Rows with fewer than four columns are skipped; column 3 names the level the row
			// belongs to.
			if (line.length >= 4) {
				final String levelName = line[3];
				if (levelName.equals(level.name)) {
					final Question question = new Question();
					question.title = line[0];
					question.imageFile = line[1];
					question.videoFile = line[2];
					level.questions.add(question);
				}
			}
		}
	}

	private static void loadFromMemoryFile(final Context context)
			throws IOException, ClassNotFoundException {
		final FileInputStream fis = context.openFileInput(USER_FILE);
		try {
			final ObjectInputStream restore = new ObjectInputStream(fis);
			user = (User) restore.readObject();
		} finally {
			// Closing the file stream in finally also covers a failed read or cast.
			fis.close();
		}
	}

	/**
	 * Saves user to local memory
	 * 
	 * @param context
	 * @throws IOException
	 */
	public static void saveUser(final Context context) throws IOException {
		final FileOutputStream fos = context.openFileOutput(USER_FILE,
				Context.MODE_PRIVATE);
		final ObjectOutputStream save = new ObjectOutputStream(fos);
		save.writeObject(user);
		save.close();
	}

	/**
	 * Exceptions are logged rather than thrown, so callers get whatever user holds afterwards,
	 * which is null if loading failed before a User was created.
	 */
	public static User getUser(final Context context) {
		if (user == null) {
			try {
				load(context);
			} catch (final Exception e) {
				Log.e(TAG, "Cannot create user", e);
			}
		}
		return user;
	}

	private static boolean memoryFileExists(final Context context) {
		final File file = new File(context.getFilesDir(), USER_FILE);
		return file.exists();
	}

	public static void clear(final Context context) {
		final File file = new File(context.getFilesDir(), USER_FILE);
		file.delete();
	}
}
