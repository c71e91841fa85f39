/*
 * Declares listing, saving and deleting of hulls and addresses, reading the sender address and
 * storing a demo address; deletions take the domain key string of the entity.
 */
package nl.raldarel.bics2.applic.spa.personal;

import java.util.List;

import nl.raldarel.bics2.api.model.Address;
import nl.raldarel.bics2.api.model.ELanguage;
import nl.raldarel.bics2.api.model.Hull;
import nl.raldarel.bics2.common.web.IContextProvider;

/**
 * Maintains the hulls and addresses of the user.
 */
public interface ISpaPersonalController extends IContextProvider {

    List<Hull> getHulls(ELanguage language);

    void saveHull(Hull hull);

    void deleteHull(String hullKey);

    List<Address> getAddresses(ELanguage language);

    void saveAddress(Address address);

    void deleteAddress(String addressKey);

    Address getSenderAddress(ELanguage language);

    void saveDemoAddress();
}
