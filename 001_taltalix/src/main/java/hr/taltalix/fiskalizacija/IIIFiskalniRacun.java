/*
 * Builds the simple RacunZahtjev body, which Simple XML serializes into the tns namespace.
 * Zaglavlje holds the message id and the processing time, and Racun holds the receipt data, with
 * its number split into a nested BrRac group. createNewFiskalniRacun gathers every value: the
 * taxpayer identity and the premises and device markers come from Kasa, the number, time, total,
 * operator, delivery flag and paragon come from Racun, and the payment code comes from the caller.
 * The other members are plain accessors, so any field can still be adjusted after the factory runs
 * and before serialization.
 */
package hr.taltalix.fiskalizacija;

import hr.taltalix.common.utilities.DateUtilities;

import java.util.Date;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Dokument u zahtjevu za slanje
 * racuna u kontekstu fiskalizacije
 */

@Root(name = "RacunZahtjev")
@Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix = "tns")
@NamespaceList({
        @Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix="tns"),
        @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix="xsi")
})
public class IIIFiskalniRacun {

    // Pattern used for both timestamps: two-digit day and month, a four-digit year, a literal T,
    // then zero-padded 24-hour hours, minutes and seconds.
    static final String DATE_TIME ="dd.MM.yyyy'T'HH:mm:ss";

    @Path("tns:Zaglavlje")
    @Element(name = "tns:IdPoruke")
    private String idPoruke;


    @Path("tns:Zaglavlje")
    @Element(name = "tns:DatumVrijeme")
    private String datumVrijeme;


    @Path("tns:Racun")
    @Element(name = "tns:Oib")
    private String oib;


    @Path("tns:Racun")
    @Element(name = "tns:USustPdv")
    private Boolean uSustavuPdv;


    @Path("tns:Racun")
    @Element(name = "tns:DatVrijeme")
    private String datumVrijemeRacuna;


    // Defaults to N, and the factory sets N again, so every instance it builds carries this value.
    @Path("tns:Racun")
    @Element(name = "tns:OznSlijed")
    private String oznakaSlijednostiBrojaRacuna="N";


    // These three fields nest one level deeper, under Racun/BrRac, so the receipt number, premises
    // marker and device marker are written together as one group.
    @Path("tns:Racun/tns:BrRac")
    @Element(name = "tns:BrOznRac")
    private Integer brojcanaOznakaRacuna;


    @Path("tns:Racun/tns:BrRac")
    @Element(name = "tns:OznPosPr")
    private String oznakaPoslovnogProstora;


    @Path("tns:Racun/tns:BrRac")
    @Element(name = "tns:OznNapUr")
    private String oznakaNaplatnogUredjaja;


    @Path("tns:Racun")
    @Element(name = "tns:IznosOslobPdv")
    private String iznosOslobPdv;


    @Path("tns:Racun")
    @Element(name = "tns:IznosUkupno")
    private String iznosUkupno;


    @Path("tns:Racun")
    @Element(name = "tns:NacinPlac")
    private String nacinPlacanjaSifra;


    @Path("tns:Racun")
    @Element(name = "tns:OibOper")
    private String oibOperatera;


    @Path("tns:Racun")
    @Element(name = "tns:NakDost")
    private Boolean oznakaNaknadneDostave=false;


    // This is the only element in the class declared optional, so it is the one field the XML
    // mapping lets stay null when written.
    @Path("tns:Racun")
    @Element(name = "tns:ParagonBrRac", required = false)
    private String paragonBrRac;


    public static IIIFiskalniRacun createNewFiskalniRacun(Racun r, Kasa k, String vrstaNaplateSifra){
        IIIFiskalniRacun fiskalniRacun = new IIIFiskalniRacun();
        // A random UUID is drawn on each call, so calling the factory again for the same receipt
        // yields a different message id.
        fiskalniRacun.setIdPoruke(UUID.randomUUID().toString());
        // The processing time is the moment the factory runs, while DatVrijeme below comes from
        // the receipt itself; both use DATE_TIME.
        fiskalniRacun.setDatumVrijemeObradeZahtjeva(DateUtilities.getFormatted(new Date(),DATE_TIME));
        fiskalniRacun.setOib(k.getOibObveznika());
        fiskalniRacun.setuSustavuPdv(k.getUSustavuPdv());
        fiskalniRacun.setDatumVrijemeRacuna(DateUtilities.getFormatted(r.getDatumVrijeme(),DATE_TIME));
        fiskalniRacun.setOznakaSlijednostiBrojaRacuna("N");
        fiskalniRacun.setBrojcanaOznakaRacuna(r.getRedniBrojRacuna());
        fiskalniRacun.setOznakaPoslovnogProstora(k.getOznakaPoslovnogProstora());
        fiskalniRacun.setOznakaNaplatnogUredjaja(k.getOznakaNaplatnogUredjaja());
        // setScale(2) without a rounding mode only pads or drops zeros. A total of 12.5 becomes
        // "12.50", but 12.345 throws ArithmeticException, so the Racun total may have at most two
        // significant decimals.
        fiskalniRacun.setIznosUkupno(r.getTotal().setScale(2).toString());
        // The same total, under the same scale rule, is also written into IznosOslobPdv, so both
        // elements always carry identical amounts.
        fiskalniRacun.setIznosOslobPdv(r.getTotal().setScale(2).toString());
        fiskalniRacun.setNacinPlacanjaSifra(vrstaNaplateSifra);
        fiskalniRacun.setOibOperatera(r.getKonobarOib());
        // Taken from the Racun, replacing the false default of the field.
        fiskalniRacun.setOznakaNaknadneDostave(r.isNaknadnaDostavaFiskRacuna());
        fiskalniRacun.setParagonBrRac(r.getParagon());

        return fiskalniRacun;
    }


    public String getIznosOslobPdv() {
        return iznosOslobPdv;
    }

    public void setIznosOslobPdv(String iznosOslobPdv) {
        this.iznosOslobPdv = iznosOslobPdv;
    }

    public String getParagonBrRac() {
        return paragonBrRac;
    }

    public void setParagonBrRac(String paragonBrRac) {
        this.paragonBrRac = paragonBrRac;
    }

    public String getIdPoruke() {
        return idPoruke;
    }

    public void setIdPoruke(String idPoruke) {
        this.idPoruke = idPoruke;
    }

    public String getDatumVrijeme() {
        return datumVrijeme;
    }

    public void setDatumVrijemeObradeZahtjeva(String datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public Boolean getuSustavuPdv() {
        return uSustavuPdv;
    }

    public void setuSustavuPdv(Boolean uSustavuPdv) {
        this.uSustavuPdv = uSustavuPdv;
    }

    public String getDatumVrijemeRacuna() {
        return datumVrijemeRacuna;
    }

    public void setDatumVrijemeRacuna(String datumVrijemeRacuna) {
        this.datumVrijemeRacuna = datumVrijemeRacuna;
    }

    public String getOznakaSlijednostiBrojaRacuna() {
        return oznakaSlijednostiBrojaRacuna;
    }

    public void setOznakaSlijednostiBrojaRacuna(String oznakaSlijednostiBrojaRacuna) {
        this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
    }

    public Integer getBrojcanaOznakaRacuna() {
        return brojcanaOznakaRacuna;
    }

    public void setBrojcanaOznakaRacuna(Integer brojcanaOznakaRacuna) {
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    public String getOznakaNaplatnogUredjaja() {
        return oznakaNaplatnogUredjaja;
    }

    public void setOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
    }

    public String getIznosUkupno() {
        return iznosUkupno;
    }

    public void setIznosUkupno(String iznosUkupno) {
        this.iznosUkupno = iznosUkupno;
    }

    public String getNacinPlacanjaSifra() {
        return nacinPlacanjaSifra;
    }

    public void setNacinPlacanjaSifra(String nacinPlacanjaSifra) {
        this.nacinPlacanjaSifra = nacinPlacanjaSifra;
    }

    public String getOibOperatera() {
        return oibOperatera;
    }

    public void setOibOperatera(String oibOperatera) {
        this.oibOperatera = oibOperatera;
    }

    public Boolean getOznakaNaknadneDostave() {
        return oznakaNaknadneDostave;
    }

    public void setOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
        this.oznakaNaknadneDostave = oznakaNaknadneDostave;
    }

}
