package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This helper is used to get user inputs using command line in a console
 */

public class UserInputUtilities {

	/**
	 * Set by each read: true when standard input had reached its end.
	 */
	private static boolean endOfInput = false;

	/**
	 * This method is used to get a boolean input from user interacting through
	 * console
	 * 
	 * @param query
	 * @return
	 */
	public static boolean getBooleanInput(String query) {
		boolean success = false;
		System.out.print(query + '?' + ' ' + '(' + 'y' + '/' + 'n' + ')' + ':'
				+ ' ');
		boolean validInput = false;

		while (!validInput) {
			// Repeats until y or n in either case. A failed read or the end of the input counts as n,
			// since no answer can follow.
			String input = userInput();
			if ("y".equalsIgnoreCase(input)) {
				success = true;
				validInput = true;
			} else if ("n".equalsIgnoreCase(input) || input == null || endOfInput) {
				success = false;
				validInput = true;
			}

			if (!validInput) {
				System.out.println("Invalid input. Try again.");
			}
		}

		return success;
	}

	public static String getStringInput(String query) {
		System.out.print("Please enter " + query + ':' + ' ');
		return userInput();
	}

	/**
	 * A variant of getStringInput that displays a default value of how the user
	 * would usually respond if queried.
	 * 
	 * @param query
	 *            The user will be prompted with this query.
	 * @param defaultValue
	 *            The default value to display for how the user would usually
	 *            respond.
	 * @return the user's response.
	 */
	public static String getStringInput(String query,
			String defaultValue) {
		System.out.print("Please enter " + query + '['
				+ defaultValue + ']' + ':' + ' ');
		return userInput();
	}

	/**
	 * Returns the text unchanged for every name, so all inputs stay Strings.
	 */
	public static Object convert(String param_name, String stringInput)
			throws Exception {
		return stringInput;
	}

	private static String userInput() {

		String retVal = null;
		System.out.print("");
		try {
			byte b[] = new byte[1024];
			// A single read of at most 1024 bytes. Longer input stays in System.in for the next
			// read.
			endOfInput = System.in.read(b) == -1;

			retVal = new String(b);
			// Strips the line end and the unused zero bytes of the buffer, which are all at or
			// below a space.
			retVal = retVal.trim();
		} catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
		}
		// Null only when the read threw.
		return retVal;
	}

	/**
	 * Prompts for a password and reads it from System.in while a separate
	 * thread echoes asterisks over the typed characters.
	 * 
	 * @return
	 */
	public static String readPassword(String query) {

		System.out.println("coming in the readpassword");
		EraserThread et = new EraserThread("Please enter " + query + ':'
				+ ' ');
		Thread mask = new Thread(et);
		// Starts before readLine and keeps overwriting the echoed characters until stopMasking.
		mask.start();
		String password = "";
		// read password from console
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			password = in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		et.stopMasking();
		return password;
	}

	/**
	 * Runnable that masks the password being typed by repeatedly printing a
	 * backspace followed by an asterisk.
	 */
	private static class EraserThread implements Runnable {
		private volatile boolean masking = true;

		/**
		 * @param prompt
		 *            The prompt displayed to the user
		 */
		public EraserThread(String prompt) {
			System.out.print(prompt);
			System.out.println("coming in the eraser thread");
		}

		/**
		 * Begin masking until asked to stop.
		 */
		public void run() {
			// The flag starts set, so a stopMasking that comes before this thread runs still ends it.
			while (masking) {
				// Repeats about every millisecond, so each typed character is soon covered by an
				// asterisk.
				System.out.print("\010*"); // backspace
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}

		/**
		 * Instruct the thread to stop masking.
		 */
		public void stopMasking() {
			masking = false;
		}
	}
}
