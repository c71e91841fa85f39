package nl.raldarel.bics2.common.type;

/**
 * An internal error: an enum constant whose name is the translation key suffix
 * ("EErrorMessage." + name()) and whose message is the English text, a format for its arguments.
 */
public interface IErrorMessage {

    String name();

    String getMessage();
}
