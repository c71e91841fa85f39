/*
 * Declares the dashboard queries for files: building the summaries of one view type in a language,
 * and checking whether a view's contents changed since a given time.
 */
package nl.raldarel.bics2.applic.spa.file.summary;

import java.util.List;

import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.ESummaryViewType;
import nl.raldarel.bics2.api.model.FileSummary;
import nl.raldarel.bics2.common.web.IContextProvider;

import org.joda.time.DateTime;

/**
 * Summaries of the files shown in the dashboard.
 */
public interface ISummaryController extends IContextProvider {

    List<FileSummary> getSummaries(ESummaryViewType viewType, ELanguage language);

    boolean areSummariesChanged(DateTime since, ESummaryViewType viewType);
}
