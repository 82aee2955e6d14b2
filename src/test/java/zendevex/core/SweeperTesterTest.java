/*
 * Feeds command lines to SweeperTester.main and checks the reply printed after each "> " prompt,
 * including replaying a game step by step.
 */
package zendevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Runs SweeperTester.main on typed commands and reads what it prints. */
class SweeperTesterTest {

	/**
	 * Swaps in piped standard input and a capturing output, and restores both in finally even if
	 * main throws.
	 */
	static String run(String commands) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(commands.getBytes()));
			System.setOut(new PrintStream(printed, true));
			SweeperTester.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void startsOnField2AndAnswersEachCommand() throws Exception {
		// Splitting on the prompt gives the opening board first, then one reply per command in
		// order, so nine commands give ten pieces.
		String[] replies = run("f 1 1\nr 4 0\nc 2 0\nk\nzz\nr\nr a b\nr 20 20\ne\n").split("> ");
		assertTrue(replies[0].contains("(1)") && replies[0].contains("(2)"));
		assertTrue(replies[1].contains("[ ]{1}[ ]"));
		assertTrue(replies[2].startsWith("+--0") && replies[2].contains("0 [ ][ ] 1        "));
		assertTrue(replies[3].contains("0 [ ] 1  1 "));
		assertTrue(replies[4].startsWith("false"));
		assertTrue(replies[5].startsWith("I don't understand that."));
		assertEquals("I need coords.\n", replies[6]);
		assertEquals("I don't understand your coords.\n", replies[7]);
		assertEquals("I can't find your coords in the field.\n", replies[8]);
		assertTrue(replies[9].startsWith("+--0"));
		assertEquals(10, replies.length);
		// A fresh field2 answers k with false followed by the board.
		assertTrue(run("k\n").endsWith("false\n" + Sweeper.loadTestBoard("field2") + "\n> "));
	}

	@Test
	void replaysTheGameStepByStep() throws Exception {
		// Reveal (4,0) records 28 cascade reveals, so the flag becomes step 29; after l, one y
		// plays all 28 reveals, the next plays the flag, and the last p, reply 35, ends with the
		// board as played.
		String[] replies = run("r 4 0\nf 6 2\np\nl\ny\np\n" + "y\n".repeat(28) + "p\ne\n").split("> ");
		String played = replies[2];
		assertTrue(replies[3].contains("history = \n  1 reveal (4, 0)\n"));
		assertTrue(replies[3].contains("\n  29 flag (6, 2)\n"));
		assertTrue(replies[4].contains("[ ][ ][ ][ ][ ][ ][ ][ ][ ]"));
		assertTrue(replies[6].contains("isReplaying = true"));
		assertTrue(replies[6].contains("\n* 29 flag (6, 2)\n"));
		assertTrue(replies[35].contains("isReplaying = false"));
		assertTrue(replies[35].endsWith(played));
	}
}
