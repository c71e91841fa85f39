package nl.raldarel.bics2.common.component;

import java.util.function.BooleanSupplier;

import nl.raldarel.bics2.common.component.config.TaskConfig;

/**
 * A task that the scheduler runs on the schedule of its {@link TaskConfig}.
 */
public abstract class TaskBase implements BooleanSupplier {

    /**
     * @return whether the run found work, reported as the task's status
     */
    public abstract boolean execute();

    public abstract TaskConfig getTaskConfig();

    @Override
    public final boolean getAsBoolean() {
        return execute();
    }
}
