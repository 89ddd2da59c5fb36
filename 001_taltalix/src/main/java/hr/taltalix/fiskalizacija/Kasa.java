/*
 * Holds the taxpayer's tax number, the VAT-system flag, and the premises and device markers that
 * both request factories read, with no setters.
 */
package hr.taltalix.fiskalizacija;

public class Kasa {

    private String oibObveznika;
    private Boolean USustavuPdv;
    private String oznakaPoslovnogProstora;
    private String oznakaNaplatnogUredjaja;


    /**
     * Stores the arguments without checks, so nulls are accepted here. Only the full-version
     * factory rejects null markers.
     */
    public Kasa(String oibObveznika, Boolean USustavuPdv, String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja ) {
        this.oibObveznika = oibObveznika;
        this.USustavuPdv = USustavuPdv;
        this.oznakaPoslovnogProstora=oznakaPoslovnogProstora;
        this.oznakaNaplatnogUredjaja=oznakaNaplatnogUredjaja;
    }

    public String getOibObveznika() {
        return oibObveznika;
    }

    public Boolean getUSustavuPdv() {
        return USustavuPdv;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public String getOznakaNaplatnogUredjaja() {
        return oznakaNaplatnogUredjaja;
    }
}
