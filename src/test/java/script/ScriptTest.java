/*
 * Parses an XML script from a temporary file and steps a ScriptExecutor by hand in fixed 0.02 s
 * frames, logging what the script asks its one IScriptable to do. The anonymous player logs sound
 * names and, at the dialog question, returns a pause hook that holds the script until the test
 * sets an answer. Running the same file with True and then False shows the conditional takes
 * ifBlock or elseBlock by that answer, and checks the timing along the way.
 */
package script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import script.objects.ConditionSO;
import script.objects.DialogQuestionSO;
import script.objects.PlaySoundSO;

public class ScriptTest {
	/**
	 * The 0.5 s sleep lasts 25 steps of 0.02 s, which puts the question after step 20 and before
	 * step 40.
	 */
	private static final String SCRIPT = "<script>\n"
			+ "  <playSound name=\"first\" volume=\"1\"/>\n"
			+ "  <sleep time=\"0.5\"/>\n"
			+ "  <dialogQuestion id=\"q\" avatarName=\"Bob\" avatar=\"bob\" avatarRight=\"false\" positiveID=\"y\" negativeID=\"n\"/>\n"
			+ "  <conditional>\n"
			+ "    <dialogQuestionCondition/>\n"
			+ "    <ifBlock><playSound name=\"yes\" volume=\"1\"/></ifBlock>\n"
			+ "    <elseBlock><playSound name=\"no\" volume=\"1\"/></elseBlock>\n"
			+ "  </conditional>\n"
			+ "  <playSound name=\"last\" volume=\"1\"/>\n"
			+ "</script>\n";

	private final List<String> log = new ArrayList<>();
	private DialogQuestionSO asked;

	/** Logs the sounds and, like the HUD, holds the script at a question until it is answered. */
	private final IScriptable player = new IScriptable() {
		@Override
		public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
			if (so instanceof DialogQuestionSO) {
				asked = (DialogQuestionSO) so;
				log.add("question");
				// The hook reads the stored question's answer, so it can continue only once
				// setAnswer moves it off Undecided.
				return () -> asked.getAnswer() != ConditionSO.Condition.Undecided;
			}
			if (so instanceof PlaySoundSO) {
				log.add(((PlaySoundSO) so).name);
			}
			return null;
		}
	};

	@Test
	public void runsInOrderSleepsAndTheAnswerPicksTheBranch() throws Exception {
		File f = Files.createTempFile("script", ".xml").toFile();
		Files.write(f.toPath(), SCRIPT.getBytes("UTF-8"));

		assertEquals(Arrays.asList("first", "question", "yes", "last"), run(f, ConditionSO.Condition.True));
		assertEquals(Arrays.asList("first", "question", "no", "last"), run(f, ConditionSO.Condition.False));
	}

	private List<String> run(File f, ConditionSO.Condition answer) {
		// The log is shared by both runs, so it is emptied first and copied on return.
		log.clear();
		ScriptExecutor ex = new ScriptExecutor(new ScriptParser().read(new FileHandle(f)), "s", false);
		List<ScriptManager.IPauseScriptHook> hooks = new LinkedList<>();
		List<IScriptable> scriptables = new LinkedList<>();
		List<IScriptable> toAdd = new LinkedList<>(Arrays.asList(player));

		// ScriptManager's fixed 0.02 s steps, the pause hooks checked first.
		int step = 0;
		boolean finished = false;
		// The 100-step cap ends a script that never finishes, and assertTrue below then fails.
		while (!finished && step < 100) {
			// Step 20 is 0.4 s in, still inside the sleep.
			if (step == 20) {
				assertEquals(Arrays.asList("first"), log);
			} else if (step == 40) {
				// By step 40 (0.8 s) the question has been asked and is holding the script.
				assertEquals(Arrays.asList("first", "question"), log);
				asked.setAnswer(answer);
			}
			hooks.removeIf(ScriptManager.IPauseScriptHook::canContinue);
			finished = ex.update(0.02f, hooks, scriptables, toAdd);
			step++;
		}
		assertTrue(finished);
		// Since the answer only comes at step 40, the branch and the last sound must follow within
		// a few steps.
		assertFalse(step > 45);
		return new ArrayList<>(log);
	}
}
