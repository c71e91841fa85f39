package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * The home account through which messages are sent; its email address is its sender's. Until one is saved it is a
 * WEBSERVICE account without a user name and with an empty sender.
 */
public final class HomeAccountConfig implements ILocalConfig {

    private EAccountType accountType = EAccountType.WEBSERVICE;
    private ERunMode runMode = ERunMode.RUN;
    private String username;
    private String password;
    private SenderConfig sender = new SenderConfig();
    private ServerAddress pop3Server;
    private ServerAddress smtpServer;

    public EAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(EAccountType accountType) {
        this.accountType = accountType;
    }

    public void setRunMode(ERunMode runMode) {
        this.runMode = runMode;
    }

    public boolean isDemoMode() {
        return runMode == ERunMode.DEMO;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SenderConfig getSenderConfig() {
        return sender;
    }

    public void setSender(SenderConfig sender) {
        this.sender = sender;
    }

    public String getEmailAddress() {
        return sender == null ? null : sender.getEmailAddress();
    }

    public ServerAddress getPop3Server() {
        return pop3Server;
    }

    public void setPop3Server(ServerAddress pop3Server) {
        this.pop3Server = pop3Server;
    }

    public ServerAddress getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(ServerAddress smtpServer) {
        this.smtpServer = smtpServer;
    }
}
