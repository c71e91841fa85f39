package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

/**
 * Global config group "global_message": messaging defaults and the key registration addresses.
 */
@GroupConfig("global_message")
public final class GlobalMessageConfig implements IGlobalConfig {

    @ScomDoc("Het e-mailadres van de afzender bij een webservice account.")
    private String defaultSoapEmail = "webservice@bics.invalid";

    @ScomDoc("De standaard POP3 server van een e-mail account.")
    private ServerAddress defaultPop3Server = new ServerAddress("127.0.0.1", 3110, false);

    @ScomDoc("De standaard SMTP server van een e-mail account.")
    private ServerAddress defaultSmtpServer = new ServerAddress("127.0.0.1", 3025, false);

    @ScomDoc("De URL van de berichtenserver bij een webservice account.")
    private String eriServiceUrl = "http://127.0.0.1:8096/eri";

    @ScomDoc("Het e-mailadres van de berichtenserver bij een e-mail account.")
    private String eriEmailAddress = "eri@messaging.invalid";

    @ScomDoc("De URL van de registratiepagina voor de sleutel.")
    private String registerUrl = "http://127.0.0.1:8095/register";

    @ScomDoc("Het pad in de SPA waar de registratie naar terugkeert.")
    private String spaReturnUrl = "/";

    public String getDefaultSoapEmail() {
        return defaultSoapEmail;
    }

    public ServerAddress getDefaultPop3Server() {
        return defaultPop3Server;
    }

    public ServerAddress getDefaultSmtpServer() {
        return defaultSmtpServer;
    }

    public String getEriServiceUrl() {
        return eriServiceUrl;
    }

    public String getEriEmailAddress() {
        return eriEmailAddress;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getSpaReturnUrl() {
        return spaReturnUrl;
    }
}
