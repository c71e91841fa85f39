/*
 * Runs one Jetty server whose handler collection holds a context per service: Jersey REST, CXF
 * SOAP, or a web app from a war file. Each add method builds a context, chains filters on it (an
 * optional traffic log, then security) and deploys it, starting it at once if the server already
 * runs. Security either looks up a session cookie in the shared LoginSessions or checks HTTP basic
 * auth against an IWebLogonService. The accepted user is put in AuthorizationThreadLocal for the
 * request's thread and removed afterwards.
 */
package nl.raldarel.bics2.common.web;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ext.ContextResolver;

import nl.raldarel.bics2.common.component.RestResources;
import nl.raldarel.bics2.common.web.authorization.AuthenticationFilterConfig;
import nl.raldarel.bics2.common.web.authorization.AuthorizationThreadLocal;
import nl.raldarel.bics2.common.web.authorization.ILoginSessionService;
import nl.raldarel.bics2.common.web.authorization.LoginSessions;

import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * The program's Jetty server on 127.0.0.1: REST services on Jersey, SOAP services on CXF and web apps,
 * each in its own context at its path, secured by a session token or by HTTP basic auth.
 */
public final class WebServer {

    /**
     * Scheme prefix of a basic Authorization header, matched case-insensitively in logon.
     */
    private static final String BASIC = "Basic ";

    private final Server server;
    /**
     * The server's only handler; contexts are added to it and removed from it, so services can
     * come and go while the server runs.
     */
    private final ContextHandlerCollection contexts = new ContextHandlerCollection();
    /**
     * Shared store of login sessions, read by the token-secured REST filter.
     */
    private final LoginSessions sessions;

    public WebServer(int port, LoginSessions sessions) {
        // Binds to the loopback address only, so the port is not reachable from other hosts.
        this.server = new Server(new InetSocketAddress("127.0.0.1", port));
        this.sessions = sessions;
        server.setHandler(contexts);
    }

    public void start() throws Exception {
        // Starts the contexts added so far; contexts added later are started in deploy.
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * A REST service whose requests need the token of a logged in session, except on the excluded
     * paths; the session's user is the request's user.
     */
    public void addRestTokenSecuredService(String path, AuthenticationFilterConfig config,
            IHttpTrafficLogger trafficLogger, RestResources resources) {
        addContext(path, jersey(resources), trafficLogger, new HttpFilter() {
            @Override
            void filter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws IOException, ServletException {
                // Looks up the session by the cookie's token with the configured timeout; a
                // request without the cookie passes a null token.
                IUserCredentials user = sessions.get(sessionToken(request), config.getSessionTimeout());
                // Without a session user only excluded paths get through, and there the chain runs
                // with a null user.
                if (user == null && !isExcluded(config, request.getPathInfo())) {
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                runAs(user, request, response, chain);
            }
        });
    }

    public void addRestService(String path, IWebLogonService logonService, IHttpTrafficLogger trafficLogger,
            RestResources resources) {
        // Same as the token-secured variant, but guarded by HTTP basic auth instead of a session
        // cookie.
        addContext(path, jersey(resources), trafficLogger, basicAuth(logonService));
    }

    /**
     * A JAX-WS service at the path plus the {@link AdditionalPath} of its class; its WSDL is served
     * without logon.
     */
    public void addSoapService(String path, IWebLogonService logonService, Object serviceImpl,
            IHttpTrafficLogger trafficLogger) {
        // Read before the servlet exists; without the annotation the endpoint is published at "/".
        AdditionalPath additionalPath = serviceImpl.getClass().getAnnotation(AdditionalPath.class);
        CXFNonSpringServlet servlet = new CXFNonSpringServlet() {
            @Override
            protected void loadBus(ServletConfig servletConfig) {
                super.loadBus(servletConfig);
                // Publishes the endpoint on this servlet's own bus once the bus is loaded at
                // servlet init; the address is relative to the servlet, so the endpoint is served
                // below the context path.
                new EndpointImpl(getBus(), serviceImpl).publish(additionalPath == null ? "/" : additionalPath.value());
            }
        };
        addContext(path, servlet, trafficLogger, basicAuth(logonService));
    }

    /**
     * A web app from a war file; the entry URIs are served with caching off.
     */
    public void addWebApp(String path, IWebLogonService logonService, String warFileName, String[] noCachingUris) {
        WebAppContext context = new WebAppContext(warFileName, path);
        List<String> noCaching = Arrays.asList(noCachingUris);
        addFilter(context, new HttpFilter() {
            @Override
            void filter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws IOException, ServletException {
                // Compares the path inside the context: for context path /app and URI
                // /app/index.html the checked path is /index.html.
                if (noCaching.contains(request.getRequestURI().substring(request.getContextPath().length()))) {
                    response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
                }
                chain.doFilter(request, response);
            }
        });
        // A null logon service leaves the web app open. The caching filter is added first, so it
        // runs before basic auth.
        if (logonService != null) {
            addFilter(context, basicAuth(logonService));
        }
        deploy(context);
    }

    public void removeAllServices() {
        // getHandlers returns null when no context was ever added, hence the empty array.
        for (Handler handler : contexts.getHandlers() == null ? new Handler[0] : contexts.getHandlers()) {
            // Each context is detached, then stopped. If stopping one throws, the loop ends and
            // later contexts stay in the collection.
            contexts.removeHandler(handler);
            try {
                handler.stop();
            } catch (Exception e) {
                throw new IllegalStateException("Stopping a service failed", e);
            }
        }
    }

    private static ServletContainer jersey(RestResources resources) {
        // One mapper per service: java.time values are written as ISO text rather than numeric
        // timestamps, and JSON properties that the target class lacks are ignored instead of
        // failing.
        ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule())
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // The ContextResolver makes Jersey's Jackson provider use this mapper; the resources are
        // registered as ready instances, not as classes.
        ResourceConfig config = new ResourceConfig()
                .register(JacksonFeature.class)
                .register(new ContextResolver<ObjectMapper>() {
                    @Override
                    public ObjectMapper getContext(Class<?> type) {
                        return mapper;
                    }
                })
                .registerInstances(resources.getInstances().toArray());
        return new ServletContainer(config);
    }

    private void addContext(String path, Servlet servlet, IHttpTrafficLogger trafficLogger,
            HttpFilter security) {
        // No HTTP sessions: each request is identified by its token cookie or by basic auth.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath(path);
        ServletHolder holder = new ServletHolder(servlet);
        // A positive init order initialises the servlet when the context starts, not on the first
        // request; that is when the CXF servlet publishes its endpoint.
        holder.setInitOrder(1);
        context.addServlet(holder, "/*");
        // Added before the security filter, so it wraps it: requests rejected with 401 are logged
        // as well, and the finally block logs even when the chain throws.
        if (trafficLogger != null) {
            addFilter(context, new HttpFilter() {
                @Override
                void filter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                        throws IOException, ServletException {
                    try {
                        chain.doFilter(request, response);
                    } finally {
                        trafficLogger.log(request, response);
                    }
                }
            });
        }
        addFilter(context, security);
        deploy(context);
    }

    private static void addFilter(ServletContextHandler context, Filter filter) {
        // Only REQUEST dispatches are filtered; forwards, includes and error dispatches bypass
        // these filters.
        context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
    }

    private void deploy(ServletContextHandler context) {
        contexts.addHandler(context);
        // Contexts added before start are started by server.start, so only later ones need
        // starting here. A failed start leaves the context in the collection.
        if (server.isStarted()) {
            try {
                context.start();
            } catch (Exception e) {
                throw new IllegalStateException("Starting the service at " + context.getContextPath() + " failed", e);
            }
        }
    }

    private static HttpFilter basicAuth(IWebLogonService logonService) {
        return new HttpFilter() {
            @Override
            void filter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws IOException, ServletException {
                IUserCredentials user = logon(logonService, request.getHeader("Authorization"));
                String query = request.getQueryString();
                // WSDL fetches pass without logon: a GET whose query starts with wsdl in any case,
                // such as ?wsdl or ?WSDL. Such a request runs with the user from a valid header,
                // or with null.
                boolean wsdl = "GET".equals(request.getMethod()) && query != null && query.toLowerCase().startsWith("wsdl");
                if (user == null && !wsdl) {
                    // The challenge header makes browsers prompt for a name and password.
                    response.setHeader("WWW-Authenticate", "Basic realm=\"bics2\"");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                runAs(user, request, response, chain);
            }
        };
    }

    private static IUserCredentials logon(IWebLogonService logonService, String authorization) {
        // Any other scheme, or no header, gives no user.
        if (authorization == null || !authorization.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            return null;
        }
        String namePassword;
        try {
            // Bad base64 makes the decoder throw IllegalArgumentException, which is treated like a
            // missing header.
            namePassword = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length()).trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Splits at the first colon, so the password may contain colons: "user:pa:ss" gives name
        // user and password pa:ss. Text without a colon gives no user.
        int colon = namePassword.indexOf(':');
        IUserCredentials user = colon < 0 ? null : logonService.getUserCredentials(namePassword.substring(0, colon));
        // The user must exist, give the right password and hold at least one of the service's
        // access roles.
        boolean allowed = user != null && user.checkPassword(namePassword.substring(colon + 1))
                && !Collections.disjoint(user.getRoleNames(), logonService.getServiceAccessRoles());
        return allowed ? user : null;
    }

    private static String sessionToken(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        // The first cookie with the session cookie's name wins; no cookies or no match gives null.
        return cookies == null ? null : Arrays.stream(cookies)
                .filter(cookie -> ILoginSessionService.SESSION_COOKIE.equals(cookie.getName()))
                .map(Cookie::getValue)
                .findFirst()
                .orElse(null);
    }

    /**
     * An excluded path also covers the paths below it.
     */
    private static boolean isExcluded(AuthenticationFilterConfig config, String path) {
        // For example, excluded /public matches /public and /public/a but not /publicity. A null
        // path info matches nothing.
        return path != null && config.getExcludedPaths().stream()
                .anyMatch(excluded -> path.equals(excluded) || path.startsWith(excluded + "/"));
    }

    private static void runAs(IUserCredentials user, HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        // Set for the length of the chain, so services further down can read the request's user.
        AuthorizationThreadLocal.set(user);
        try {
            chain.doFilter(request, response);
        } finally {
            // Removed in finally because Jetty reuses pooled threads; a user left behind would
            // carry over to the next request on that thread.
            AuthorizationThreadLocal.remove();
        }
    }

    /**
     * A filter of HTTP requests.
     */
    private abstract static class HttpFilter implements Filter {

        abstract void filter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws IOException, ServletException;

        @Override
        public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // The casts hold because these filters are installed only on the HTTP contexts of this
            // server.
            filter((HttpServletRequest) request, (HttpServletResponse) response, chain);
        }

        @Override
        public void init(FilterConfig filterConfig) {
            // nothing to set up
        }

        @Override
        public void destroy() {
            // nothing to release
        }
    }
}
