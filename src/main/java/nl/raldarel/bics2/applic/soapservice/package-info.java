/**
 * SOAP service for other programs; its data types are bound to XML through their fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlJavaTypeAdapter(value = OffsetDateTimeAdapter.class, type = OffsetDateTime.class)
package nl.raldarel.bics2.applic.soapservice;

import java.time.OffsetDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
