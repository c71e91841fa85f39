// Replaces nl.technolution.core.scheduler.Scheduler of the nl.technolution.core library, which no registry serves.
package nl.technolution.core.scheduler;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nl.technolution.core.Log;

import org.slf4j.Logger;

/**
 * Runs each added task in its own thread on the schedule that its {@link ITaskControl} gives; a run that
 * throws is retried on the schedule's retry time. A run's answer (whether it found work) is reported as
 * its status.
 */
public final class Scheduler {

    private static final Logger LOG = Log.getLogger();
    /** The schedule is read again at least this often, so configuration changes take effect. */
    private static final long RECHECK_MILLIS = 10_000;

    private final Clock clock;
    private final List<Thread> threads = new ArrayList<>();
    private final Object lock = new Object();
    private boolean running;

    public Scheduler(Clock clock) {
        this.clock = clock;
    }

    public void start() {
        synchronized (lock) {
            running = true;
            threads.forEach(Thread::start);
        }
    }

    public void addTask(BooleanSupplier task, String name, ITaskControl control) {
        Thread thread = new Thread(() -> runTask(task, name, control), "task-" + name);
        thread.setDaemon(true);
        synchronized (lock) {
            threads.add(thread);
            if (running) {
                thread.start();
            }
        }
    }

    /**
     * Stops all tasks and forgets them; a running task is not interrupted.
     * @return whether every task ended within the timeout
     */
    public boolean stop(long timeout, TimeUnit unit) {
        List<Thread> stopping;
        synchronized (lock) {
            running = false;
            lock.notifyAll();
            stopping = new ArrayList<>(threads);
            threads.clear();
        }
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        try {
            for (Thread thread : stopping) {
                long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (thread.isAlive() && left > 0) {
                    thread.join(left);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return stopping.stream().noneMatch(Thread::isAlive);
    }

    private void runTask(BooleanSupplier task, String name, ITaskControl control) {
        Instant lastStart = null;
        boolean failed = false;
        ETaskStatus status = null;
        while (isActive()) {
            Instant next = control.getSchedule().getNextRun(lastStart, failed);
            Instant now = clock.instant();
            if (next == null || next.isAfter(now)) {
                if (next == null && status != ETaskStatus.DISABLED) {
                    status = ETaskStatus.DISABLED;
                    control.updateStatus(status);
                }
                long wait = next == null ? RECHECK_MILLIS : Duration.between(now, next).toMillis();
                if (!pause(Math.max(1, Math.min(wait, RECHECK_MILLIS)))) {
                    return;
                }
                continue;
            }
            if (lastStart == null) {
                LOG.info("Task {} runs", name);
            }
            lastStart = now;
            control.updateStatus(ETaskStatus.RUNNING);
            try {
                status = task.getAsBoolean() ? ETaskStatus.BUSY : ETaskStatus.IDLE;
                failed = false;
            } catch (RuntimeException e) {
                LOG.error("Task {} failed", name, e);
                failed = true;
                status = ETaskStatus.FAILED;
            }
            control.updateStatus(status);
        }
    }

    /** A stopped scheduler forgets its threads, so a thread of an earlier start ends after a restart. */
    private boolean isActive() {
        synchronized (lock) {
            return running && threads.contains(Thread.currentThread());
        }
    }

    private boolean pause(long millis) {
        synchronized (lock) {
            try {
                if (running) {
                    lock.wait(millis);
                }
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
