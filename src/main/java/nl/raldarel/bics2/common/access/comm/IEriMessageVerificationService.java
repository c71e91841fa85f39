package nl.raldarel.bics2.common.access.comm;

import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.refdata.Provider;

/**
 * Compares the messages that two versions of a reporting unit would produce.
 */
public interface IEriMessageVerificationService {

    boolean wouldProduceIdenticalErinot(CPCargoVoyage original, CPCargoVoyage modified, Provider provider, Address senderAddress);

    boolean wouldProduceIdenticalPaxlst(CPPersonExtension original, CPPersonExtension modified, Provider provider);
}
