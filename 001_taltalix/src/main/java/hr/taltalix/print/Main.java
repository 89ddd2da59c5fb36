/*
 * Starts the program by constructing a ReportPrinter and discarding the reference.
 */
package hr.taltalix.print;

import hr.taltalix.common.print.ReportPrinter;

public class Main {
	
	public static void main(String[] args) {
		
		new ReportPrinter();

	}
}
