/*
 * Holds the request paths that may be served without an established user session; the class
 * carries only this constant and cannot be instantiated.
 */
package nl.raldarel.bics2.applic.spa.rest;

import com.google.common.collect.ImmutableSet;

public final class SpaRestServices {

    /**
     * Rest Services within this list do not require an established user session.
     */
    public static final ImmutableSet<String> UNAUTHENTICATED_PATHS = ImmutableSet.of(
        "/v1/auth/login",
        "/v1/auth/login_with_token",
        "/v1/auth/default_language",
        "/v2/auth/is_first_time_use",
        "/v2/auth/login",
        "/v1/translations",
        "/v1/testhook/reset",
        "/v1/testhook/first_use",
        "/v1/testhook/update_invoice_address_setting",
        "/v1/testhook/create_voyage",
        "/v1/testhook/update_authorization_setting",
        "/v1/testhook/enable_demo_mode",
        "/v1/testhook/clear_hulls",
        "/v1/testhook/confirm_notification"
    );

    private SpaRestServices() {}

}
