/*
 * Holds the data of one receipt: a timestamp, a sequence number, a total, a konobarOib string, a
 * naknadnaDostavaFiskRacuna flag and a paragon string. The constructor sets every field, and the
 * class has getters only.
 */
package hr.taltalix.fiskalizacija;

import java.math.BigDecimal;
import java.util.Date;

public class Racun {

	private Date datumVrijeme;
	private Integer redniBrojRacuna;
	private BigDecimal total;
	private String konobarOib;
	private boolean naknadnaDostavaFiskRacuna;
	private String paragon;
	
	/**
	 * Arguments are stored exactly as passed, with no null or range checks.
	 */
	public Racun(Date datumVrijeme, Integer redniBrojRacuna, BigDecimal total, 
			String konobarOib, boolean naknadnaDostavaFiskRacuna, String paragon) {
		super();
		this.datumVrijeme = datumVrijeme;
		this.redniBrojRacuna = redniBrojRacuna;
		this.total = total;
		this.konobarOib = konobarOib;
		this.naknadnaDostavaFiskRacuna = naknadnaDostavaFiskRacuna;
		this.paragon = paragon;
	}

	/**
	 * Returns the stored Date object itself, so changes a caller makes to it appear in this
	 * receipt.
	 */
	public Date getDatumVrijeme() {
		return datumVrijeme;
	}
	
	public Integer getRedniBrojRacuna() {
		return redniBrojRacuna;
	}
	
	public BigDecimal getTotal() {
		return total;
	}
	
	public String getKonobarOib() {
		return konobarOib;
	}
	
	public boolean isNaknadnaDostavaFiskRacuna() {
		return naknadnaDostavaFiskRacuna;
	}
	
	public String getParagon() {
		return paragon;
	}
}
