/*
 * Stand-in for the fiscal service that hr.taltalix.fiskalizacija.IIIFiskalClient talks to (outside
 * code, not to be had here). It answers on http://127.0.0.1:port/ only: GET gives the status text,
 * POST takes a RacunZahtjev, PoslovniProstorZahtjev or QRCodeRequest and answers with a Response.
 */
package hr.taltalix.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Zamjenski fiskalni servis. Pokretanje: {@code FiskalServis [port]} (zadano 8089) ili
 * {@link #start(int)} iz testova (port 0 = slobodan port).
 */
public class FiskalServis {

	public static final int ZADANI_PORT = 8089;

	/** Greška u zahtjevu (nedostaje ili neispravan podatak). */
	public static final String GRESKA_ZAHTJEVA = "S001";
	/** Greška servisa pri obradi ispravnog zahtjeva. */
	public static final String GRESKA_SUSTAVA = "S006";

	private static final String DATUM = "(0[1-9]|[12]\\d|3[01])\\.(0[1-9]|1[0-2])\\.\\d{4}";
	private static final String DATUM_VRIJEME = DATUM + "T([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d";
	private static final String OIB = "\\d{11}";
	private static final String IZNOS = "-?\\d{1,15}\\.\\d{2}";
	private static final String DA_NE = "true|false";

	/** Element (s "?" neobavezan), pravilo, opis za poruku greške. */
	private static final String[][] RACUN = {
			{"IdPoruke", "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}", "oznaka poruke"},
			{"DatumVrijeme", DATUM_VRIJEME, "datum i vrijeme slanja"},
			{"Oib", OIB, "OIB obveznika"},
			{"USustPdv", DA_NE, "oznaka sustava PDV-a"},
			{"DatVrijeme", DATUM_VRIJEME, "datum i vrijeme računa"},
			{"OznSlijed", "[NP]", "oznaka slijednosti"},
			{"BrOznRac", "[1-9]\\d*", "broj računa"},
			{"OznPosPr", "\\S+", "oznaka poslovnog prostora"},
			{"OznNapUr", "\\S+", "oznaka naplatnog uređaja"},
			{"IznosOslobPdv", IZNOS, "iznos oslobođen PDV-a"},
			{"IznosUkupno", IZNOS, "ukupni iznos"},
			{"NacinPlac", "\\S+", "način plaćanja"},
			{"OibOper", OIB, "OIB operatera"},
			{"NakDost", DA_NE, "oznaka naknadne dostave"}};

	private static final String[][] PROSTOR = {
			{"DatumVrijeme", DATUM_VRIJEME, "datum i vrijeme slanja"},
			{"Oib", OIB, "OIB obveznika"},
			{"OznPoslProstora", "\\S+", "oznaka poslovnog prostora"},
			{"Ulica", ".*\\S.*", "ulica"},
			{"BrojPoste", "\\d+", "broj pošte"},
			{"Naselje", ".*\\S.*", "naselje"},
			{"RadnoVrijeme", ".*\\S.*", "radno vrijeme"},
			{"DatumPocetkaPrimjene", DATUM, "datum početka primjene"},
			{"SpecNamj", OIB, "OIB proizvođača programa"},
			{"?OznakaZatvaranja", "Z", "oznaka zatvaranja"}};

	private static final String[][] QR_KOD = {
			{"Text", ".*\\S.*", "tekst QR koda"},
			{"Border", "\\d{1,2}", "rub"},
			{"Width", "[1-9]\\d{1,3}", "širina"},
			{"Height", "[1-9]\\d{1,3}", "visina"},
			{"BitmapType", "(?i)jpe?g|png|bmp", "vrsta slike"}};

	private final HttpServer server;

	private FiskalServis(HttpServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws IOException {
		FiskalServis servis = start(args.length > 0 ? Integer.parseInt(args[0]) : ZADANI_PORT);
		System.out.println("Fiskal servis (zamjenski) radi na http://127.0.0.1:" + servis.getPort() + "/");
	}

	/** Pokreće servis na 127.0.0.1:port; port 0 uzima slobodan port. */
	public static FiskalServis start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		FiskalServis servis = new FiskalServis(server);
		server.createContext("/", servis::obradi);
		server.start();
		return servis;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void obradi(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				posalji(exchange, 200, "text/plain", "Fiskal Service\tOK\nFiskal Server\tOK\n");
			} else if ("POST".equals(exchange.getRequestMethod())) {
				posalji(exchange, 200, "text/xml", odgovor(procitaj(exchange)));
			} else {
				posalji(exchange, 405, "text/plain", "Dozvoljeni su GET i POST");
			}
		} catch (Exception e) {
			posalji(exchange, 400, "text/plain", "Neispravan zahtjev: " + e.getMessage());
		} finally {
			exchange.close();
		}
	}

	/** Tijelo zahtjeva čita se u kodnoj stranici iz zaglavlja Content-Type (bez nje UTF-8). */
	private static Document procitaj(HttpExchange exchange) throws Exception {
		String vrsta = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		int i = vrsta.indexOf("charset=");
		Charset charset = i < 0 ? StandardCharsets.UTF_8 : Charset.forName(vrsta.substring(i + 8).split(";")[0].trim());
		String tijelo = new String(exchange.getRequestBody().readAllBytes(), charset);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(tijelo)));
	}

	private static String odgovor(Document zahtjev) throws Exception {
		String vrsta = zahtjev.getDocumentElement().getLocalName();
		Map<String, String> odgovor = new LinkedHashMap<>();
		if (tekst(zahtjev, "IdPoruke") != null) {
			odgovor.put("IdPoruke", tekst(zahtjev, "IdPoruke"));
		}
		String[][] pravila = "RacunZahtjev".equals(vrsta) ? RACUN : "PoslovniProstorZahtjev".equals(vrsta) ? PROSTOR
				: "QRCodeRequest".equals(vrsta) ? QR_KOD : null;
		String greska = pravila == null ? "Nepoznata vrsta zahtjeva: " + vrsta : provjeri(zahtjev, pravila);
		if (greska != null) {
			return xml(greska(odgovor, GRESKA_ZAHTJEVA, greska));
		}
		try {
			if (pravila == RACUN) {
				odgovor.put("ZastitniKod", zastitniKod(zahtjev));
				odgovor.put("Jir", UUID.randomUUID().toString());
			} else if (pravila == QR_KOD) {
				odgovor.put("QRCode", qrKod(zahtjev));
				odgovor.put("QRCodeText", tekst(zahtjev, "Text"));
			}
		} catch (Exception e) {
			greska(odgovor, GRESKA_SUSTAVA, "Greška servisa: " + e);
		}
		return xml(odgovor);
	}

	private static Map<String, String> greska(Map<String, String> odgovor, String sifra, String poruka) {
		odgovor.keySet().retainAll(Collections.singleton("IdPoruke"));
		odgovor.put("SifraGreske", sifra);
		odgovor.put("PorukaGreske", poruka);
		return odgovor;
	}

	/** @return opis prvog podatka koji nedostaje ili nije ispravan, ili null */
	private static String provjeri(Document zahtjev, String[][] pravila) {
		for (String[] pravilo : pravila) {
			boolean obavezan = !pravilo[0].startsWith("?");
			String element = pravilo[0].substring(obavezan ? 0 : 1);
			String vrijednost = tekst(zahtjev, element);
			if (vrijednost == null || vrijednost.trim().isEmpty()) {
				if (obavezan) {
					return "Nedostaje " + pravilo[2] + " (" + element + ")";
				}
			} else if (!vrijednost.matches(pravilo[1])) {
				return "Neispravan podatak: " + pravilo[2] + " (" + element + ") = " + vrijednost;
			}
		}
		return null;
	}

	/** MD5 (32 heksadecimalna znaka) OIB-a, datuma i vremena, broja, prostora, uređaja i iznosa računa. */
	private static String zastitniKod(Document racun) throws Exception {
		StringBuilder podaci = new StringBuilder();
		for (String element : new String[] {"Oib", "DatVrijeme", "BrOznRac", "OznPosPr", "OznNapUr", "IznosUkupno"}) {
			podaci.append(tekst(racun, element));
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(podaci.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}

	/** Base64 slike QR koda teksta zahtjeva, zadane veličine, ruba i vrste. */
	private static String qrKod(Document zahtjev) throws Exception {
		BitMatrix matrica = new QRCodeWriter().encode(tekst(zahtjev, "Text"), BarcodeFormat.QR_CODE,
				Integer.parseInt(tekst(zahtjev, "Width")), Integer.parseInt(tekst(zahtjev, "Height")),
				Map.of(EncodeHintType.MARGIN, Integer.parseInt(tekst(zahtjev, "Border")),
						EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage slika = new BufferedImage(matrica.getWidth(), matrica.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrica.getWidth(); x++) {
			for (int y = 0; y < matrica.getHeight(); y++) {
				slika.setRGB(x, y, matrica.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bajtovi = new ByteArrayOutputStream();
		if (!ImageIO.write(slika, tekst(zahtjev, "BitmapType").toLowerCase(), bajtovi)) {
			throw new IOException("Nema zapisivača slike " + tekst(zahtjev, "BitmapType"));
		}
		return Base64.getEncoder().encodeToString(bajtovi.toByteArray());
	}

	/** Tekst prvog elementa tog lokalnog imena (bez obzira na prostor imena), ili null. */
	private static String tekst(Document dokument, String element) {
		NodeList elementi = dokument.getElementsByTagNameNS("*", element);
		return elementi.getLength() == 0 ? null : elementi.item(0).getTextContent();
	}

	private static String xml(Map<String, String> odgovor) throws Exception {
		Document dokument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = dokument.createElement("Response");
		dokument.appendChild(response);
		for (Map.Entry<String, String> podatak : odgovor.entrySet()) {
			response.appendChild(dokument.createElement(podatak.getKey())).setTextContent(podatak.getValue());
		}
		StringWriter xml = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(dokument), new StreamResult(xml));
		return xml.toString();
	}

	private static void posalji(HttpExchange exchange, int status, String vrsta, String tijelo) throws IOException {
		byte[] bajtovi = tijelo.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", vrsta + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bajtovi.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bajtovi);
		}
	}
}
