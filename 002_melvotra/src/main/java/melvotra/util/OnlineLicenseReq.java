/*
 * Requests a license over HTTPS by sending a key and two host identifiers as query parameters,
 * then reads a numeric status and license text from the first license element of the XML reply. A
 * status of zero means success; a non-200 HTTP code is stored as the status with no license text.
 * A static block installs a default TLS socket factory for all HttpsURLConnection instances when
 * the class loads.
 */
package melvotra.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import melvotra.Intl;

public class OnlineLicenseReq
{
    public static class Response
    {
        /**
         * Zero for success; otherwise a service code, -1 for a message carried in license, or an
         * HTTP response code.
         */
        public int err;
        public String license;
        public boolean isError() { return 0 != err; }
        public String getLicenseString() { return license; }
        public String getErrorString()
        {
            switch (err)
            {
            case 0: return String.format(Intl.__("[%d] Success"), err);
            case -10: return String.format(Intl.__("[%d] Connection timed out"), err);
            case  1: return String.format(Intl.__("[%d] Registration key not found."), err);
            case 10: return String.format(Intl.__("[%d] This key has been issued to another host."), err);
            case 11: return String.format(Intl.__("[%d] Database Error - Unable to add \"issued\" record."), err);
            case 12: return String.format(Intl.__("[%d] Floating license must be installed manually."), err);
            default:
                // For -1 the license field holds the text to show rather than a license; other
                // unlisted codes, HTTP codes such as 404 included, fall through to the generic
                // message.
                if (-1 == err)
                    return String.format("[%d] %s", err, license);
                return String.format(Intl.__("[%d] Unknown Error"), err);
            }
        }
    }

    // query parameter encoding; null stays null so it is formatted as before
    private static String encode(String s) throws IOException
    {
        return null == s ? null : URLEncoder.encode(s, "UTF-8");
    }

	public static Response getAuth(String key, String hostid, String eth0)
	throws IOException, ParserConfigurationException, SAXException
	{
		// Each value is URL-encoded as UTF-8, so characters such as & or spaces in the key cannot
		// split or end a parameter.
		String qString = String.format("https://licensing.example/auth.php?hostid=%s&key=%s&eth0=%s", encode(hostid), encode(key), encode(eth0));
        HttpsURLConnection con = (HttpsURLConnection)new URL(qString).openConnection();
        
    	Response ret = new Response();
        // getResponseCode sends the request, so network failures surface here as IOException
        // rather than as a Response.
        int respCode = con.getResponseCode();
        if (HttpURLConnection.HTTP_OK == respCode)
        {
	        InputStream in = con.getInputStream();
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // External entities and entity-reference expansion are turned off before the reply is
	        // parsed.
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setExpandEntityReferences(false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(in);
	        Node n = doc.getElementsByTagName("license").item(0);
	        // The status is the text of the element's first attribute, whatever its name; a
	        // non-numeric value throws NumberFormatException, and a reply with no license element
	        // throws NullPointerException.
	        ret.err = Integer.parseInt(n.getAttributes().item(0).getTextContent());
	        ret.license = n.getTextContent().trim();
        }
        else
        {
        	ret.err = respCode;
        	ret.license = null;
        }
        return ret;
	}
    
    static
    {   
        try
        {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslcontext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        }
        catch (Throwable ex) { Throwable cur = ex; while (null != cur) { cur.printStackTrace(); cur = cur.getCause(); } }
    }
}
