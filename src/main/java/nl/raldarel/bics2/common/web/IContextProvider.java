package nl.raldarel.bics2.common.web;

/**
 * Marks a service that works in the context of the current web request (its user is in
 * {@link nl.raldarel.bics2.common.web.authorization.AuthorizationThreadLocal}).
 */
public interface IContextProvider {
}
