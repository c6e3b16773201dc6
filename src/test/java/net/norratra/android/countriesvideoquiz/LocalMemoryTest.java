/*
 * Checks the levels that LocalMemory builds from the app's shipped files on first use. It asserts
 * the names, the lock state and the question counts of the first three levels, the order and video
 * file of level 1's questions, and that each question's answers are six distinct titles taken from
 * those three levels.
 */
package net.norratra.android.countriesvideoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.model.LocalMemory;
import net.norratra.android.countriesvideoquiz.model.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalMemoryTest extends AppTestCase {

	@Test
	public void shippedFilesGiveLevelsInFileOrderWithTheirQuestionsAndSixDistinctAnswers() {
		List<Level> levels = LocalMemory.getUser(RuntimeEnvironment.getApplication()).levels;
		String[] titles = { "France", "Germany", "Italy", "United Kingdom" };
		List<String> allTitles = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			assertEquals("Level " + (i + 1), levels.get(i).name);
			// Only level 1 starts unlocked.
			assertEquals(i > 0, levels.get(i).locked);
			assertEquals(4, levels.get(i).questions.size());
			for (Question question : levels.get(i).questions) {
				allTitles.add(question.title);
			}
		}
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], levels.get(0).questions.get(i).title);
		}
		assertEquals("unitedkingdom", levels.get(0).questions.get(3).videoFile);
		for (Level level : levels) {
			for (Question question : level.questions) {
				// A set of six means no title repeats among the answers, and the question's own
				// title must be one of them.
				assertEquals(6, new HashSet<String>(question.possibleAnswers).size());
				assertTrue(question.possibleAnswers.contains(question.title));
				assertTrue(allTitles.containsAll(question.possibleAnswers));
			}
		}
	}
}
