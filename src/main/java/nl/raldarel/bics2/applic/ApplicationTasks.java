/*
 * Wires the application's background work into the component at start-up. start first hands the
 * message scheduling task and a newly built cleanup task to the component services. It then
 * subscribes listeners for reference-data events and ERI message events under the given component,
 * and finally asks the personal data service to refresh. The injected messageSchedulerTask
 * instance is shared: it is both scheduled as a task and passed to the RdsEventHandler, so events
 * and the schedule act on the same object.
 */
package nl.raldarel.bics2.applic;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.applic.maintenance.CleanupTask;
import nl.raldarel.bics2.applic.persistence.access.IAMFileDataFacade;
import nl.raldarel.bics2.applic.persistence.access.IEventLogFacade;
import nl.raldarel.bics2.applic.reporting.MessageSchedulerTask;
import nl.raldarel.bics2.applic.reporting.RdsEventHandler;
import nl.raldarel.bics2.common.EBics2Task;
import nl.raldarel.bics2.common.access.comm.IEriMessageEventListener;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.reference.IPersonalDataService;
import nl.raldarel.bics2.common.access.reference.IRdsEventListener;
import nl.raldarel.bics2.common.component.IComponentServices;
import nl.raldarel.bics2.common.component.management.EventDefinition;
import nl.raldarel.bics2.common.component.management.IComponent;

/**
 * Application class to instantiate the tasks of the application.
 */
@Singleton
public final class ApplicationTasks {

    @Inject
    private IConfigDataService configDataService;
    @Inject
    private IPersonalDataService personalDataService;

    @Inject
    private MessageSchedulerTask messageSchedulerTask;
    @Inject
    private EventDefinition<IRdsEventListener> rdsEvent;
    @Inject
    private EventDefinition<IEriMessageEventListener> eriMessageEvent;
    @Inject
    private IEriMessageEventListener eriMessageEventHandler;
    @Inject
    private IEventLogFacade eventLogFacade;
    @Inject
    private IAMFileDataFacade amFileDataFacade;

    /**
     * Start the application with the given services.
     * @param services the services
     * @param component the component
     */
    public void start(IComponentServices services, IComponent component) {
        // start the scheduled tasks
        createTasks(services);

        // The subscription is registered against the given component, and a new handler object is
        // made on every call of start.
        rdsEvent.subscriber().addListener(component, new RdsEventHandler(messageSchedulerTask));

        this.eriMessageEvent.subscriber().addListener(component, eriMessageEventHandler);

        // refresh the personal data
        personalDataService.refreshPersonalData();
    }

    /**
     * Each task goes in under its EBics2Task id; the cleanup task is built here from three
     * injected services instead of being injected itself.
     */
    private void createTasks(IComponentServices services) {
        // scheduled task to schedule the sending of the AM messages
        services.createTask(EBics2Task.AM_MESSAGE_SCHEDULING.getId(), messageSchedulerTask);

        // cleanup task
        CleanupTask cleanupTask = new CleanupTask(configDataService, amFileDataFacade, eventLogFacade);
        services.createTask(EBics2Task.AM_CLEAN_UP.getId(), cleanupTask);
    }
}
