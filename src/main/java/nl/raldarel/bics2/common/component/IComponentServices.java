package nl.raldarel.bics2.common.component;

/**
 * Services that a component uses to run its tasks.
 */
public interface IComponentServices {

    void createTask(String taskId, TaskBase taskImpl);
}
