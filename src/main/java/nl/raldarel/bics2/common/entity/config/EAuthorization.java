/*
 * Lists the roles that a user group can grant; getRoleNames turns an array of them into an
 * immutable set of their constant names.
 */
package nl.raldarel.bics2.common.entity.config;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;

/**
 * The roles that a user group grants.
 */
public enum EAuthorization {
    AR_MAINTAIN_SYSTEM_SETTINGS,
    AR_MAINTAIN_LOCAL_REFERENCE_DATA,
    AR_MAINTAIN_RETRIEVE_UPDATE,
    AR_MAINTAIN_USERS,
    AR_SOAP_ACCESS;

    public static ImmutableSet<String> getRoleNames(EAuthorization[] authorizations) {
        // Duplicates collapse into one entry, so two AR_MAINTAIN_USERS give a single name, and an
        // empty array gives an empty set.
        return Arrays.stream(authorizations).map(Enum::name).collect(ImmutableSet.toImmutableSet());
    }
}
