/*
 * Talks over plain HTTP to a fiscalization service at a fixed host and port. Status checks send a
 * GET to an empty path and match the response text against two patterns, one for the service
 * itself and one for the tax authority server. Submissions serialize a request object to XML with
 * Simple XML, POST it as UTF-8, and read the XML reply back into an IIIFiskalResponse. Every call
 * builds a new host and a new DefaultHttpClient, and failures surface as the unchecked
 * IIIFiskalException.
 */
package hr.taltalix.fiskalizacija;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class IIIFiskalClient {

	private static final Log LOGGER = LogFactory.getLog(IIIFiskalClient.class);
	
	
	/**
	 * Wrapped in .* on both sides because String.matches must match the whole text. This works
	 * since entityToString joins the body into a single line, which lets .* span the full
	 * response. A tab separates the service name from OK.
	 */
	public static final String III_FISKAL_ONLINE = ".*Fiskal Service\tOK.*";
	public static final String POREZNA_FISKAL_ONLINE = ".*Fiskal Server\tOK.*";

	private final String server;
	private final int port;

	public IIIFiskalClient(String server, int port) {
		this.server = server;
		this.port = port;
	}

	/**
	 * Builds an HTML fragment with one line per service. For example, a body that contains "Fiskal
	 * Service\tOK" but not "Fiskal Server\tOK" yields "<br/>I3fiskal service - Ok, <br/>Fiskal
	 * server PU - Nedostupan".
	 */
	public String getServicesStatus() throws IIIFiskalException {
		try {
			HttpGet httpGet = new HttpGet("");
			String status = execute(httpGet, getHost(), getClient());
			String response = "<br/>I3fiskal service - ";
			if (status.matches(III_FISKAL_ONLINE)) {
				response = response.concat("Ok");
			} else {
				response = response.concat("Nedostupan");
			}
			response = response.concat(", <br/>Fiskal server PU - ");
			if (status.matches(POREZNA_FISKAL_ONLINE)) {
				response = response.concat("Ok");
			} else {
				response = response.concat("Nedostupan");
			}
			return response;
		} catch (IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}


	public boolean isAllServicesOnline() throws IIIFiskalException {
		try {
			HttpGet httpGet = new HttpGet("");
			String status = execute(httpGet, getHost(), getClient());
			// True only when both patterns match the same response.
			return status.matches(III_FISKAL_ONLINE) && status.matches(POREZNA_FISKAL_ONLINE);
		} catch (IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	public boolean isIIIFiskalOnline() throws IIIFiskalException {
		try {
			HttpGet httpGet = new HttpGet("");
			String status = execute(httpGet, getHost(), getClient());
			return status.matches(III_FISKAL_ONLINE);
		} catch (IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}

	public boolean isPoreznaFiskalOnline() throws IIIFiskalException {
		try {
			HttpGet httpGet = new HttpGet("");
			String status = execute(httpGet, getHost(), getClient());
			return status.matches(POREZNA_FISKAL_ONLINE);
		} catch (IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}


	

	/**
	 * The catch here takes every Exception, including an IIIFiskalException from execute, and
	 * wraps it in a new IIIFiskalException carrying the same message.
	 */
	public IIIFiskalResponse posaljiFiskalniRacun(IIIFiskalniRacun fiskalniRacun) throws IIIFiskalException {
		try {
			HttpPost httpPost = new HttpPost("");
			httpPost.setEntity(new StringEntity(getRacunXML(fiskalniRacun), "UTF-8"));
			String xmlResponse = execute(httpPost, getHost(), getClient());
			return parseResponse(xmlResponse);
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	
	
	public IIIFiskalResponse posaljiFiskalniProstor(IIIFiskalProstor fiskalProstor) throws IIIFiskalException {
		try {
			HttpPost httpPost = new HttpPost("");
			System.out.println(getProstorXML(fiskalProstor));
			httpPost.setEntity(new StringEntity(getProstorXML(fiskalProstor), "UTF-8"));
			
			String xmlResponse = execute(httpPost, getHost(), getClient());
			return parseResponse(xmlResponse);
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}

	public IIIFiskalResponse posaljiUpitZaQRCode(IIIFiskalQRCode fiskalQRCode) throws IIIFiskalException {
		try {
			HttpPost httpPost = new HttpPost("");
			System.out.println(getQRCodeXML(fiskalQRCode));
			httpPost.setEntity(new StringEntity(getQRCodeXML(fiskalQRCode), "UTF-8"));
			
			String xmlResponse = execute(httpPost, getHost(), getClient());
			return parseResponse(xmlResponse);
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}

	
	
	/**
	 * Only a refused connection or an unknown host is turned into an IIIFiskalException that names
	 * server:port; other IOExceptions propagate to the caller. The HTTP status code is not
	 * checked, so the body is returned whatever the status.
	 */
	private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {
		HttpResponse response = null;
		try {
			response = httpclient.execute(target, request, new BasicHttpContext());
		} catch (HttpHostConnectException e) {
			throw new IIIFiskalException("\nNije se mogu\u0107e spojiti na III Fiskal Service \n" + server + ":" + port + "<br/>" + e.getMessage());
		} catch (UnknownHostException e) {
			throw new IIIFiskalException("\nNije se mogu\u0107e spojiti na III Fiskal Service \n" + server + ":" + port + "<br/>" + e.getMessage());
		} 
		return entityToString(response.getEntity());
	}

	/**
	 * Maps the reply onto IIIFiskalResponse through its Simple XML annotations; XML that does not
	 * fit them makes read throw.
	 */
	private IIIFiskalResponse parseResponse(String xmlResponse) throws Exception {
	     Serializer serializer = new Persister();
	     return serializer.read(IIIFiskalResponse.class, xmlResponse);
	}


	private HttpHost getHost() {
		return new HttpHost(server, port, "http");
	}

	private DefaultHttpClient getClient() {
		return new DefaultHttpClient();
	}


	/**
	 * Reads the body line by line with the platform default charset and appends the lines without
	 * separators, so all line breaks are removed from the returned text.
	 */
	private String entityToString(HttpEntity entity) throws IOException {
		StringBuilder total = new StringBuilder();
	    InputStream inputStream = entity.getContent();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
	    String line;
	    while ((line = rd.readLine()) != null) {
	        total.append(line);
	    }
		return total.toString();
	}

	/**
	 * Logs identifying fields of the receipt, serializes it through its annotations, and also
	 * prints the XML to standard output before returning it.
	 */
	private String getRacunXML(IIIFiskalniRacun fiskalniRacun) throws Exception {
		LOGGER.info("Sending račun" + fiskalniRacun.getIdPoruke() 
				+ "  " + fiskalniRacun.getDatumVrijemeRacuna()
				+ "  " + fiskalniRacun.getBrojcanaOznakaRacuna()
				+ "  " + fiskalniRacun.getIznosUkupno()
				);
		
	     Serializer serializer = new Persister();
	     Writer racunXml = new StringWriter();
	    serializer.write(fiskalniRacun, racunXml);
	    String racunXmlString = racunXml.toString();
	    System.out.println(racunXmlString);
		return racunXmlString;
	}

	private String getProstorXML(IIIFiskalProstor fiskalProstor) throws Exception {
		
		LOGGER.info("Sending fiskalni prostor " + fiskalProstor.getOib()  
				+ "  " + fiskalProstor.getOznakaPoslovnogProstora()
				);
		
	     Serializer serializer = new Persister();
	     Writer prostorXml = new StringWriter();
	    serializer.write(fiskalProstor, prostorXml);
		return prostorXml.toString();
	}

	private String getQRCodeXML(IIIFiskalQRCode iiiFiskalQRCode) throws Exception {
		LOGGER.info("Sending qrcode prostor " + iiiFiskalQRCode.getText());
		
	     Serializer serializer = new Persister();
	     Writer qrXml = new StringWriter();
	    serializer.write(iiiFiskalQRCode, qrXml);
		return qrXml.toString();
	}

	
}
