package nl.raldarel.bics2.common.component.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.inject.Singleton;

/**
 * An event with listeners of type L; one instance per listener type is shared through the injector.
 */
@Singleton
public final class EventDefinition<L> {

    private final List<L> listeners = new CopyOnWriteArrayList<>();

    public ISubscriber<L> subscriber() {
        return (component, listener) -> listeners.add(listener);
    }

    /**
     * Calls every listener in the order they were added.
     */
    public void fire(Consumer<? super L> call) {
        listeners.forEach(call);
    }

    /**
     * Adds listeners on behalf of a component.
     */
    public interface ISubscriber<L> {

        void addListener(IComponent component, L listener);
    }
}
