/*
 * Wires the program for Guice. configure maps interfaces to implementation classes and binds the
 * session context and settings as fixed instances. The @Provides methods build the rest by hand,
 * most of them through transactional, which hands TransactionalProxy a supplier that builds the
 * implementation from a transaction handle. Many implementations also take a resolver from
 * IDomainEntityResolverSupplier.get(tx), so entity lookups use the same transaction as the object
 * being built. Every @Provides method except the two ITransactionalSupplier providers is
 * @Singleton, so the injector keeps one proxy or object per interface.
 */
package nl.raldarel.bics2.applic;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Singleton;

import nl.raldarel.bics2.applic.access.AuthenticationService;
import nl.raldarel.bics2.applic.access.IAuthenticationService;
import nl.raldarel.bics2.applic.common.CachingDomainEntityResolverSupplier;
import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.applic.common.IDomainEntityResolverSupplier;
import nl.raldarel.bics2.applic.config.JsonConfigService;
import nl.raldarel.bics2.applic.convoy.ConvoyAttributeResolver;
import nl.raldarel.bics2.applic.convoy.IConvoyAttributeResolver;
import nl.raldarel.bics2.applic.export.DocumentExporter;
import nl.raldarel.bics2.applic.io.bicsxml.transform.BXFileImporterFactory;
import nl.raldarel.bics2.applic.logging.ApplicLoggerService;
import nl.raldarel.bics2.applic.persistence.access.AMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IAMFileMessageFacade;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.persistence.access.IFileQueryFacade;
import nl.raldarel.bics2.applic.persistence.access.IMessageSchedulerFacade;
import nl.raldarel.bics2.applic.persistence.facade.EventLogFacade;
import nl.raldarel.bics2.applic.persistence.facade.FileDataHandler;
import nl.raldarel.bics2.applic.persistence.facade.FileMessageNotificationHandler;
import nl.raldarel.bics2.applic.persistence.facade.FileQueryFacade;
import nl.raldarel.bics2.applic.persistence.facade.ISpaReportingFacade;
import nl.raldarel.bics2.applic.persistence.facade.ReportingFacade;
import nl.raldarel.bics2.applic.reporting.EriMessageEventHandler;
import nl.raldarel.bics2.applic.reporting.MessageSchedulerFacade;
import nl.raldarel.bics2.applic.spa.admin.ISpaUserAdminController;
import nl.raldarel.bics2.applic.spa.admin.SpaUserAdminController;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.authorization.SpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.cone.ISpaConeCalcController;
import nl.raldarel.bics2.applic.spa.cone.SpaConeCalcController;
import nl.raldarel.bics2.applic.spa.config.ISpaConfigController;
import nl.raldarel.bics2.applic.spa.config.SpaConfigController;
import nl.raldarel.bics2.applic.spa.export.ISpaExportController;
import nl.raldarel.bics2.applic.spa.export.SpaExportController;
import nl.raldarel.bics2.applic.spa.file.convert.VoyageFileMapper;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;
import nl.raldarel.bics2.applic.spa.file.summary.SummaryController;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;
import nl.raldarel.bics2.applic.spa.personal.SpaPersonalController;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.rest.IDashboardController;
import nl.raldarel.bics2.applic.spa.rest.ISpaFileController;
import nl.raldarel.bics2.applic.spa.rest.SpaDashboardController;
import nl.raldarel.bics2.applic.spa.rest.SpaFileController;
import nl.raldarel.bics2.applic.spa.status.ISpaRevisionUpdateController;
import nl.raldarel.bics2.applic.spa.status.ISpaStatusController;
import nl.raldarel.bics2.applic.spa.status.SpaRevisionUpdateController;
import nl.raldarel.bics2.applic.spa.status.SpaStatusController;
import nl.raldarel.bics2.applic.spa.support.ISpaSupportService;
import nl.raldarel.bics2.applic.spa.support.SpaSupportService;
import nl.raldarel.bics2.applic.validation.FileValidationHandler;
import nl.raldarel.bics2.common.access.ITransactionalSupplier;
import nl.raldarel.bics2.common.access.TransactionalProxy;
import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.comm.EriMessageBuilder;
import nl.raldarel.bics2.common.access.comm.EriReportingHandlerSupplier;
import nl.raldarel.bics2.common.access.comm.IEriMessageEventListener;
import nl.raldarel.bics2.common.access.comm.IEriMessageVerificationService;
import nl.raldarel.bics2.common.access.comm.IEriNotificationHandler;
import nl.raldarel.bics2.common.access.comm.IEriReportingHandlerSupplier;
import nl.raldarel.bics2.common.access.comm.ILocalAuthKeyConfigFacade;
import nl.raldarel.bics2.common.access.comm.LocalAuthKeyConfigFacade;
import nl.raldarel.bics2.common.access.conecalc.ConeCalcQueryService;
import nl.raldarel.bics2.common.access.conecalc.IConeCalcQueryService;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.access.config.NotificationService;
import nl.raldarel.bics2.common.access.reference.IPersonalDataService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceCriteriaService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceUpdateService;
import nl.raldarel.bics2.common.access.reference.PersonalDataService;
import nl.raldarel.bics2.common.access.reference.ReferenceQueryService;
import nl.raldarel.bics2.common.access.revision.ApplicRevisionService;
import nl.raldarel.bics2.common.access.revision.IApplicRevisionService;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.raldarel.bics2.common.web.WebServer;
import nl.raldarel.bics2.common.web.authorization.ILoginSessionService;
import nl.raldarel.bics2.common.web.authorization.IRegistrationMessageBuilder;
import nl.raldarel.bics2.common.web.authorization.LoginSessionService;
import nl.raldarel.bics2.common.web.authorization.LoginSessions;
import nl.raldarel.bics2.common.web.authorization.RegistrationMessageBuilder;
import nl.technolution.hibernate.SessionContext;

/**
 * Binds each interface of the program to its implementation.
 */
public final class Bics2Module extends AbstractModule {

    /**
     * Bound as an instance and also passed directly to FileDataHandler, AMFileDataFacade and every
     * TransactionalProxy, so all of them use the database given to the constructor.
     */
    private final SessionContext sessionContext;
    /**
     * Bound as an instance; its port is read by the WebServer provider.
     */
    private final Bics2Settings settings;

    public Bics2Module(SessionContext sessionContext, Bics2Settings settings) {
        this.sessionContext = sessionContext;
        this.settings = settings;
    }

    @Override
    protected void configure() {
        // Instance bindings: every injection of these two types gets exactly the objects passed to
        // the constructor.
        bind(SessionContext.class).toInstance(sessionContext);
        bind(Bics2Settings.class).toInstance(settings);
        // JsonConfigService backs three interfaces; with linked bindings like these, whether they
        // share one object depends on how JsonConfigService itself is scoped.
        bind(IConfigQueryService.class).to(JsonConfigService.class);
        bind(IConfigDataService.class).to(JsonConfigService.class);
        bind(IConfigUpdateService.class).to(JsonConfigService.class);
        bind(ILoggerService.class).to(ApplicLoggerService.class);
        bind(ILoginSessionService.class).to(LoginSessionService.class);
        bind(ISpaSupportService.class).to(SpaSupportService.class);
        bind(IEriReportingHandlerSupplier.class).to(EriReportingHandlerSupplier.class);
        bind(IEriMessageVerificationService.class).to(EriMessageBuilder.class);
        bind(IEriMessageEventListener.class).to(EriMessageEventHandler.class);
        bind(IBics2PropertiesService.class).to(Bics2PropertiesService.class);
        bind(IApplicRevisionService.class).to(ApplicRevisionService.class);
        bind(IRegistrationMessageBuilder.class).to(RegistrationMessageBuilder.class);
        bind(IConeCalcQueryService.class).to(ConeCalcQueryService.class);
        bind(IDomainEntityResolverSupplier.class).to(CachingDomainEntityResolverSupplier.class);
        // ReferencedataUpdater likewise backs two interfaces; Bics2Main also fetches it by its
        // class as the RDS_UPDATE task.
        bind(IReferenceUpdateService.class).to(ReferencedataUpdater.class);
        bind(IReferencedataUpdater.class).to(ReferencedataUpdater.class);
    }

    /**
     * Reads version and buildTime from the classpath resource bics2-version.properties once; a key
     * missing from the file gives null for that field.
     */
    @Provides
    @Singleton
    VersionInfo versionInfo() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Bics2Module.class.getResourceAsStream("/bics2-version.properties")) {
            properties.load(in);
        }
        return new VersionInfo(properties.getProperty("version"), properties.getProperty("buildTime"));
    }

    /**
     * The port comes from the settings; the LoginSessions the injector supplies is the same type
     * that the AuthenticationService provider receives.
     */
    @Provides
    @Singleton
    WebServer webServer(LoginSessions sessions) {
        return new WebServer(settings.getPort(), sessions);
    }

    /**
     * A FileQueryFacade is built for each transaction, with a resolver from the same tx, so its
     * queries and entity lookups run in one transaction.
     */
    @Provides
    @Singleton
    IFileQueryFacade fileQueryFacade(IDomainEntityResolverSupplier resolverSupplier,
            IConfigQueryService configQueryService) {
        return transactional(IFileQueryFacade.class,
                tx -> new FileQueryFacade(tx, resolverSupplier.get(tx), configQueryService));
    }

    /**
     * Created directly as a plain singleton, not through transactional.
     */
    @Provides
    @Singleton
    IConvoyAttributeResolver convoyAttributeResolver(IConfigQueryService configQueryService,
            IReferenceQueryService referenceQueryService) {
        return new ConvoyAttributeResolver(configQueryService, referenceQueryService);
    }

    /**
     * Takes the file query facade as an injected proxy and builds the rest per transaction inside
     * the supplier.
     */
    @Provides
    @Singleton
    ISpaFileController spaFileController(IFileQueryFacade fileQueryFacade, IDomainEntityResolverSupplier resolverSupplier,
            IConfigQueryService configQueryService, IEriMessageVerificationService verificationService,
            IPersonalQueryService personalQueryService, IConvoyAttributeResolver convoyAttributeResolver) {
        // Everything is built inside the lambda, so each transaction gets a new SpaFileController
        // with new handlers and a new mapper.
        return transactional(ISpaFileController.class, tx -> {
            // One resolver for this transaction is shared by the validation handler, the data
            // handler and the mapper, so all three resolve entities in the same tx.
            IDomainEntityResolver resolver = resolverSupplier.get(tx);
            // FileDataHandler is the only collaborator here that receives both the session context
            // and tx.
            return new SpaFileController(fileQueryFacade, new FileValidationHandler(resolver, configQueryService),
                    new FileDataHandler(sessionContext, tx, verificationService, configQueryService, resolver,
                            personalQueryService),
                    new VoyageFileMapper(resolver, convoyAttributeResolver));
        });
    }

    /**
     * AuthenticationService builds its LocalUserDao from tx, so user lookups and saves run in that
     * transaction, while the LoginSessions it updates is injected from outside it.
     */
    @Provides
    @Singleton
    IAuthenticationService authenticationService(LoginSessions sessions) {
        return transactional(IAuthenticationService.class, tx -> new AuthenticationService(tx, sessions));
    }

    /**
     * The controller calls authentication through the transactional proxy provided above, not a
     * raw AuthenticationService.
     */
    @Provides
    @Singleton
    ISpaAuthorizationController spaAuthorizationController(IAuthenticationService authenticationService) {
        return transactional(ISpaAuthorizationController.class,
                tx -> new SpaAuthorizationController(tx, authenticationService));
    }

    /**
     * Depends on the two proxies above; Guice orders the provider calls by dependency, not by
     * their position in this file.
     */
    @Provides
    @Singleton
    ISpaUserAdminController spaUserAdminController(ISpaAuthorizationController authorizationController,
            IAuthenticationService authenticationService) {
        return transactional(ISpaUserAdminController.class,
                tx -> new SpaUserAdminController(tx, authorizationController, authenticationService));
    }

    @Provides
    @Singleton
    INotificationService notificationService() {
        // NotificationService::new is the supplier, so NotificationService needs a constructor
        // taking the one argument an ITransactionalSupplier passes.
        return transactional(INotificationService.class, NotificationService::new);
    }

    /**
     * Not wrapped in transactional; of its three collaborators, INotificationService and
     * ISpaAuthorizationController are transactional proxies.
     */
    @Provides
    @Singleton
    ISpaConfigController spaConfigController(IConfigDataService configDataService,
            INotificationService notificationService, ISpaAuthorizationController authorizationController) {
        return new SpaConfigController(configDataService, notificationService, authorizationController);
    }

    @Provides
    @Singleton
    IEriNotificationHandler eriNotificationHandler() {
        // A FileMessageNotificationHandler is built for each transaction through its one-argument
        // constructor.
        return transactional(IEriNotificationHandler.class, FileMessageNotificationHandler::new);
    }

    /**
     * The reporting handler supplier, config service, event log facade and version info are
     * singletons captured by the lambda; only the resolver and tx are new for each transaction.
     */
    @Provides
    @Singleton
    IMessageSchedulerFacade messageSchedulerFacade(IEriReportingHandlerSupplier eriReportingHandlerSupplier,
            IDomainEntityResolverSupplier resolverSupplier, IConfigQueryService configQueryService, IEventLogFacade eventLogFacade,
            VersionInfo versionInfo) {
        return transactional(IMessageSchedulerFacade.class, tx -> new MessageSchedulerFacade(tx, eriReportingHandlerSupplier,
                resolverSupplier.get(tx), configQueryService, eventLogFacade, versionInfo));
    }

    @Provides
    @Singleton
    IEventLogFacade eventLogFacade() {
        // An EventLogFacade is built for each transaction; MessageSchedulerFacade reaches it
        // through this proxy.
        return transactional(IEventLogFacade.class, EventLogFacade::new);
    }

    /**
     * The controller is built once, outside the lambda, so the supplier ignores tx and returns
     * that same object every time; its file queries go through the IFileQueryFacade proxy.
     */
    @Provides
    @Singleton
    ISpaExportController spaExportController(IFileQueryFacade fileQueryFacade, DocumentExporter documentExporter) {
        SpaExportController controller = new SpaExportController(fileQueryFacade, documentExporter);
        return transactional(ISpaExportController.class, tx -> controller);
    }

    /**
     * Plain singleton over the revision service and the reference update service, which configure
     * binds to ReferencedataUpdater.
     */
    @Provides
    @Singleton
    ISpaRevisionUpdateController spaRevisionUpdateController(IApplicRevisionService applicRevisionService,
            IReferenceUpdateService referenceUpdateService) {
        return new SpaRevisionUpdateController(applicRevisionService, referenceUpdateService);
    }

    /**
     * A LocalAuthKeyConfigFacade is built for each transaction with the shared config query
     * service.
     */
    @Provides
    @Singleton
    ILocalAuthKeyConfigFacade localAuthKeyConfigFacade(IConfigQueryService configQueryService) {
        return transactional(ILocalAuthKeyConfigFacade.class, tx -> new LocalAuthKeyConfigFacade(tx, configQueryService));
    }

    /**
     * Plain singleton; cone calculations go through the query service bound in configure.
     */
    @Provides
    @Singleton
    ISpaConeCalcController spaConeCalcController(IConeCalcQueryService coneCalcQueryService) {
        return new SpaConeCalcController(coneCalcQueryService);
    }

    /**
     * ReportingFacade also backs IAMFileMessageFacade below; each provider builds its own proxy
     * and its own ReportingFacade objects, so the two interfaces never share one.
     */
    @Provides
    @Singleton
    ISpaReportingFacade spaReportingFacade(IDomainEntityResolverSupplier resolverSupplier,
            IConfigQueryService configQueryService) {
        return transactional(ISpaReportingFacade.class, tx -> new ReportingFacade(tx, resolverSupplier.get(tx),
                configQueryService));
    }

    @Provides
    @Singleton
    IAMFileMessageFacade amFileMessageFacade(IDomainEntityResolverSupplier resolverSupplier,
            IConfigQueryService configQueryService) {
        // Same construction as the reporting facade above, giving a second proxy of the same class
        // under another interface.
        return transactional(IAMFileMessageFacade.class, tx -> new ReportingFacade(tx, resolverSupplier.get(tx),
                configQueryService));
    }

    /**
     * One shared factory, used by every AMFileDataFacade built below.
     */
    @Provides
    @Singleton
    BXFileImporterFactory bxFileImporterFactory(IConfigQueryService configQueryService,
            IReferenceQueryService referenceQueryService) {
        return new BXFileImporterFactory(configQueryService, referenceQueryService);
    }

    /**
     * Like FileDataHandler, AMFileDataFacade receives both the session context and tx; the
     * importer factory and the query services are shared singletons.
     */
    @Provides
    @Singleton
    IAMFileDataFacade amFileDataFacade(BXFileImporterFactory importerFactory,
            IEriMessageVerificationService verificationService, IConfigQueryService configQueryService,
            IDomainEntityResolverSupplier resolverSupplier, IPersonalQueryService personalQueryService) {
        return transactional(IAMFileDataFacade.class, tx -> new AMFileDataFacade(sessionContext, tx, importerFactory,
                verificationService, configQueryService, resolverSupplier.get(tx), personalQueryService));
    }

    /**
     * Same pattern as the export controller: one SummaryController, returned for every
     * transaction.
     */
    @Provides
    @Singleton
    ISummaryController summaryController(IFileQueryFacade fileQueryFacade) {
        SummaryController controller = new SummaryController(fileQueryFacade);
        return transactional(ISummaryController.class, tx -> controller);
    }

    /**
     * Plain singleton built from three collaborators that are each transactional proxies provided
     * in this module.
     */
    @Provides
    @Singleton
    IDashboardController dashboardController(ISpaReportingFacade reportingFacade, IAMFileDataFacade fileDataFacade,
            ISpaFileController fileController) {
        return new SpaDashboardController(reportingFacade, fileDataFacade, fileController);
    }

    /**
     * Plain singleton; the summary controller and notification service it receives are the
     * transactional proxies above.
     */
    @Provides
    @Singleton
    ISpaStatusController spaStatusController(ISpaRevisionUpdateController revisionUpdateController,
            ISummaryController summaryController, INotificationService notificationService) {
        return new SpaStatusController(revisionUpdateController, summaryController, notificationService);
    }

    /**
     * Not a singleton: each injection gets a method reference that builds a new
     * ReferenceQueryService from a transaction.
     */
    @Provides
    ITransactionalSupplier<IReferenceQueryService> referenceQueryServiceSupplier() {
        return ReferenceQueryService::new;
    }

    /**
     * PersonalDataService also serves as the IPersonalQueryService implementation in the providers
     * below.
     */
    @Provides
    ITransactionalSupplier<IPersonalQueryService> personalQueryServiceSupplier() {
        return PersonalDataService::new;
    }

    /**
     * ReferenceQueryService backs both this interface and IReferenceCriteriaService, each through
     * its own proxy.
     */
    @Provides
    @Singleton
    IReferenceQueryService referenceQueryService() {
        return transactional(IReferenceQueryService.class, ReferenceQueryService::new);
    }

    @Provides
    @Singleton
    IReferenceCriteriaService referenceCriteriaService() {
        return transactional(IReferenceCriteriaService.class, ReferenceQueryService::new);
    }

    /**
     * PersonalDataService backs both IPersonalQueryService and IPersonalDataService, again as two
     * separate proxies.
     */
    @Provides
    @Singleton
    IPersonalQueryService personalQueryService() {
        return transactional(IPersonalQueryService.class, PersonalDataService::new);
    }

    @Provides
    @Singleton
    IPersonalDataService personalDataService() {
        return transactional(IPersonalDataService.class, PersonalDataService::new);
    }

    /**
     * Builds PersonalDataService and ReferenceQueryService directly on tx rather than taking the
     * injected proxies, so all of the controller's queries run in its own transaction.
     */
    @Provides
    @Singleton
    ISpaPersonalController spaPersonalController(IDomainEntityResolverSupplier resolverSupplier) {
        return transactional(ISpaPersonalController.class, tx -> new SpaPersonalController(tx,
                resolverSupplier.get(tx), new PersonalDataService(tx), new ReferenceQueryService(tx)));
    }

    /**
     * Every transactional provider goes through here, tying each proxy to the one session context
     * given to the module; type names the interface that is returned.
     */
    private <T> T transactional(Class<T> type, ITransactionalSupplier<T> supplier) {
        return TransactionalProxy.of(type, sessionContext, supplier);
    }
}
