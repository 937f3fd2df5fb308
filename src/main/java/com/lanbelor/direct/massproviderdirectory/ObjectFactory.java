package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _OrganizationSearchResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "organizationSearchResponse");
    private final static QName _Organization_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Organization");
    private final static QName _GetOrganization_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getOrganization");
    private final static QName _ListOfSupportedDocumentType_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfSupportedDocumentType");
    private final static QName _ListOfAddress_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfAddress");
    private final static QName _ProviderSearchAutoComplete_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "providerSearchAutoComplete");
    private final static QName _GetCertificateByCertificateReference_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getCertificateByCertificateReference");
    private final static QName _ListOfType_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfType");
    private final static QName _Phone_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Phone");
    private final static QName _Identifier_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Identifier");
    private final static QName _ListOfName_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfName");
    private final static QName _DirectEmail_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "DirectEmail");
    private final static QName _GetProvider_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getProvider");
    private final static QName _GetProviderResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getProviderResponse");
    private final static QName _ListOfDBA_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfDBA");
    private final static QName _GetOrganization1_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getOrganization1");
    private final static QName _OrganizationSearch_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "organizationSearch");
    private final static QName _ProviderSearch_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "providerSearch");
    private final static QName _XDRAddress_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "XDRAddress");
    private final static QName _GetSMIMECertificateByDirectEmailAddress_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getSMIMECertificateByDirectEmailAddress");
    private final static QName _ListOfSpecialty_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfSpecialty");
    private final static QName _GetCertificateByCertificateReferenceResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getCertificateByCertificateReferenceResponse");
    private final static QName _ListOfLanguage_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfLanguage");
    private final static QName _OrganizationSearchResult_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "OrganizationSearchResult");
    private final static QName _ListOfPhone_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfPhone");
    private final static QName _GetOrganization1Response_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getOrganization1Response");
    private final static QName _GetOrganizationResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getOrganizationResponse");
    private final static QName _ProviderSearchAutoCompleteResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "providerSearchAutoCompleteResponse");
    private final static QName _Provider_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Provider");
    private final static QName _GetSMIMECertificateByDirectEmailAddressResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "getSMIMECertificateByDirectEmailAddressResponse");
    private final static QName _ListOfIdentifier_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfIdentifier");
    private final static QName _ProviderSearchResponse_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "providerSearchResponse");
    private final static QName _ListOfOrganizationRelationship_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfOrganizationRelationship");
    private final static QName _OrganizationRelationship_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "OrganizationRelationship");
    private final static QName _Address_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Address");
    private final static QName _ProviderSearchResult_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ProviderSearchResult");
    private final static QName _Name_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "Name");
    private final static QName _ListOfDirectEmail_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfDirectEmail");
    private final static QName _ListOfEmail_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfEmail");
    private final static QName _ListOfXDRAddress_QNAME = new QName("http://search.providerdirectory.direct.hie.orchestral.com/", "ListOfXDRAddress");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.lanbelor.direct.massproviderdirectory
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OrganizationSearchResponse }
     *
     */
    public OrganizationSearchResponse createOrganizationSearchResponse() {
        return new OrganizationSearchResponse();
    }

    /**
     * Create an instance of {@link ProviderSearchAutoComplete }
     *
     */
    public ProviderSearchAutoComplete createProviderSearchAutoComplete() {
        return new ProviderSearchAutoComplete();
    }

    /**
     * Create an instance of {@link ListOfIdentifier }
     *
     */
    public ListOfIdentifier createListOfIdentifier() {
        return new ListOfIdentifier();
    }

    /**
     * Create an instance of {@link OrganizationRelationship }
     *
     */
    public OrganizationRelationship createOrganizationRelationship() {
        return new OrganizationRelationship();
    }

    /**
     * Create an instance of {@link GetCertificateByCertificateReference }
     *
     */
    public GetCertificateByCertificateReference createGetCertificateByCertificateReference() {
        return new GetCertificateByCertificateReference();
    }

    /**
     * Create an instance of {@link Phone }
     *
     */
    public Phone createPhone() {
        return new Phone();
    }

    /**
     * Create an instance of {@link ProviderSearchAutoCompleteResponse }
     *
     */
    public ProviderSearchAutoCompleteResponse createProviderSearchAutoCompleteResponse() {
        return new ProviderSearchAutoCompleteResponse();
    }

    /**
     * Create an instance of {@link DirectEmail }
     *
     */
    public DirectEmail createDirectEmail() {
        return new DirectEmail();
    }

    /**
     * Create an instance of {@link GetCertificateByCertificateReferenceResponse }
     *
     */
    public GetCertificateByCertificateReferenceResponse createGetCertificateByCertificateReferenceResponse() {
        return new GetCertificateByCertificateReferenceResponse();
    }

    /**
     * Create an instance of {@link Identifier }
     *
     */
    public Identifier createIdentifier() {
        return new Identifier();
    }

    /**
     * Create an instance of {@link GetSMIMECertificateByDirectEmailAddress }
     *
     */
    public GetSMIMECertificateByDirectEmailAddress createGetSMIMECertificateByDirectEmailAddress() {
        return new GetSMIMECertificateByDirectEmailAddress();
    }

    /**
     * Create an instance of {@link ListOfDBA }
     *
     */
    public ListOfDBA createListOfDBA() {
        return new ListOfDBA();
    }

    /**
     * Create an instance of {@link GetOrganization }
     *
     */
    public GetOrganization createGetOrganization() {
        return new GetOrganization();
    }

    /**
     * Create an instance of {@link GetOrganization1 }
     *
     */
    public GetOrganization1 createGetOrganization1() {
        return new GetOrganization1();
    }

    /**
     * Create an instance of {@link OrganizationSearch }
     *
     */
    public OrganizationSearch createOrganizationSearch() {
        return new OrganizationSearch();
    }

    /**
     * Create an instance of {@link XDRAddress }
     *
     */
    public XDRAddress createXDRAddress() {
        return new XDRAddress();
    }

    /**
     * Create an instance of {@link Address }
     *
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link GetProvider }
     *
     */
    public GetProvider createGetProvider() {
        return new GetProvider();
    }

    /**
     * Create an instance of {@link Organization }
     *
     */
    public Organization createOrganization() {
        return new Organization();
    }

    /**
     * Create an instance of {@link ListOfType }
     *
     */
    public ListOfType createListOfType() {
        return new ListOfType();
    }

    /**
     * Create an instance of {@link Provider }
     *
     */
    public Provider createProvider() {
        return new Provider();
    }

    /**
     * Create an instance of {@link ListOfDirectEmail }
     *
     */
    public ListOfDirectEmail createListOfDirectEmail() {
        return new ListOfDirectEmail();
    }

    /**
     * Create an instance of {@link GetProviderResponse }
     *
     */
    public GetProviderResponse createGetProviderResponse() {
        return new GetProviderResponse();
    }

    /**
     * Create an instance of {@link Name }
     *
     */
    public Name createName() {
        return new Name();
    }

    /**
     * Create an instance of {@link GetOrganization1Response }
     *
     */
    public GetOrganization1Response createGetOrganization1Response() {
        return new GetOrganization1Response();
    }

    /**
     * Create an instance of {@link GetSMIMECertificateByDirectEmailAddressResponse }
     *
     */
    public GetSMIMECertificateByDirectEmailAddressResponse createGetSMIMECertificateByDirectEmailAddressResponse() {
        return new GetSMIMECertificateByDirectEmailAddressResponse();
    }

    /**
     * Create an instance of {@link OrganizationSearchResult }
     *
     */
    public OrganizationSearchResult createOrganizationSearchResult() {
        return new OrganizationSearchResult();
    }

    /**
     * Create an instance of {@link GetOrganizationResponse }
     *
     */
    public GetOrganizationResponse createGetOrganizationResponse() {
        return new GetOrganizationResponse();
    }

    /**
     * Create an instance of {@link ProviderSearch }
     *
     */
    public ProviderSearch createProviderSearch() {
        return new ProviderSearch();
    }

    /**
     * Create an instance of {@link ListOfAddress }
     *
     */
    public ListOfAddress createListOfAddress() {
        return new ListOfAddress();
    }

    /**
     * Create an instance of {@link ListOfName }
     *
     */
    public ListOfName createListOfName() {
        return new ListOfName();
    }

    /**
     * Create an instance of {@link ListOfOrganizationRelationship }
     *
     */
    public ListOfOrganizationRelationship createListOfOrganizationRelationship() {
        return new ListOfOrganizationRelationship();
    }

    /**
     * Create an instance of {@link ProviderSearchResult }
     *
     */
    public ProviderSearchResult createProviderSearchResult() {
        return new ProviderSearchResult();
    }

    /**
     * Create an instance of {@link ListOfSpecialty }
     *
     */
    public ListOfSpecialty createListOfSpecialty() {
        return new ListOfSpecialty();
    }

    /**
     * Create an instance of {@link ListOfXDRAddress }
     *
     */
    public ListOfXDRAddress createListOfXDRAddress() {
        return new ListOfXDRAddress();
    }

    /**
     * Create an instance of {@link ListOfEmail }
     *
     */
    public ListOfEmail createListOfEmail() {
        return new ListOfEmail();
    }

    /**
     * Create an instance of {@link ProviderSearchResponse }
     *
     */
    public ProviderSearchResponse createProviderSearchResponse() {
        return new ProviderSearchResponse();
    }

    /**
     * Create an instance of {@link ListOfSupportedDocumentType }
     *
     */
    public ListOfSupportedDocumentType createListOfSupportedDocumentType() {
        return new ListOfSupportedDocumentType();
    }

    /**
     * Create an instance of {@link ListOfPhone }
     *
     */
    public ListOfPhone createListOfPhone() {
        return new ListOfPhone();
    }

    /**
     * Create an instance of {@link ListOfLanguage }
     *
     */
    public ListOfLanguage createListOfLanguage() {
        return new ListOfLanguage();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrganizationSearchResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "organizationSearchResponse")
    public JAXBElement<OrganizationSearchResponse> createOrganizationSearchResponse(OrganizationSearchResponse value) {
        return new JAXBElement<>(_OrganizationSearchResponse_QNAME, OrganizationSearchResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Organization }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Organization")
    public JAXBElement<Organization> createOrganization(Organization value) {
        return new JAXBElement<>(_Organization_QNAME, Organization.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetOrganization }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getOrganization")
    public JAXBElement<GetOrganization> createGetOrganization(GetOrganization value) {
        return new JAXBElement<>(_GetOrganization_QNAME, GetOrganization.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfSupportedDocumentType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfSupportedDocumentType")
    public JAXBElement<ListOfSupportedDocumentType> createListOfSupportedDocumentType(ListOfSupportedDocumentType value) {
        return new JAXBElement<>(_ListOfSupportedDocumentType_QNAME, ListOfSupportedDocumentType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfAddress }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfAddress")
    public JAXBElement<ListOfAddress> createListOfAddress(ListOfAddress value) {
        return new JAXBElement<>(_ListOfAddress_QNAME, ListOfAddress.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProviderSearchAutoComplete }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "providerSearchAutoComplete")
    public JAXBElement<ProviderSearchAutoComplete> createProviderSearchAutoComplete(ProviderSearchAutoComplete value) {
        return new JAXBElement<>(_ProviderSearchAutoComplete_QNAME, ProviderSearchAutoComplete.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCertificateByCertificateReference }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getCertificateByCertificateReference")
    public JAXBElement<GetCertificateByCertificateReference> createGetCertificateByCertificateReference(GetCertificateByCertificateReference value) {
        return new JAXBElement<>(_GetCertificateByCertificateReference_QNAME, GetCertificateByCertificateReference.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfType")
    public JAXBElement<ListOfType> createListOfType(ListOfType value) {
        return new JAXBElement<>(_ListOfType_QNAME, ListOfType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Phone }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Phone")
    public JAXBElement<Phone> createPhone(Phone value) {
        return new JAXBElement<>(_Phone_QNAME, Phone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Identifier }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Identifier")
    public JAXBElement<Identifier> createIdentifier(Identifier value) {
        return new JAXBElement<>(_Identifier_QNAME, Identifier.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfName }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfName")
    public JAXBElement<ListOfName> createListOfName(ListOfName value) {
        return new JAXBElement<>(_ListOfName_QNAME, ListOfName.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DirectEmail }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "DirectEmail")
    public JAXBElement<DirectEmail> createDirectEmail(DirectEmail value) {
        return new JAXBElement<>(_DirectEmail_QNAME, DirectEmail.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProvider }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getProvider")
    public JAXBElement<GetProvider> createGetProvider(GetProvider value) {
        return new JAXBElement<>(_GetProvider_QNAME, GetProvider.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProviderResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getProviderResponse")
    public JAXBElement<GetProviderResponse> createGetProviderResponse(GetProviderResponse value) {
        return new JAXBElement<>(_GetProviderResponse_QNAME, GetProviderResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfDBA }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfDBA")
    public JAXBElement<ListOfDBA> createListOfDBA(ListOfDBA value) {
        return new JAXBElement<>(_ListOfDBA_QNAME, ListOfDBA.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetOrganization1 }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getOrganization1")
    public JAXBElement<GetOrganization1> createGetOrganization1(GetOrganization1 value) {
        return new JAXBElement<>(_GetOrganization1_QNAME, GetOrganization1 .class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrganizationSearch }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "organizationSearch")
    public JAXBElement<OrganizationSearch> createOrganizationSearch(OrganizationSearch value) {
        return new JAXBElement<>(_OrganizationSearch_QNAME, OrganizationSearch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProviderSearch }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "providerSearch")
    public JAXBElement<ProviderSearch> createProviderSearch(ProviderSearch value) {
        return new JAXBElement<>(_ProviderSearch_QNAME, ProviderSearch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link XDRAddress }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "XDRAddress")
    public JAXBElement<XDRAddress> createXDRAddress(XDRAddress value) {
        return new JAXBElement<>(_XDRAddress_QNAME, XDRAddress.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSMIMECertificateByDirectEmailAddress }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getSMIMECertificateByDirectEmailAddress")
    public JAXBElement<GetSMIMECertificateByDirectEmailAddress> createGetSMIMECertificateByDirectEmailAddress(GetSMIMECertificateByDirectEmailAddress value) {
        return new JAXBElement<>(_GetSMIMECertificateByDirectEmailAddress_QNAME, GetSMIMECertificateByDirectEmailAddress.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfSpecialty }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfSpecialty")
    public JAXBElement<ListOfSpecialty> createListOfSpecialty(ListOfSpecialty value) {
        return new JAXBElement<>(_ListOfSpecialty_QNAME, ListOfSpecialty.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCertificateByCertificateReferenceResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getCertificateByCertificateReferenceResponse")
    public JAXBElement<GetCertificateByCertificateReferenceResponse> createGetCertificateByCertificateReferenceResponse(GetCertificateByCertificateReferenceResponse value) {
        return new JAXBElement<>(_GetCertificateByCertificateReferenceResponse_QNAME, GetCertificateByCertificateReferenceResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfLanguage }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfLanguage")
    public JAXBElement<ListOfLanguage> createListOfLanguage(ListOfLanguage value) {
        return new JAXBElement<>(_ListOfLanguage_QNAME, ListOfLanguage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrganizationSearchResult }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "OrganizationSearchResult")
    public JAXBElement<OrganizationSearchResult> createOrganizationSearchResult(OrganizationSearchResult value) {
        return new JAXBElement<>(_OrganizationSearchResult_QNAME, OrganizationSearchResult.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfPhone }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfPhone")
    public JAXBElement<ListOfPhone> createListOfPhone(ListOfPhone value) {
        return new JAXBElement<>(_ListOfPhone_QNAME, ListOfPhone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetOrganization1Response }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getOrganization1Response")
    public JAXBElement<GetOrganization1Response> createGetOrganization1Response(GetOrganization1Response value) {
        return new JAXBElement<>(_GetOrganization1Response_QNAME, GetOrganization1Response.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetOrganizationResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getOrganizationResponse")
    public JAXBElement<GetOrganizationResponse> createGetOrganizationResponse(GetOrganizationResponse value) {
        return new JAXBElement<>(_GetOrganizationResponse_QNAME, GetOrganizationResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProviderSearchAutoCompleteResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "providerSearchAutoCompleteResponse")
    public JAXBElement<ProviderSearchAutoCompleteResponse> createProviderSearchAutoCompleteResponse(ProviderSearchAutoCompleteResponse value) {
        return new JAXBElement<>(_ProviderSearchAutoCompleteResponse_QNAME, ProviderSearchAutoCompleteResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Provider }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Provider")
    public JAXBElement<Provider> createProvider(Provider value) {
        return new JAXBElement<>(_Provider_QNAME, Provider.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSMIMECertificateByDirectEmailAddressResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "getSMIMECertificateByDirectEmailAddressResponse")
    public JAXBElement<GetSMIMECertificateByDirectEmailAddressResponse> createGetSMIMECertificateByDirectEmailAddressResponse(GetSMIMECertificateByDirectEmailAddressResponse value) {
        return new JAXBElement<>(_GetSMIMECertificateByDirectEmailAddressResponse_QNAME, GetSMIMECertificateByDirectEmailAddressResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfIdentifier }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfIdentifier")
    public JAXBElement<ListOfIdentifier> createListOfIdentifier(ListOfIdentifier value) {
        return new JAXBElement<>(_ListOfIdentifier_QNAME, ListOfIdentifier.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProviderSearchResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "providerSearchResponse")
    public JAXBElement<ProviderSearchResponse> createProviderSearchResponse(ProviderSearchResponse value) {
        return new JAXBElement<>(_ProviderSearchResponse_QNAME, ProviderSearchResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfOrganizationRelationship }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfOrganizationRelationship")
    public JAXBElement<ListOfOrganizationRelationship> createListOfOrganizationRelationship(ListOfOrganizationRelationship value) {
        return new JAXBElement<>(_ListOfOrganizationRelationship_QNAME, ListOfOrganizationRelationship.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrganizationRelationship }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "OrganizationRelationship")
    public JAXBElement<OrganizationRelationship> createOrganizationRelationship(OrganizationRelationship value) {
        return new JAXBElement<>(_OrganizationRelationship_QNAME, OrganizationRelationship.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Address }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Address")
    public JAXBElement<Address> createAddress(Address value) {
        return new JAXBElement<>(_Address_QNAME, Address .class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProviderSearchResult }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ProviderSearchResult")
    public JAXBElement<ProviderSearchResult> createProviderSearchResult(ProviderSearchResult value) {
        return new JAXBElement<>(_ProviderSearchResult_QNAME, ProviderSearchResult.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Name }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "Name")
    public JAXBElement<Name> createName(Name value) {
        return new JAXBElement<>(_Name_QNAME, Name.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfDirectEmail }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfDirectEmail")
    public JAXBElement<ListOfDirectEmail> createListOfDirectEmail(ListOfDirectEmail value) {
        return new JAXBElement<>(_ListOfDirectEmail_QNAME, ListOfDirectEmail.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfEmail }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfEmail")
    public JAXBElement<ListOfEmail> createListOfEmail(ListOfEmail value) {
        return new JAXBElement<>(_ListOfEmail_QNAME, ListOfEmail.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListOfXDRAddress }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/", name = "ListOfXDRAddress")
    public JAXBElement<ListOfXDRAddress> createListOfXDRAddress(ListOfXDRAddress value) {
        return new JAXBElement<>(_ListOfXDRAddress_QNAME, ListOfXDRAddress.class, null, value);
    }

}
