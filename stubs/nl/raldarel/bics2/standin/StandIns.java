// Stand-in program for the outside servers (messaging, mail, reference data, update and key registration
// servers): replaces them on this machine, each on the port that the program's settings point at.
package nl.raldarel.bics2.standin;

import java.nio.file.Path;

/**
 * Starts the stand-in of each outside server on 127.0.0.1.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        MessagingServer.start(port("messaging", 8096), port("smtp", 3025), port("pop3", 3110), "eri@messaging.invalid");
        ReferenceDataServer.start(port("referencedata", 8093), Path.of("stubs/nl/raldarel/bics2/standin/referencedata.json"));
        UpdateServer.start(port("update", 8097), Path.of("stubs/nl/raldarel/bics2/standin/update-server.json"));
        RegistrationPage.start(port("registration", 8095));
        System.out.println("Stand-ins started");
    }

    /**
     * The port of a stand-in: the system property standin.&lt;name&gt;.port, else the default.
     */
    public static int port(String name, int defaultPort) {
        return Integer.getInteger("standin." + name + ".port", defaultPort);
    }
}
