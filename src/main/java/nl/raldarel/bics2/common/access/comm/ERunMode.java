package nl.raldarel.bics2.common.access.comm;

/**
 * Whether messages really go out (RUN) or are answered by the program itself (DEMO).
 */
public enum ERunMode {
    RUN,
    DEMO
}
