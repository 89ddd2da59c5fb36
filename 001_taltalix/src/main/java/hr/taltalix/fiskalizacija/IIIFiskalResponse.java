/*
 * Holds the parsed Response XML. Every element is optional and defaults to an empty string, so an
 * absent element reads as "" rather than null. Callers classify the reply through getPoruka,
 * isErrorResponse and hasError, which all key off the error code and the JIR.
 */
package hr.taltalix.fiskalizacija;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response")
public class IIIFiskalResponse {

    @Element(name = "ZastitniKod",required = false)
    private String zastitniKod = "";
    @Element(name = "IdPoruke",required = false)
    private String idPoruke = "";
    @Element(name = "Jir",required = false)
    private String jir = "";
    @Element(name = "SifraGreske",required = false)
    private String sifraGreske = "";

    @Element(name = "PorukaGreske",required = false)
    private String poruka = "";

    @Element(name="QRCode", required = false)
    private String qrCode="";

    @Element(name="QRCodeText" ,required = false)
    private String qrCodeText="";

    public String getZastitniKod() {
        return zastitniKod;
    }

    public String getIdPoruke() {
        return idPoruke;
    }

    public String getJir() {
        return jir;
    }

    public String getSifraGreske() {
        return sifraGreske;
    }

    /**
     * With no error code and a non-empty JIR, the stored message is replaced by the fixed text
     * FISKALIZIRAN. Otherwise the server's message is returned, possibly "".
     */
    public String getPoruka() {

        if(sifraGreske.equals("") && !jir.equals("") ){
            return "FISKALIZIRAN";
        }
        return poruka;
    }

    public String getSifraGreskeIPoruka() {
        return "Sifra greske: "+this.sifraGreske+" \n "+this.poruka;
    }

    /**
     * S001 and S006 are errors, I090 is not, and any other non-blank code is. Unlike hasError,
     * which is true for any non-empty code, this method returns false for I090 and for a
     * whitespace-only code.
     */
    public boolean isErrorResponse() {
        if("S001".equals(this.sifraGreske.toUpperCase())){
            return true; }
        if("S006".equals(this.sifraGreske.toUpperCase())){
            return true; }
        //I090 je informativna poruka, ne greska
        if("I090".equals(this.sifraGreske.toUpperCase()) ){
            return false; }
        return (null != this.sifraGreske) && this.sifraGreske.trim().length() != 0;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean hasError(){
        return this.sifraGreske.length()>=1;
    }

    public String getQrCodeText() {
        return qrCodeText;
    }

    public void setQrCodeText(String qrCodeText) {
        this.qrCodeText = qrCodeText;
    }
}
