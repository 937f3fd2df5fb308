/*
 * Creates JAX-WS client proxies for the search service: a static block resolves the fixed WSDL
 * file location once, the constructors hand that or a caller's location to Service, and
 * getSearchPort returns a ProviderDirectorySearch bound to the SearchPort endpoint.
 */
package com.lanbelor.direct.massproviderdirectory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SearchService", 
                  wsdlLocation = "file:/Users/sample/Downloads/providerDirectorySearch.wsdl",
                  targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/") 
public class SearchService extends Service {

    private final static URL SEARCHSERVICE_WSDL_LOCATION;

    private final static QName SERVICE = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "SearchService");
    /**
     * Must match the port name in the WSDL, because getPort looks the endpoint up by this name.
     */
    private final static QName SearchPort = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "SearchPort");
    static {
        URL url = null;
        try {
            url = new URL("file:/Users/sample/Downloads/providerDirectorySearch.wsdl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Assigned after the try so the final field is set exactly once; if the URL constructor
        // throws, the trace is printed and the location stays null.
        SEARCHSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Use this to point at another WSDL copy or service name.
     */
    public SearchService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SearchService() {
        super(SEARCHSERVICE_WSDL_LOCATION, SERVICE);
    }

    /**
     *
     * @return
     *     returns ProviderDirectorySearch
     */
    @WebEndpoint(name = "SearchPort")
    public ProviderDirectorySearch getSearchPort() {
        return super.getPort(SearchPort, ProviderDirectorySearch.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ProviderDirectorySearch
     */
    @WebEndpoint(name = "SearchPort")
    public ProviderDirectorySearch getSearchPort(WebServiceFeature... features) {
        return super.getPort(SearchPort, ProviderDirectorySearch.class, features);
    }

}
