/*
 * Holds seven string values for one exchange office record. The constructor sets them all
 * together, and each can afterwards be read and replaced through its own getter and setter pair.
 * Nothing is validated or derived, so nulls and empty strings are stored and returned unchanged.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

/**
 * Exchange office data: identification number, names, bank name, address and printer.
 */
public class Mjenjacnica {

    /**
     * Fields have package-level access, so other classes in this package can read or change them
     * directly without going through the setters.
     */
    String maticniBroj;
    String naziv1;
    String naziv2;
    String nazivBanke;
    String pbrIMjesto;
    String ulicaiBroj;
    String printer;

    /**
     * @param maticniBroj
     * @param naziv1
     * @param naziv2
     * @param nazivBanke
     * @param pbrIMjesto
     * @param ulicaiBroj
     * @param printer
     */
    public Mjenjacnica(
            String maticniBroj,
            String naziv1,
            String naziv2,
            String nazivBanke,
            String pbrIMjesto,
            String ulicaiBroj,
            String printer) {
        super();
        // Arguments are all strings and are assigned by position, so swapping two at a call site
        // still compiles and silently stores values in the wrong fields.
        this.maticniBroj = maticniBroj;
        this.naziv1 = naziv1;
        this.naziv2 = naziv2;
        this.nazivBanke = nazivBanke;
        this.pbrIMjesto = pbrIMjesto;
        this.ulicaiBroj = ulicaiBroj;
        this.printer = printer;
    }

    public String getPrinter() {
        return printer;
    }

    /**
     * Replaces the printer value with no check; a later getPrinter returns whatever was passed,
     * including null.
     */
    public void setPrinter(
            String printer) {
        this.printer = printer;
    }

    public String getMaticniBroj() {
        return maticniBroj;
    }

    public void setMaticniBroj(
            String maticniBroj) {
        this.maticniBroj = maticniBroj;
    }

    public String getNaziv1() {
        return naziv1;
    }

    public void setNaziv1(
            String naziv1) {
        this.naziv1 = naziv1;
    }

    public String getNaziv2() {
        return naziv2;
    }

    public void setNaziv2(
            String naziv2) {
        this.naziv2 = naziv2;
    }

    public String getNazivBanke() {
        return nazivBanke;
    }

    public void setNazivBanke(
            String nazivBanke) {
        this.nazivBanke = nazivBanke;
    }

    public String getPbrIMjesto() {
        return pbrIMjesto;
    }

    public void setPbrIMjesto(
            String pbrIMjesto) {
        this.pbrIMjesto = pbrIMjesto;
    }

    public String getUlicaiBroj() {
        return ulicaiBroj;
    }

    public void setUlicaiBroj(
            String ulicaiBroj) {
        this.ulicaiBroj = ulicaiBroj;
    }

}
