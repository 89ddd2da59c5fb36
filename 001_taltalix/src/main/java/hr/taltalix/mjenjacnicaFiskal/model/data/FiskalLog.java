/*
 * Records the outcome of one fiscal send for an invoice: its serial number, year, storno flag and
 * message id, the send and processing times, the amount, and an optional error code and
 * description. One constructor leaves the error fields null and the other fills them in.
 * getVrijeme exposes the processing time as a clock string.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

import hr.taltalix.common.utilities.DateUtilities;

import java.math.BigDecimal;
import java.util.Date;

public class FiskalLog {

    /**
     * The fields have package access, so code in this package can write them directly and bypass
     * setters, including the 250-character limit on opisGreske.
     */
    String serijskiBroj;
    String godina;
    Boolean storno;
    String idPoruke;
    Date datumSlanja;
    Date datumObrade;
    String sifraGreske;
    String opisGreske;
    BigDecimal iznos;

    final static String TIME = "HH:mm:ss";

    public FiskalLog() {
    }

    /**
     * Leaves sifraGreske and opisGreske null, so a record built this way carries no error.
     */
    public FiskalLog(String serijskiBroj, String godina, Boolean storno, String idPoruke, Date datumSlanja, Date datumObrade, BigDecimal iznos) {
        this.serijskiBroj = serijskiBroj;
        this.godina = godina;
        this.storno = storno;
        this.idPoruke = idPoruke;
        this.datumSlanja = datumSlanja;
        this.datumObrade = datumObrade;
        this.iznos = iznos;
    }

    /**
     * Assigns opisGreske directly instead of through its setter, so a description longer than 250
     * characters is kept in full here.
     */
    public FiskalLog(String serijskiBroj, String godina, Boolean storno, String idPoruke, Date datumSlanja, Date datumObrade, String sifraGreske, String opisGreske, BigDecimal iznos) {
        this.serijskiBroj = serijskiBroj;
        this.godina = godina;
        this.storno = storno;
        this.idPoruke = idPoruke;
        this.datumSlanja = datumSlanja;
        this.datumObrade = datumObrade;
        this.sifraGreske = sifraGreske;
        this.opisGreske = opisGreske;
        this.iznos = iznos;
    }

    public String getGodina() {
        return godina;
    }

    public void setGodina(String godina) {
        this.godina = godina;
    }

    public Boolean getStorno() {
        return storno;
    }

    public void setStorno(Boolean storno) {
        this.storno = storno;
    }

    public String getSerijskiBroj() {
        return serijskiBroj;
    }

    public void setSerijskiBroj(String serijskiBroj) {
        this.serijskiBroj = serijskiBroj;
    }

    public String getIdPoruke() {
        return idPoruke;
    }

    public void setIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
    }

    public Date getDatumSlanja() {
        return datumSlanja;
    }

    public void setDatumSlanja(Date datumSlanja) {
        this.datumSlanja = datumSlanja;
    }

    public Date getDatumObrade() {
        return datumObrade;
    }

    public void setDatumObrade(Date datumObrade) {
        this.datumObrade = datumObrade;
    }

    public String getSifraGreske() {
        return sifraGreske;
    }

    public void setSifraGreske(String sifraGreske) {
        this.sifraGreske = sifraGreske;
    }

    public String getOpisGreske() {
        return opisGreske;
    }

    public void setOpisGreske(String opisGreske) {
        // Truncates to at most 250 characters. A null argument (no description) stays null.
        this.opisGreske = opisGreske != null && opisGreske.length() > 250 ? opisGreske.substring(0, 250) : opisGreske;
    }

    /**
     * Formats only datumObrade, not datumSlanja, as a 24-hour time such as 14:05:09, and drops the
     * date part.
     */
    public Object getVrijeme() {
        return DateUtilities.getFormatted(getDatumObrade(), TIME);
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }
}
