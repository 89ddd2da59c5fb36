/*
 * Builds the QRCodeRequest XML body, which Simple XML writes as five string elements in the tns
 * namespace. createNewIIIQRCode fills a new request from a Racun, and createIIIQRCode copies an
 * existing request into a fresh instance.
 */
package hr.taltalix.fiskalizacija;

import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "QRCodeRequest")
@Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix = "tns")
public class IIIFiskalQRCode {
    @Element(name = "tns:Text")
    private String text;

    @Element(name = "tns:Border")
    private String border;

    @Element(name = "tns:Width")
    private String width;

    @Element(name = "tns:Height")
    private String height;

    @Element(name = "tns:BitmapType")
    private String bitmapType;


    public static IIIFiskalQRCode createIIIQRCode(IIIFiskalQRCode qr){
        IIIFiskalQRCode fiskalQR=new IIIFiskalQRCode();
        fiskalQR.setText(qr.getText());
        fiskalQR.setBorder(qr.getBorder());
        fiskalQR.setWidth(qr.getWidth());
        fiskalQR.setBitmapType(qr.getBitmapType());
        fiskalQR.setHeight(qr.getHeight());
        return fiskalQR;
    }

    /**
     * Only the text depends on the receipt; the border of 2, the 125 by 125 size and the jpeg type
     * are fixed strings.
     */
    public static IIIFiskalQRCode createNewIIIQRCode(Racun r){
        IIIFiskalQRCode fiskalQR=new IIIFiskalQRCode();
        fiskalQR.setText(createQRText(r));
        fiskalQR.setBorder("2");
        fiskalQR.setWidth("125");
        fiskalQR.setHeight("125");
        fiskalQR.setBitmapType("jpeg");
        return fiskalQR;
    }

    private static String createQRText(Racun r){
        // A present JIR takes precedence, and the protective code is sent as zki= only when
        // getJir() is null, so an empty JIR still yields a bare jir=.
        String jirIliZKI=null==r.getJir() ? "zki="+r.getZastitniKod() : "jir="+ r.getJir();
        // Argument 2 is reused through %2$, so the date renders as yyyyMMdd_HHmm. The amount goes
        // through %.2f, so 7.5 becomes 7.50, using the default locale's decimal separator.
        return String.format("https://porezna.gov.hr/rn?%1$s&datv=%2$tY%2$tm%2$td_%2$tH%2$tM&izn=%3$.2f", jirIliZKI, r.getDatumVrijeme(),  r.getNetto());
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getBitmapType() {
        return bitmapType;
    }

    public void setBitmapType(String bitmapType) {
        this.bitmapType = bitmapType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
