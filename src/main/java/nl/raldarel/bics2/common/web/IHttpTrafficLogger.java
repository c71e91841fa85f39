package nl.raldarel.bics2.common.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs each request of a web service once it is answered.
 */
public interface IHttpTrafficLogger {

    void log(HttpServletRequest request, HttpServletResponse response);
}
