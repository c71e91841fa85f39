package nl.raldarel.bics2.common.entity.refdata;

import nl.raldarel.bics2.common.entity.ELanguage;

/**
 * A good of the reference data, dangerous or not.
 */
public interface IGood {

    String getName(ELanguage language);
}
