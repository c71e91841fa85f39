package nl.raldarel.bics2.applic.spa.status;

import java.io.OutputStream;
import java.util.List;

import nl.raldarel.bics2.api.model.Update;
import nl.raldarel.bics2.common.access.revision.ApplicUpdateVersion;
import nl.raldarel.bics2.common.web.IContextProvider;

import org.joda.time.DateTime;

/**
 * Controller for answering requests concerning supported revisions and updates.
 */
public interface ISpaRevisionUpdateController extends IContextProvider {

    /**
     * @return Returns the status of all updates that ARM checks periodically.
     */
    List<Update> getUpdates();

    /**
     * @return {@link ApplicUpdateVersion} related to the latest available ARM version.
     */
    ApplicUpdateVersion getArmUpdateVersion();

    /**
     * @param since
     *            date to check whether updates are modified since this date.
     * @return true if one of the updates ({@link RdsUpdateState} or {@link ArmUpdateState}) are changed after the given
     *         since date.
     */
    boolean checkForModifiedUpdates(DateTime since);

    /**
     * Writes the arminstaller to the provided output
     * 
     * @param output
     *            stream to write the installer to
     */
    void downloadInstaller(OutputStream output);

    /**
     * @return The name of the installer file
     */
    String getInstallerName();

    /**
     * Dismisses the offered software update. Whether it may be dismissed is shown by the
     * dismissable flag on the SOFTWARE entry from getUpdates.
     */
    void dismissUpdate();
}
