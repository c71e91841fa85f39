/*
 * Tests the config service through a TestApp injector. Global configs merge their defaults with a
 * JSON file in the data folder. Local configs and database rows survive a second injector built on
 * the same folder and in-memory database, as after a restart.
 */
package nl.raldarel.bics2.applic.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import nl.raldarel.bics2.applic.Bics2Settings;
import nl.raldarel.bics2.applic.TestApp;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.component.config.ServicesGlobalConfig;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.SessionContext;

import org.joda.time.Duration;
import org.junit.jupiter.api.Test;

class JsonConfigServiceTest {

    @Test
    void globalConfigIsItsDefaultsOverriddenByItsJsonFile() throws Exception {
        try (TestApp app = new TestApp()) {
            File file = new File(app.get(Bics2Settings.class).getDataFolder(), "config/services.json");
            file.getParentFile().mkdirs();
            // Only spaRest is in the file, so amSoap must keep its default path; sessionTimeout is
            // read as seconds, so 600 becomes 10 minutes.
            Files.writeString(file.toPath(), "{\"spaRest\": {\"path\": \"/api\", \"sessionTimeout\": 600}}");

            ServicesGlobalConfig config = app.get(IConfigDataService.class).getGlobalConfig(ServicesGlobalConfig.class);
            assertEquals("/api", config.getSpaRest().getPath());
            assertEquals(Duration.standardMinutes(10), config.getSpaRest().getSessionTimeout());
            assertEquals("/soap", config.getAmSoap().getPath());
        }
    }

    @Test
    void restartKeepsLocalConfigsAndData() throws Exception {
        try (TestApp app = new TestApp()) {
            IConfigDataService configs = app.get(IConfigDataService.class);
            FirstLoginLocalConfig config = configs.getLocalConfig(FirstLoginLocalConfig.class);
            // A fresh database starts the wizard in WAITING_FOR_READY, so a later DEMO_MODE can
            // only come from the saved config.
            assertEquals(EFirstUseWizardState.WAITING_FOR_READY, config.getWizardState());
            config.setWizardState(EFirstUseWizardState.DEMO_MODE);
            configs.saveLocalConfig(config);
            DataSession.run(app.get(SessionContext.class), tx -> tx.getHibernateSession().save(new EventLog("kept")));

            // The restarted app reuses the data folder and the database name, whose in-memory data
            // DB_CLOSE_DELAY=-1 keeps while the first app is still open.
            try (TestApp restarted = new TestApp(app)) {
                assertEquals(EFirstUseWizardState.DEMO_MODE, restarted.get(IConfigDataService.class)
                        .getLocalConfig(FirstLoginLocalConfig.class).getWizardState());
                long events = DataSession.call(restarted.get(SessionContext.class), tx -> tx.getHibernateSession()
                        .createQuery("select count(*) from EventLog", Long.class).uniqueResult());
                // A count of one shows that the row saved through the first app is read back
                // through the second.
                assertEquals(1, events);
            }
        }
    }
}
