/*
 * Runs an interactive console session on the board loaded from the field2 resource, with a
 * SweeperHistory registered as its listener. Each input line is one command whose first character
 * picks the action. The board is printed after each command that completes, and bad coordinates
 * are reported without ending the loop.
 */
package zendevex.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SweeperTester {

	public static void main(String args[]) throws Exception {
		Sweeper sweeper = Sweeper.loadTestBoard("field2");
		
		System.out.println(sweeper.printField());

		// create the history for the sweeper
		SweeperHistory history = new SweeperHistory(sweeper);
		
		// and make the history listen to the sweeper actions
		sweeper.addSweeperListener(history);
		
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		System.out.print("> ");

		boolean running = true;

		while (running) {
			String cmd = br.readLine();

			// the end of the input ends the tester like "e"
			if (cmd == null) {
				break;
			}

			try {
				StringTokenizer st = new StringTokenizer(cmd);

				// Only the first character of the first token counts, so "reveal 3 4" acts like "r
				// 3 4"; a blank line has no token and is reported as needing coords.
				char verb = st.nextToken().charAt(0);

				switch (verb) {
				case 'f':
					// Coordinates are column then row: "f 2 5" calls getSquare(2, 5), which reads
					// squares[2][5].
					sweeper.flag(sweeper.getSquare(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
					break;
				case 'r':
					sweeper.reveal(sweeper.getSquare(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
					break;
				case 'c':
					sweeper.chord(sweeper.getSquare(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
					break;
				case 'k':
					System.out.println(sweeper.isSolved());
					break;
				case 'p':
					System.out.println("field = \n" + sweeper.printField());
					System.out.println("history = \n" + history);
					System.out.println("isReplaying = " + history.isReplaying());
					break;
				case 'y':
					history.step();
					break;
				case 'l':
					// The sweeper returned by the history replaces the one being played, so later
					// commands act on it.
					sweeper = history.replay();
					break;
				case 'e':
					running = false;
					break;
				default:
					System.out.println("I don't understand that.");
					break;
				}
				
				System.out.println(sweeper);
			} catch (NoSuchElementException e) {
				System.out.println("I need coords.");
			} catch (NumberFormatException e) {
				System.out.println("I don't understand your coords.");
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("I can't find your coords in the field.");
			}

			System.out.print("> ");
		}
	}
}
