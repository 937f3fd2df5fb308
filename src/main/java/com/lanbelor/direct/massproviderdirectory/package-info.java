/**
 * Puts this package's XML types and root elements in the service namespace.
 */
@XmlSchema(namespace = "http://search.providerdirectory.direct.hie.orchestral.com/")
package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlSchema;
