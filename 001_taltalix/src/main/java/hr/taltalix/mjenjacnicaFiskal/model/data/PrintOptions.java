package hr.taltalix.mjenjacnicaFiskal.model.data;

/**
 * Način ispisa računa; vrijednost se zapisuje u configuration.properties (printOptions).
 */
public class PrintOptions {

	/** Pregled na ekranu. */
	public static final PrintOptions SCREEN = new PrintOptions(0);
	/** Ispis uz odabir pisača. */
	public static final PrintOptions PRINTER = new PrintOptions(1);
	/** Ispis na zadani pisač. */
	public static final PrintOptions DEFAULTPRINTER = new PrintOptions(2);
	/** Ispis na pisač mjenjačnice (MJENJACNICA.IME_PRINTERA). */
	public static final PrintOptions PRINTERMJE3 = new PrintOptions(3);

	private final int value;

	/**
	 * Any int is taken, with no range check. equals compares only the number, so new
	 * PrintOptions(2).equals(DEFAULTPRINTER) is true; compare with equals, never ==.
	 */
	public PrintOptions(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PrintOptions && ((PrintOptions) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
