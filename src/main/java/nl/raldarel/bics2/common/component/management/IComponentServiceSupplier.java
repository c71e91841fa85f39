/*
 * Lets a component register its SOAP, REST, token secured REST and WAR based web services, next to
 * the tasks it creates through IComponentServices.
 */
package nl.raldarel.bics2.common.component.management;

import nl.raldarel.bics2.common.EBics2Service;
import nl.raldarel.bics2.common.component.IComponentServices;
import nl.raldarel.bics2.common.component.RestResources;
import nl.raldarel.bics2.common.web.IHttpTrafficLogger;

/**
 * Creates the tasks and web services of a component.
 */
public interface IComponentServiceSupplier extends IComponentServices {

    void createSoapService(String serviceId, Object serviceImpl, IHttpTrafficLogger requestLogger);

    /**
     * The resources say which paths need no session.
     */
    void createRestService(String serviceId, IHttpTrafficLogger trafficLogger, RestResources resources);

    void createWebService(String serviceId, String warFileName);

    /**
     * The service is identified by an EBics2Service value rather than a free service id.
     */
    void createTokenSecuredRestService(EBics2Service service, RestResources restResources);
}
