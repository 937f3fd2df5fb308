/*
 * Declares the SOAP operations of the provider directory search service, which a client obtains as
 * a proxy from SearchService.getSearchPort and then calls like ordinary Java methods. Three
 * lookups, by provider id, by organization id and by organization relationship, use the bare
 * style: they take and return whole request and response beans such as GetProvider and
 * GetProviderResponse. The other calls use wrapper beans: JAX-WS packs the listed arguments into
 * classes such as ProviderSearch or OrganizationSearch and unpacks the repeated return element, so
 * providerSearch hands back the list that ProviderSearchResponse.getReturn holds. The two
 * certificate lookups return raw bytes, which JAXB carries as base64 text.
 */
package com.lanbelor.direct.massproviderdirectory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ProviderDirectorySearch")
@XmlSeeAlso({ObjectFactory.class})
public interface ProviderDirectorySearch {

    // Bare style means the GetProvider object is itself the getProvider body element and the whole
    // GetProviderResponse comes back, so callers fill and read those beans directly instead of
    // passing separate arguments. The action string is sent as the SOAP action of this operation
    // and must stay identical to what the server expects; the same holds for each urn: action
    // below. The partName parameters names the single message part that the WSDL defines for both
    // the request and the response.
    @WebResult(name = "getProviderResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", partName = "parameters")
    @WebMethod(action = "urn:GetProvider")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetProviderResponse getProviderById(
        @WebParam(partName = "parameters", name = "getProvider", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/")
        GetProvider parameters
    );

    /**
     * 
     * @param emailAddress
     * @return returns byte[]
     */
    @WebResult(name = "return", targetNamespace = "")
    @WebMethod(action = "urn:GetSMIMECertificateByDirectEmailAddress")
    @RequestWrapper(localName = "getSMIMECertificateByDirectEmailAddress", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.GetSMIMECertificateByDirectEmailAddress")
    @ResponseWrapper(localName = "getSMIMECertificateByDirectEmailAddressResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.GetSMIMECertificateByDirectEmailAddressResponse")
    public byte[] getSMIMECertificateByDirectEmailAddress(
        @WebParam(name = "emailAddress", targetNamespace = "")
        java.lang.String emailAddress
    );

    /**
     * 
     * @param certificateReference
     * @return returns byte[]
     */
    @WebResult(name = "return", targetNamespace = "")
    @WebMethod(action = "urn:GetCertificateByCertificateReference")
    @RequestWrapper(localName = "getCertificateByCertificateReference", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.GetCertificateByCertificateReference")
    @ResponseWrapper(localName = "getCertificateByCertificateReferenceResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.GetCertificateByCertificateReferenceResponse")
    public byte[] getCertificateByCertificateReference(
        @WebParam(name = "certificateReference", targetNamespace = "")
        java.lang.String certificateReference
    );

    /**
     * 
     * @param phone
     * @param firstName
     * @param lastName
     * @param language
     * @param email
     * @param gender
     * @param middleName
     * @param id
     * @param street
     * @param specialty
     * @param state
     * @param city
     * @param type
     * @param zip
     * @return returns java.util.List<ProviderSearchResult>
     */
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "providerSearch", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.ProviderSearch")
    @WebMethod(action = "urn:ProviderSearch")
    @ResponseWrapper(localName = "providerSearchResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.ProviderSearchResponse")
    public java.util.List<ProviderSearchResult> providerSearch(
        @WebParam(name = "firstName", targetNamespace = "")
        java.lang.String firstName,
        @WebParam(name = "lastName", targetNamespace = "")
        java.lang.String lastName,
        @WebParam(name = "middleName", targetNamespace = "")
        java.lang.String middleName,
        @WebParam(name = "specialty", targetNamespace = "")
        java.lang.String specialty,
        @WebParam(name = "type", targetNamespace = "")
        java.lang.String type,
        @WebParam(name = "gender", targetNamespace = "")
        com.lanbelor.direct.massproviderdirectory.Gender gender,
        @WebParam(name = "street", targetNamespace = "")
        java.lang.String street,
        @WebParam(name = "city", targetNamespace = "")
        java.lang.String city,
        @WebParam(name = "state", targetNamespace = "")
        java.lang.String state,
        @WebParam(name = "zip", targetNamespace = "")
        java.lang.String zip,
        @WebParam(name = "phone", targetNamespace = "")
        java.lang.String phone,
        @WebParam(name = "email", targetNamespace = "")
        java.lang.String email,
        @WebParam(name = "language", targetNamespace = "")
        java.lang.String language,
        @WebParam(name = "id", targetNamespace = "")
        String id
    );

    /**
     * 
     * @param parameters
     * @return returns com.lanbelor.direct.massproviderdirectory.GetOrganization1Response
     */
    @WebResult(name = "getOrganization1Response", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", partName = "parameters")
    @WebMethod(action = "urn:GetOrganization1")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetOrganization1Response getOrganizationByOrganizationRelationship(
        @WebParam(partName = "parameters", name = "getOrganization1", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/")
        GetOrganization1 parameters
    );

    /**
     * 
     * @param parameters
     * @return returns com.lanbelor.direct.massproviderdirectory.GetOrganizationResponse
     */
    @WebResult(name = "getOrganizationResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", partName = "parameters")
    @WebMethod(action = "urn:GetOrganization")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetOrganizationResponse getOrganizationById(
        @WebParam(partName = "parameters", name = "getOrganization", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/")
        GetOrganization parameters
    );

    /**
     * 
     * @param phone
     * @param organizationName
     * @param organizationType
     * @param city
     * @param state
     * @param specialty
     * @param street
     * @param zip
     * @param id
     * @return returns java.util.List<OrganizationSearchResult>
     */
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "organizationSearch", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.OrganizationSearch")
    @WebMethod(action = "urn:OrganizationSearch")
    @ResponseWrapper(localName = "organizationSearchResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.OrganizationSearchResponse")
    public java.util.List<OrganizationSearchResult> organizationSearch(
        @WebParam(name = "Name", targetNamespace = "")
        java.lang.String organizationName,
        @WebParam(name = "Type", targetNamespace = "")
        java.lang.String organizationType,
        @WebParam(name = "phone", targetNamespace = "")
        java.lang.String phone,
        @WebParam(name = "Specialty", targetNamespace = "")
        java.lang.String specialty,
        @WebParam(name = "street", targetNamespace = "")
        java.lang.String street,
        @WebParam(name = "city", targetNamespace = "")
        java.lang.String city,
        @WebParam(name = "state", targetNamespace = "")
        java.lang.String state,
        @WebParam(name = "zip", targetNamespace = "")
        java.lang.String zip,
        @WebParam(name = "id", targetNamespace = "")
        String id
    );

    /**
     * 
     * @param content
     * @return returns java.util.List<ProviderSearchResult>
     */
    @WebResult(name = "return", targetNamespace = "")
    @WebMethod(action = "urn:ProviderSearchAutoComplete")
    @RequestWrapper(localName = "providerSearchAutoComplete", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.ProviderSearchAutoComplete")
    @ResponseWrapper(localName = "providerSearchAutoCompleteResponse", targetNamespace = "http://search.providerdirectory.direct.hie.orchestral.com/", className = "com.lanbelor.direct.massproviderdirectory.ProviderSearchAutoCompleteResponse")
    public java.util.List<ProviderSearchResult> providerSearchAutoComplete(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String content
    );
}
