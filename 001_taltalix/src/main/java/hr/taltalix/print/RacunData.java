/*
 * Carries the values of one receipt, mostly preformatted strings plus a date and a storno flag,
 * and turns them into the named parameter map that the report is filled from. Values arrive
 * through the full constructor or through the setters. getParameters reads every field at call
 * time and builds a fresh map on each call. The QR code is held as Base64 text and decoded into an
 * AWT Image only inside getParameters, so a bad QR value fails there and not when it is set. The
 * storno flag is exported twice, as IsStorno and as its negation IsRacun.
 */
package hr.taltalix.print;

import hr.taltalix.common.print.PrinterException;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class RacunData {

	private String header;
	private String footer;
	private String racunRbr;
	private String serijskiBrojRacuna;
	private String oibPoduzeca;
	private Date datumRacuna;
	private String korisnikpodaci;
	private String sredstvoPlacanjaNaziv;
	private String proizvodNaziv;
	private String proizvodCijena;
	private String proizvodIznos;
	private String provizijaNaziv;
	private String provizijaIznos;
	private String domacaValutaNaziv;
	private String totalIznos;
	private String iznosUValuti;
	private String tecaj;
	private String valuta;
	private String jir;
	private String zastitniKod;
	private String paragon;
	/**
	 * poslovniProstor and naplatniUredjaj, like isStorno, have no setter, so they are set only by
	 * the full constructor and stay null after the no-argument one.
	 */
	private String poslovniProstor;
	private String naplatniUredjaj;
	/**
	 * Has no getter or setter either; the no-argument constructor leaves it false, which exports
	 * IsRacun as true.
	 */
	private boolean isStorno;
	private String brIspisa;
	/**
	 * Base64 text of the QR image bytes, not the image itself; it is decoded on every
	 * getParameters call.
	 */
	private String qrCode;

	/**
	 * Leaves every field null and isStorno false; the setters fill in the rest.
	 */
	public RacunData() {}

	/**
	 * Takes all values by position, and most are adjacent Strings, so swapping two arguments still
	 * compiles and only shows up as wrong text in the report. The storno argument lands in
	 * isStorno.
	 */
	public RacunData(String header, String footer, String racunRbr,
			String serijskiBrojRacuna, String oibPoduzeca, Date datumRacuna,
			String korisnikpodaci, String sredstvoPlacanjaNaziv,
			String proizvodNaziv, String proizvodCijena, String proizvodIznos,
			String provizijaNaziv, String provizijaIznos, String domacaValutaNaziv,
			String totalIznos, String iznosUValuti, String tecaj, String valuta, String jir,
			String zastitniKod, String paragon, String poslovniProstor,
			String naplatniUredjaj, boolean storno, String brIspisa,
			String qrCode) {
		super();
		this.header = header;
		this.footer = footer;
		this.racunRbr = racunRbr;
		this.serijskiBrojRacuna = serijskiBrojRacuna;
		this.oibPoduzeca = oibPoduzeca;
		this.datumRacuna = datumRacuna;
		this.korisnikpodaci = korisnikpodaci;
		this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
		this.proizvodNaziv = proizvodNaziv;
		this.proizvodCijena = proizvodCijena;
		this.proizvodIznos = proizvodIznos;
		this.provizijaNaziv = provizijaNaziv;
		this.provizijaIznos = provizijaIznos;
		this.domacaValutaNaziv = domacaValutaNaziv;
		this.totalIznos = totalIznos;
		this.iznosUValuti = iznosUValuti;
		this.tecaj = tecaj;
		this.valuta = valuta;
		this.jir = jir;
		this.zastitniKod = zastitniKod;
		this.paragon = paragon;
		this.poslovniProstor = poslovniProstor;
		this.naplatniUredjaj = naplatniUredjaj;
		this.isStorno = storno;
		this.brIspisa = brIspisa;
		this.qrCode = qrCode;
	}
	
	public Map<String, Object> getParameters() {
		
		// A new map on each call, so callers may add or change entries without touching this
		// object's fields.
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		// Keys are matched by name against the report's parameters when JasperFillManager fills
		// it, so renaming a key here breaks the link to that report parameter.
		parameters.put("RacunHeader", header); 
		parameters.put("RacunFooter", footer); 
		parameters.put("Racun", racunRbr); 
		parameters.put("SerijskiBroj", serijskiBrojRacuna);
		parameters.put("OibPoduzeca", oibPoduzeca); 
		// The Date goes in as an object rather than a string, so its formatting is left to the
		// report.
		parameters.put("DatumRacuna", datumRacuna); 
		parameters.put("RacunKorisnik", korisnikpodaci); 
		parameters.put("SredstvoPlacanja", sredstvoPlacanjaNaziv); 
		parameters.put("ProizvodNaziv", proizvodNaziv); 
		parameters.put("ProizvodCijena", proizvodCijena); 
		parameters.put("ProizvodIznos", proizvodIznos); 
		parameters.put("ProvizijaNaziv", provizijaNaziv); 
		parameters.put("ProvizijaIznos", provizijaIznos); 
		parameters.put("DomacaValuta", domacaValutaNaziv); 
		parameters.put("TotalIznos", totalIznos); 
		parameters.put("Valuta", valuta); 
		parameters.put("Tecaj", tecaj); 
		parameters.put("IznosUValuti", iznosUValuti); 
		parameters.put("Jir", jir); 
		parameters.put("ZastitniKod", zastitniKod); 
		parameters.put("Paragon", paragon); 
		parameters.put("PoslovniProstor", poslovniProstor); 
		parameters.put("NaplatniUredjaj", naplatniUredjaj); 
		// Both flags come from one field and are always opposite: isStorno true gives IsStorno
		// true and IsRacun false, and the reverse.
		parameters.put("IsStorno", isStorno); 
		parameters.put("IsRacun", !isStorno);
		parameters.put("BrIspisa", brIspisa);
		
		// Decoding happens here, so getParameters can throw PrinterException when the QR bytes
		// cannot be read, and a null qrCode puts a null QRCode value into the map.
		parameters.put("QRCode", createQrImage());
		
		return parameters;
	}
	
	/**
	 * PrinterException is thrown here without a throws clause, so it must be unchecked; it wraps
	 * the IOException from ImageIO. ImageIO.read returns null rather than throwing when no
	 * installed reader recognises the bytes, so unreadable data can also end as a null image.
	 */
	private Image createQrImage() {
		
		// A null qrCode decodes to null and gives no image. A string that is not Base64 decodes
		// to an empty or partial array, so bad input surfaces only when the image is read.
		byte[] qr = Base64.decodeBase64(qrCode);
		if (qr == null) {
			return null;
		}
		
		try {
			return ImageIO.read(new ByteArrayInputStream(qr));
		} catch (IOException e) {
			throw new PrinterException(e);
		}
	}
	
	public String getHeader() { 
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getRacunRbr() {
		return racunRbr;
	}

	public void setRacunRbr(String racunRbr) {
		this.racunRbr = racunRbr;
	}

	public String getOibPoduzeca() {
		return oibPoduzeca;
	}

	public void setOibPoduzeca(String oibPoduzeca) {
		this.oibPoduzeca = oibPoduzeca;
	}

	public Date getDatumRacuna() {
		return datumRacuna;
	}

	public void setDatumRacuna(Date datumRacuna) {
		this.datumRacuna = datumRacuna;
	}

	public String getKorisnikpodaci() {
		return korisnikpodaci;
	}

	public void setKorisnikpodaci(String korisnikpodaci) {
		this.korisnikpodaci = korisnikpodaci;
	}

	public String getSredstvoPlacanjaNaziv() {
		return sredstvoPlacanjaNaziv;
	}

	public void setSredstvoPlacanjaNaziv(String sredstvoPlacanjaNaziv) {
		this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
	}

	public String getProizvodNaziv() {
		return proizvodNaziv;
	}

	public void setProizvodNaziv(String proizvodNaziv) {
		this.proizvodNaziv = proizvodNaziv;
	}

	public String getProizvodCijena() {
		return proizvodCijena;
	}

	public void setProizvodCijena(String proizvodCijena) {
		this.proizvodCijena = proizvodCijena;
	}

	public String getProizvodIznos() {
		return proizvodIznos;
	}

	public void setProizvodIznos(String proizvodIznos) {
		this.proizvodIznos = proizvodIznos;
	}

	public String getProvizijaNaziv() {
		return provizijaNaziv;
	}

	public void setProvizijaNaziv(String provizijaNaziv) {
		this.provizijaNaziv = provizijaNaziv;
	}

	public String getProvizijaIznos() {
		return provizijaIznos;
	}

	public void setProvizijaIznos(String provizijaIznos) {
		this.provizijaIznos = provizijaIznos;
	}

	public String getDomacaValutaNaziv() {
		return domacaValutaNaziv;
	}

	public void setDomacaValutaNaziv(String domacaValutaNaziv) {
		this.domacaValutaNaziv = domacaValutaNaziv;
	}

	public String getTotalIznos() {
		return totalIznos;
	}

	public void setTotalIznos(String totalIznos) {
		this.totalIznos = totalIznos;
	}

	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	public String getParagon() {
		return paragon;
	}

	public void setParagon(String paragon) {
		this.paragon = paragon;
	}

	public String getSerijskiBrojRacuna() {
		return serijskiBrojRacuna;
	}

	public void setSerijskiBrojRacuna(String serijskiBrojRacuna) {
		this.serijskiBrojRacuna = serijskiBrojRacuna;
	}

	public String getIznosUValuti() {
		return iznosUValuti;
	}

	public void setIznosUValuti(String iznosUValuti) {
		this.iznosUValuti = iznosUValuti;
	}

	public String getTecaj() {
		return tecaj;
	}

	public void setTecaj(String tecaj) {
		this.tecaj = tecaj;
	}

	public String getValuta() {
		return valuta;
	}

	public void setValuta(String valuta) {
		this.valuta = valuta;
	}

	public String getBrIspisa() {
		return brIspisa;
	}

	public void setBrIspisa(String brIspisa) {
		this.brIspisa = brIspisa;
	}

	/**
	 * Returns the stored Base64 text; the decoded image exists only in the map built by
	 * getParameters.
	 */
	public String getQrCode() {
		return qrCode;
	}

	/**
	 * A new value is decoded on the next getParameters call, not here.
	 */
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

}
