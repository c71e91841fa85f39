package nl.raldarel.bics2.common.component;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

/**
 * The resource and provider instances of a REST service, with the paths that need no session.
 */
public final class RestResources {

    private final ImmutableSet<String> excludedPaths;
    private final ImmutableList<Object> instances;

    public RestResources(Set<String> excludedPaths, Collection<?> instances) {
        this.excludedPaths = ImmutableSet.copyOf(excludedPaths);
        this.instances = ImmutableList.copyOf(instances);
    }

    public ImmutableSet<String> getExcludedPaths() {
        return excludedPaths;
    }

    public ImmutableList<Object> getInstances() {
        return instances;
    }
}
