/*
 * Holds one mutable row of six values (konobar, naplata, racun, datum, datumFisk, iznos), set by
 * the constructor and read or replaced through plain getters and setters, with no checks on any
 * value.
 */
package hr.taltalix.print.izvjestaji;

import java.math.BigDecimal;
import java.util.Date;

public class KonobarNaplataData {

	private String konobar;
	private String naplata;
	private Integer racun;
	private Date datum;
	private Date datumFisk;
	private BigDecimal iznos;
	
	
	/**
	 * Each field takes its like-named argument as given, nulls included.
	 */
	public KonobarNaplataData(String konobar, String naplata, Integer racun,
			Date datum, Date datumFisk, BigDecimal iznos) {
		super();
		this.datum = datum;
		this.datumFisk = datumFisk;
		this.iznos = iznos;
		this.konobar = konobar;
		this.naplata = naplata;
		this.racun = racun;
	}
	
	public Date getDatum() {
		return datum;
	}
	/**
	 * Stores the caller's Date reference, not a copy, so later changes to that object show through
	 * getDatum; setDatumFisk behaves the same.
	 */
	public void setDatum(Date datum) {
		this.datum = datum;
	}
	public Date getDatumFisk() {
		return datumFisk;
	}
	public void setDatumFisk(Date datumFisk) {
		this.datumFisk = datumFisk;
	}
	public BigDecimal getIznos() {
		return iznos;
	}
	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}
	public String getKonobar() {
		return konobar;
	}
	public void setKonobar(String konobar) {
		this.konobar = konobar;
	}
	public String getNaplata() {
		return naplata;
	}
	public void setNaplata(String naplata) {
		this.naplata = naplata;
	}
	public Integer getRacun() {
		return racun;
	}
	public void setRacun(Integer racun) {
		this.racun = racun;
	}
	
	
}
