/*
 * Carries the data of one business premises as mutable fields: identifiers, address parts, working
 * hours, two dates, a name, a footer and a preset specification value. Every field is read and
 * written through its own getter and setter, and toString joins a subset of them into one line.
 * Most string fields start as empty strings, while the dates, name and footer start as null until
 * set.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

import java.util.Date;

/**
 * Implementation of {@code PoslovniProstor} object with attributes needed for data exchange with Fiscal server and fiscal printer.
 */
public class PoslovniProstor {

    // jedinstveni identifikator porezne osobe obveznika.
	private String oib = "";

    // oznaka poslovnoga prostora
	private String oznakaPoslovnogProstora = "";

    // oznaka naplatnog uređaja
    private String oznakaNaplatnogUredaja = "";

    // ulica
	private String ulica = "";

    // kucni broj
	private String kucniBroj = "";

    // kucni broj dodatak
	private String kucniBrojDodatak = "";

    // poštanski broj
	private String brojPoste = "";

    // naselje
	private String naselje = "";

    // radno vrijeme
    private String radnoVrijeme = "";

    // datum početka primjene poslovnog prostora
	private Date datumPocetkaPrimjene;

    // datum fiskalizacije poslovnog prostora
	private Date datumFiskalizacije;

    // broj specifikacije namjene razmjene podataka računalom
	private String specNamj = "94114100359";

    /**
     * Unlike most string fields this one has no initializer, so getNaziv returns null until
     * setNaziv is called; the same holds for podnozje below.
     */
    private String naziv;

    private String podnozje;

    public String getKucniBrojDodatak() {
        return kucniBrojDodatak;
    }

    public void setKucniBrojDodatak(
            String kucniBrojDodatak) {
        this.kucniBrojDodatak = kucniBrojDodatak;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(
            String naziv) {
        this.naziv = naziv;
    }

    public String getOznakaNaplatnogUredaja() {
        return oznakaNaplatnogUredaja;
    }

    public void setOznakaNaplatnogUredaja(
            String oznakaNaplatnogUredaja) {
        this.oznakaNaplatnogUredaja = oznakaNaplatnogUredaja;
    }

    public String getOib() {
        return oib;
    }

    public String getKucniBroj() {
        return kucniBroj;
    }

    public void setKucniBroj(
            String kucniBroj) {
        this.kucniBroj = kucniBroj;
    }

    /**
     * Stores any value, including null; toString would then print the text null in the
     * identifier's place.
     */
    public void setOib(
            String oib) {
        this.oib = oib;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(
            String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    public String getUlica() {
        return ulica;
    }

    public void setUlica(
            String ulica) {
        this.ulica = ulica;
    }

    public String getBrojPoste() {
        return brojPoste;
    }

    public void setBrojPoste(
            String brojPoste) {
        this.brojPoste = brojPoste;
    }

    public String getNaselje() {
        return naselje;
    }

    public void setNaselje(
            String naselje) {
        this.naselje = naselje;
    }

    public String getRadnoVrijeme() {
        return radnoVrijeme;
    }

    public void setRadnoVrijeme(
            String radnoVrijeme) {
        this.radnoVrijeme = radnoVrijeme;
    }

    public Date getDatumPocetkaPrimjene() {
        return datumPocetkaPrimjene;
    }

    public void setDatumPocetkaPrimjene(
            Date datumPocetkaPrimjene) {
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
    }

    /**
     * Dates are returned and stored as the same mutable Date reference, so a caller changing that
     * object also changes this record.
     */
    public Date getDatumFiskalizacije() {
        return datumFiskalizacije;
    }

    public void setDatumFiskalizacije(
            Date datumFiskalizacije) {
        this.datumFiskalizacije = datumFiskalizacije;
    }

    /**
     * Returns the value preset at construction unless setSpecNamj has replaced it.
     */
    public String getSpecNamj() {
        return specNamj;
    }

    public void setSpecNamj(
            String specNamj) {
        this.specNamj = specNamj;
    }

    @Override
    public String toString(
    ) {
        // Joins oib, postal number, settlement, street and house number, each after two spaces and
        // a one-letter marker; for oib 1, brojPoste 2, naselje A, ulica B and kucniBroj 3 it
        // yields "1  b2  nA  uB  k3". House number suffix, labels, dates, name and footer are left
        // out, and a fresh object gives "  b  n  u  k".
        return oib + "  b" + brojPoste + "  n" + naselje + "  u" + ulica + "  k" + kucniBroj;
    }

    public void setPodnozje(
            String podnozje) {
        this.podnozje = podnozje;
    }

    public String getPodnozje() {
        return podnozje;
    }

}
