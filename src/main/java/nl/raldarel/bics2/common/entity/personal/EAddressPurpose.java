package nl.raldarel.bics2.common.entity.personal;

/**
 * What the program itself uses an address for.
 */
public enum EAddressPurpose {
    HOME_ACCOUNT
}
