/*
 * Exposes the home account REST operations by passing each call to the configuration controller or
 * the personal controller and wrapping the result in a 200 response. Reads return the home account
 * config converted by HomeAccountMapper, the sender address, the metadata for a reporting id or
 * the email account defaults. Writes store the home account config or create demo data. Neither
 * controller is checked for null, so both must be supplied at construction.
 */
package nl.raldarel.bics2.applic.spa.rest;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.ws.rs.core.Response;

import nl.raldarel.bics2.api.HomeaccountApiService;
import nl.raldarel.bics2.api.NotFoundException;
import nl.raldarel.bics2.api.model.Address;
import nl.raldarel.bics2.api.model.EAddressPurpose;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.EmailAccountDefaults;
import nl.raldarel.bics2.api.model.HomeAccount;
import nl.raldarel.bics2.api.model.ReportingIdMeta;
import nl.raldarel.bics2.applic.spa.config.ISpaConfigController;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;
import nl.raldarel.bics2.applic.spa.rest.convert.HomeAccountMapper;
import nl.raldarel.bics2.applic.spa.rest.convert.SenderInfo;

public final class SpaRestHomeAccountService extends HomeaccountApiService {

    private final ISpaPersonalController spaPersonalController;

    private final ISpaConfigController spaConfigController;

    public SpaRestHomeAccountService(ISpaPersonalController spaPersonalController,
            ISpaConfigController spaConfigController) {
        this.spaPersonalController = spaPersonalController;
        this.spaConfigController = spaConfigController;
    }

    @Override
    public Response createDemoHomeAccount(Object body, Context context)
        throws NotFoundException {
        // Creates the demo webservice home account config first and then saves the demo address;
        // the response carries no body.
        spaConfigController.createDemoWebserviceHomeAccount();
        spaPersonalController.saveDemoAddress();
        return Response.ok().build();
    }

    @Override
    public Response getHomeAccount(Context context) throws NotFoundException {
        return Response.ok().entity(HomeAccountMapper.toSpa(spaConfigController.getHomeAccountConfig()))
            .build();
    }

    @Override
    public Response getMetaForReportingId(Integer reportingId, Context context)
        throws NotFoundException {
        // Reporting id 0 is answered at once with a meta object whose sender id, EDI mailbox
        // number and email address are all null, and the config controller is not asked for sender
        // info.
        if (reportingId == 0) {
            ReportingIdMeta meta = new ReportingIdMeta()
                .senderId(null)
                .ediMailboxNumber(null)
                .emailAddress(null);
            return Response.ok().entity(meta).build();
        }
        // For any other id, the three fields are copied from the default sender info that the
        // config controller builds for that id.
        SenderInfo defaultSenderInfo = spaConfigController.createDefaultSenderInfo(reportingId);
        ReportingIdMeta meta = new ReportingIdMeta()
            .senderId(defaultSenderInfo.getSenderId())
            .ediMailboxNumber(defaultSenderInfo.getEdiMailboxNumber())
            .emailAddress(defaultSenderInfo.getEmailAddress());
        return Response.ok().entity(meta).build();
    }

    @Override
    public Response updateHomeAccount(HomeAccount homeAccount, Context context)
        throws NotFoundException {
        spaConfigController.setHomeAccountConfig(homeAccount);
        return Response.ok().build();
    }

    @Override
    public Response getAddressForHomeAccount(@NotNull ELanguage language, Context context) {
        Address address = spaPersonalController.getSenderAddress(language);

        // A null id marks an address that is not stored yet; before it is returned it gets
        // HOME_ACCOUNT as its only purpose and an empty identification.
        if (address.getId() == null) {
            address.setPurposes(List.of(EAddressPurpose.HOME_ACCOUNT));
            address.setIdentification("");
        }

        return Response.ok(address).build();
    }

    @Override
    public Response getEmailAccountDefaults(Context context) throws NotFoundException {
        // The defaults are read from the non-technical local config and returned unchanged.
        EmailAccountDefaults messageDefaults = spaConfigController.getNonTechnicalLocalConfig()
            .getEmailAccountDefaults();
        return Response.ok().entity(messageDefaults).build();
    }
}
