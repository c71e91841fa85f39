/*
 * Boots the application in one pass: main reads the settings from system properties, opens an H2
 * file database named bics2 in the data folder and builds a Guice injector from Bics2Module. It
 * then calls start, which takes every collaborator from that injector through get. start hands the
 * web server, config query service and authentication service to a ComponentServiceSupplier, then
 * registers on it the SPA REST service, the AM SOAP service, the application tasks and three more
 * tasks, and starts the web server last. stop deactivates the supplier and stops the web server,
 * and it needs start to have run first because supplier is only set there.
 */
package nl.raldarel.bics2.applic;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.raldarel.bics2.api.AdminApi;
import nl.raldarel.bics2.api.AuthApi;
import nl.raldarel.bics2.api.ConeApi;
import nl.raldarel.bics2.api.ConfigApi;
import nl.raldarel.bics2.api.DashboardApi;
import nl.raldarel.bics2.api.ExportApi;
import nl.raldarel.bics2.api.FirstusewizardApi;
import nl.raldarel.bics2.api.HermesauthApi;
import nl.raldarel.bics2.api.HomeaccountApi;
import nl.raldarel.bics2.api.NotificationsApi;
import nl.raldarel.bics2.api.PersonalApi;
import nl.raldarel.bics2.api.ReferenceApi;
import nl.raldarel.bics2.api.StatusApi;
import nl.raldarel.bics2.api.SupportApi;
import nl.raldarel.bics2.api.TranslationsApi;
import nl.raldarel.bics2.api.VoyagefileApi;
import nl.raldarel.bics2.applic.access.IAuthenticationService;
import nl.raldarel.bics2.applic.common.ComponentServiceSupplier;
import nl.raldarel.bics2.applic.maintenance.AutoArchiveTask;
import nl.raldarel.bics2.applic.soapservice.AMSoapService;
import nl.raldarel.bics2.applic.spa.admin.ISpaUserAdminController;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.cone.ISpaConeCalcController;
import nl.raldarel.bics2.applic.spa.config.ISpaConfigController;
import nl.raldarel.bics2.applic.spa.export.ISpaExportController;
import nl.raldarel.bics2.applic.spa.file.summary.ISummaryController;
import nl.raldarel.bics2.applic.spa.personal.ISpaPersonalController;
import nl.raldarel.bics2.applic.spa.referencedata.IReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.referencedata.ReferencedataUpdater;
import nl.raldarel.bics2.applic.spa.rest.ConfigService;
import nl.raldarel.bics2.applic.spa.rest.IDashboardController;
import nl.raldarel.bics2.applic.spa.rest.ISpaFileController;
import nl.raldarel.bics2.applic.spa.rest.SpaRestAdminService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestAuthenticationService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestConeCalcService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestDashboardService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestExportService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestFirstUseWizardService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestHermesAuthService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestHomeAccountService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestNotificationService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestPersonalService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestReferenceService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestServices;
import nl.raldarel.bics2.applic.spa.rest.SpaRestStatusService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestSupportService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestTranslationService;
import nl.raldarel.bics2.applic.spa.rest.SpaRestVoyageFileService;
import nl.raldarel.bics2.applic.spa.rest.exception.SpaAuthenticationExceptionMapper;
import nl.raldarel.bics2.applic.spa.rest.exception.SpaGenericExceptionMapper;
import nl.raldarel.bics2.applic.spa.rest.exception.SpaThrowableMapper;
import nl.raldarel.bics2.applic.spa.rest.exception.SpaValidationExceptionMapper;
import nl.raldarel.bics2.applic.spa.status.ISpaRevisionUpdateController;
import nl.raldarel.bics2.applic.spa.status.ISpaStatusController;
import nl.raldarel.bics2.common.EBics2Service;
import nl.raldarel.bics2.common.EBics2Task;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.access.reference.IReferenceCriteriaService;
import nl.raldarel.bics2.common.access.reference.IReferenceQueryService;
import nl.raldarel.bics2.common.access.revision.ApplicRevisionService;
import nl.raldarel.bics2.common.component.RestResources;
import nl.raldarel.bics2.common.component.management.IComponent;
import nl.raldarel.bics2.common.persistence.PersistentClasses;
import nl.raldarel.bics2.common.web.WebServer;
import nl.raldarel.bics2.common.web.authorization.ILoginSessionService;
import nl.technolution.hibernate.SessionContext;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;

/**
 * Starts the program: its database in the data folder, the injector, the REST and SOAP services on the web
 * server, and the tasks.
 */
public final class Bics2Main implements IComponent {

    /**
     * Jersey warns of each resource instance that it is no provider; kept here, as the level holds only while
     * the logger is referenced.
     */
    private static final Logger JERSEY_PROVIDERS =
            Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    /**
     * Source of every service used below; types bound as singletons in Bics2Module come back as
     * the same object on each lookup, so start, stop and restResources share them.
     */
    private final Injector injector;
    /**
     * Assigned only in start; stop dereferences it, so start must run before stop.
     */
    private ComponentServiceSupplier supplier;

    /**
     * Receives an injector that is already built, so the database and settings are fixed before
     * start runs.
     */
    public Bics2Main(Injector injector) {
        this.injector = injector;
    }

    public static void main(String[] args) throws Exception {
        Bics2Settings settings = Bics2Settings.fromSystemProperties();
        // With the default folder "data" the url becomes "jdbc:h2:file:" followed by the absolute
        // path of data/bics2, which H2 uses as the base name of its database files.
        String url = "jdbc:h2:file:" + new File(settings.getDataFolder(), "bics2").getAbsolutePath();
        // The opened session context and the settings become instance bindings in the module, so
        // every transactional service works on this one database.
        new Bics2Main(Guice.createInjector(new Bics2Module(openDatabase(url), settings))).start();
    }

    /**
     * A session context on the database at the url, its schema brought up to the entity mappings.
     */
    public static SessionContext openDatabase(String url) {
        // Hibernate is configured in code: user sa on the given url, the H2 dialect, and hbm2ddl
        // "update", which adds the tables and columns the mapped entities need on each start
        // without dropping existing data.
        Configuration configuration = new Configuration()
                .setProperty(AvailableSettings.URL, url)
                .setProperty(AvailableSettings.USER, "sa")
                .setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName())
                .setProperty(AvailableSettings.HBM2DDL_AUTO, "update");
        // Only classes listed in PersistentClasses.ALL are mapped; they must all be added before
        // the session factory is built.
        PersistentClasses.ALL.forEach(configuration::addAnnotatedClass);
        // Building the factory opens the database and applies the schema update here, so a
        // database that cannot be opened fails the startup rather than the first request.
        return new SessionContext(configuration.buildSessionFactory());
    }

    public void start() throws Exception {
        // Set before any REST resource is registered below.
        JERSEY_PROVIDERS.setLevel(Level.SEVERE);
        // Fetched once because the same object is both handed to the supplier and started at the
        // end.
        WebServer webServer = get(WebServer.class);
        supplier = new ComponentServiceSupplier(webServer, get(IConfigQueryService.class),
                get(IAuthenticationService.class));
        // Activated before any service or task is created on the supplier, and before the system
        // users are set up.
        supplier.activate();
        get(IAuthenticationService.class).initSystemUsers();
        // All resources built by restResources form one REST service;
        // SpaRestServices.UNAUTHENTICATED_PATHS is passed along with them as the paths that need
        // no token.
        supplier.createTokenSecuredRestService(EBics2Service.SPA_REST,
                new RestResources(SpaRestServices.UNAUTHENTICATED_PATHS, restResources()));
        // Registered under the id of EBics2Service.AM_SOAP, with null as the third argument.
        supplier.createSoapService(EBics2Service.AM_SOAP.getId(), get(AMSoapService.class), null);
        get(ApplicationTasks.class).start(supplier, this);
        // Each task is registered under its EBics2Task id, after ApplicationTasks.start has been
        // given the supplier and this component.
        supplier.createTask(EBics2Task.AM_AUTO_ARCHIVE.getId(), get(AutoArchiveTask.class));
        supplier.createTask(EBics2Task.AM_UPDATE_CHECK.getId(), get(ApplicRevisionService.class));
        supplier.createTask(EBics2Task.RDS_UPDATE.getId(), get(ReferencedataUpdater.class));
        // Started only after every service and task has been registered, so the server does not
        // take requests while the set is incomplete.
        webServer.start();
    }

    public void stop() throws Exception {
        // Deactivates the supplier before stopping the server, the reverse of the order in start.
        supplier.deactivate();
        get(WebServer.class).stop();
    }

    /**
     * Wraps each REST service in its generated API class and adds the four exception mappers;
     * controllers come from the injector, but the REST services made with new here are new objects
     * on each call.
     */
    private List<Object> restResources() {
        return List.of(
                new TranslationsApi(get(SpaRestTranslationService.class)),
                new ExportApi(new SpaRestExportService(get(ISpaExportController.class))),
                new ConfigApi(new ConfigService(get(ISpaConfigController.class))),
                new ConeApi(new SpaRestConeCalcService(get(ISpaConeCalcController.class))),
                new HermesauthApi(get(SpaRestHermesAuthService.class)),
                new ReferenceApi(new SpaRestReferenceService(get(IReferenceQueryService.class),
                        get(IPersonalQueryService.class), get(IReferenceCriteriaService.class),
                        get(IReferencedataUpdater.class))),
                new PersonalApi(new SpaRestPersonalService(get(ISpaPersonalController.class))),
                new StatusApi(new SpaRestStatusService(get(ISpaStatusController.class),
                        get(ISpaAuthorizationController.class), get(ISpaRevisionUpdateController.class))),
                new DashboardApi(new SpaRestDashboardService(get(IDashboardController.class),
                        get(ISummaryController.class))),
                new VoyagefileApi(new SpaRestVoyageFileService(get(ISpaFileController.class))),
                new AuthApi(new SpaRestAuthenticationService(get(ILoginSessionService.class),
                        get(ISpaAuthorizationController.class), get(ISpaUserAdminController.class))),
                new AdminApi(new SpaRestAdminService(get(ISpaUserAdminController.class))),
                new HomeaccountApi(new SpaRestHomeAccountService(get(ISpaPersonalController.class),
                        get(ISpaConfigController.class))),
                new NotificationsApi(new SpaRestNotificationService(get(ISpaConfigController.class),
                        get(ISpaAuthorizationController.class))),
                new FirstusewizardApi(get(SpaRestFirstUseWizardService.class)),
                new SupportApi(get(SpaRestSupportService.class)),
                new SpaAuthenticationExceptionMapper(),
                new SpaGenericExceptionMapper(),
                new SpaThrowableMapper(),
                new SpaValidationExceptionMapper());
    }

    /**
     * Shorthand for the injector; for singleton bindings such as WebServer, repeated calls return
     * the same instance, which lets stop fetch the server again.
     */
    private <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }
}
