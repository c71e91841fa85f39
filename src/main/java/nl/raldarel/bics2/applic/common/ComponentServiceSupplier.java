/*
 * Gives a component the means to create scheduled tasks and SOAP, REST, web-app and token-secured
 * REST services, and tracks what it created. Every task and service id is resolved to its enum and
 * may be registered only once. Tasks go to one scheduler together with a control object that
 * supplies their schedule and records status updates. Services are mounted on the web server at
 * the path from the global services configuration. activate starts the scheduler; deactivate
 * removes all services, stops the tasks and clears registrations and statuses so they can be
 * created again.
 */
package nl.raldarel.bics2.applic.common;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import nl.raldarel.bics2.applic.access.IAuthenticationService;
import nl.raldarel.bics2.common.EBics2Service;
import nl.raldarel.bics2.common.EBics2Task;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.component.RestResources;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.ServiceConfig;
import nl.raldarel.bics2.common.component.config.ServicesGlobalConfig;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.component.management.IComponentServiceSupplier;
import nl.raldarel.bics2.common.entity.config.EAuthorization;
import nl.raldarel.bics2.common.web.IHttpTrafficLogger;
import nl.raldarel.bics2.common.web.IUserCredentials;
import nl.raldarel.bics2.common.web.IWebLogonService;
import nl.raldarel.bics2.common.web.WebServer;
import nl.raldarel.bics2.common.web.authorization.AuthenticationFilterConfig;
import nl.technolution.core.Log;
import nl.technolution.core.scheduler.ETaskStatus;
import nl.technolution.core.scheduler.FixedIntervalSchedule;
import nl.technolution.core.scheduler.ISchedule;
import nl.technolution.core.scheduler.ITaskControl;
import nl.technolution.core.scheduler.Scheduler;

import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Supplier for the component services to create the tasks and services of a component.
 */
public final class ComponentServiceSupplier implements IComponentServiceSupplier {

    private static final Logger LOG = Log.getLogger();
    /**
     * Seconds deactivate waits for the scheduler to stop its tasks before going on with a warning.
     */
    private static final int TASKSTOP_TIMEOUT_SEC = 3;
    private static final String[] NO_CACHING_URIS = {"/", "/#/", "/index.html"};

    private final Scheduler scheduler = new Scheduler(Clock.systemUTC());
    /**
     * A concurrent map, so status updates and reads of the view from getTaskStatusSet need no
     * external locking; keys are task id strings.
     */
    private final Map<String, ETaskStatus> taskStatusMap = Maps.newConcurrentMap();
    /**
     * Ids registered since the last deactivate; they serve only to reject a second registration of
     * the same task or service.
     */
    private final EnumSet<EBics2Task> registeredTasks = EnumSet.noneOf(EBics2Task.class);
    private final EnumSet<EBics2Service> registeredServices = EnumSet.noneOf(EBics2Service.class);

    private final IConfigQueryService configDataService;
    private final IAuthenticationService authenticationService;
    private final WebServer theWebServer;

    /**
     * Create a new component service supplier.
     * @param webServer the web server
     * @param dataService the configuration data service
     * @param authService the authentication service
     */
    public ComponentServiceSupplier(WebServer webServer, IConfigQueryService dataService,
            IAuthenticationService authService) {
        this.configDataService = dataService;
        this.authenticationService = authService;
        this.theWebServer = webServer;
    }

    public Set<Map.Entry<String, ETaskStatus>> getTaskStatusSet() {
        // Returns the live entry view, not a copy, so callers see later status updates and the
        // clearing done by deactivate.
        return taskStatusMap.entrySet();
    }

    public void activate() {
        scheduler.start();
    }

    public void deactivate() {
        // remove all services from the web server
        theWebServer.removeAllServices();

        // stop all tasks and wait for (clean) completion
        if (!scheduler.stop(TASKSTOP_TIMEOUT_SEC, TimeUnit.SECONDS)) {
            // A timeout does not abort deactivation; the registrations below are still cleared.
            LOG.warn("Not all tasks stopped in time, continuing anyway");
        }

        // Clearing lets the same task and service ids pass the once-only checks when the component
        // is set up again.
        registeredTasks.clear();
        registeredServices.clear();
        taskStatusMap.clear();
    }

    @Override
    public void createTask(String taskId, final TaskBase taskImpl) {
        EBics2Task task = registerTask(taskId);
        // The task config is read through a method reference, so each schedule request sees the
        // task's current configuration.
        scheduler.addTask(taskImpl, task.getId(), createTaskControl(task, taskImpl::getTaskConfig));
    }

    @Override
    public void createSoapService(String serviceId, Object serviceImpl, IHttpTrafficLogger requestLogger) {
        EBics2Service service = registerService(serviceId);

        // The global services config is read on each call, and the service's own entry in it gives
        // the mount path.
        ServicesGlobalConfig servicesConfig = configDataService.getGlobalConfig(ServicesGlobalConfig.class);
        final ServiceConfig serviceConfig = service.getConfig(servicesConfig);
        theWebServer.addSoapService(serviceConfig.getPath(),
                createLogonService(service.getAuthorization()),
                serviceImpl,
                requestLogger);
    }

    @Override
    public void createRestService(String serviceId, IHttpTrafficLogger trafficLogger, RestResources resources) {
        EBics2Service service = registerService(serviceId);

        ServicesGlobalConfig servicesConfig = configDataService.getGlobalConfig(ServicesGlobalConfig.class);
        final ServiceConfig serviceConfig = service.getConfig(servicesConfig);
        theWebServer.addRestService(serviceConfig.getPath(),
                createLogonService(service.getAuthorization()),
                trafficLogger,
                resources);
    }

    @Override
    public void createWebService(String serviceId, String warFileName) {
        EBics2Service service = registerService(serviceId);

        ServicesGlobalConfig servicesConfig = configDataService.getGlobalConfig(ServicesGlobalConfig.class);
        final ServiceConfig serviceConfig = service.getConfig(servicesConfig);
        // The web app gets no logon service, unlike the SOAP and REST services.
        theWebServer.addWebApp(serviceConfig.getPath(), null, warFileName, NO_CACHING_URIS);
    }

    @Override
    public void createTokenSecuredRestService(EBics2Service service, RestResources restResources) {
        // The returned enum is unused, but the call still rejects unknown or duplicate ids before
        // anything is mounted.
        registerService(service.getId());
        ServicesGlobalConfig servicesConfig = configDataService.getGlobalConfig(ServicesGlobalConfig.class);
        final ServiceConfig serviceConfig = service.getConfig(servicesConfig);

        AuthenticationFilterConfig config = new AuthenticationFilterConfig(
                restResources.getExcludedPaths(),
                serviceConfig.getSessionTimeout());
        // The resources' excluded paths and the configured session timeout go into the
        // authentication filter config.
        theWebServer.addRestTokenSecuredService(serviceConfig.getPath(), config, null, restResources);
    }

    private EBics2Task registerTask(String internalId) {
        // If fromId yields null, checkNotNull throws NullPointerException; a repeated task throws
        // IllegalStateException before the set is changed.
        EBics2Task taskId = Preconditions.checkNotNull(EBics2Task.fromId(internalId));
        Preconditions.checkState(!registeredTasks.contains(taskId),
                "Task " + taskId + " can be registered only once");
        registeredTasks.add(taskId);
        return taskId;
    }

    private EBics2Service registerService(String internalId) {
        EBics2Service serviceId = Preconditions.checkNotNull(EBics2Service.fromId(internalId));
        Preconditions.checkState(!registeredServices.contains(serviceId),
                "Service " + serviceId + " can be registered only once");
        registeredServices.add(serviceId);
        return serviceId;
    }

    private IWebLogonService createLogonService(EAuthorization serviceAuthorization) {
        return new IWebLogonService() {

            @Override
            public IUserCredentials getUserCredentials(String userName) {
                IUserCredentials credentials = authenticationService.getUserCredentials(userName);

                // A system user is turned away by answering null, the same answer as for an
                // unknown user; other credentials pass through unchanged.
                if ((credentials != null) && credentials.isSystemUser()) {
                    // don't allow login with system user
                    LOG.info("Not allowed to login with system user");
                    return null;
                }

                return credentials;
            }

            @Override
            public ImmutableSet<String> getServiceAccessRoles() {
                // Access is granted by the role names of the single authorization level configured
                // for this service.
                return EAuthorization.getRoleNames(new EAuthorization[] { serviceAuthorization });
            }
        };
    }

    private ITaskControl createTaskControl(final EBics2Task task, final Supplier<TaskConfig> taskConfigSupplier) {
        // Captured once when the task is created and passed as the reference instant of every
        // schedule built below.
        final DateTime baseTime = DateTime.now();

        return new ITaskControl() {

            /** Returns fixed interval schedule, initialized using base time and configured interval. */
            @Override
            public ISchedule getSchedule() {
                TaskConfig taskConfig = taskConfigSupplier.get();
                Instant refTime = Instant.ofEpochMilli(baseTime.getMillis());

                // The configured values are converted through their millisecond count; a 300000 ms
                // interval, for example, becomes a Duration of five minutes.
                Duration interval = Duration.ofMillis(taskConfig.getExecuteInterval().getMillis());
                Duration retryInterval = Duration.ofMillis(taskConfig.getRetryInterval().getMillis());
                // Built fresh on each call, so a changed enabled flag or interval in the task
                // config takes effect the next time a schedule is requested.
                return new FixedIntervalSchedule(taskConfig.isEnabled(), refTime, interval, retryInterval);
            }

            @Override
            public void updateStatus(ETaskStatus status) {
                LOG.debug("Status update for task {}: {}", task.getId(), status);
                // The latest status replaces the previous one for that task id.
                taskStatusMap.put(task.getId(), status);
            }
        };
    }
}
