/*
 * Lists the errors of the application manager. ValidationException fills each message template
 * with String.format, using the arguments passed where the error is thrown.
 */
package nl.raldarel.bics2.common;

import nl.raldarel.bics2.common.type.IErrorMessage;

/**
 * Errors of the application manager.
 */
public enum EAMError implements IErrorMessage {
    INVALID_RESPONSE_RECEIVED("Invalid response received"),
    RESPONSE_RECEIVED_FOR_UNKNOWN_MESSAGE("Response received for an unknown message"),
    /**
     * Each %s needs one argument. With argument 12 this gives "Voyage 12 can not be edited", and a
     * missing argument makes String.format throw a MissingFormatArgumentException.
     */
    VOYAGE_NOT_EDITABLE("Voyage %s can not be edited"),
    WAYPOINT_OR_CONSIGNMENT_TIME_MISMATCH("The times of the waypoints or consignments do not match"),
    REPORTING_UNIT_NO_PROVIDER_FOUND("No provider found for the first reporting point"),
    REPORTING_UNIT_NO_REPORTING_POINT_SET("No first reporting point set"),
    PROVIDER_MESSAGE_NOT_SUPPORTED("The provider does not accept this message type"),
    HULL_NOT_FOUND("Hull %s not found"),
    TONNAGE_EXCEEDS_CARGO_CAPACITY("The tonnage exceeds the cargo capacity of hull %s"),
    CARGO_VOYAGE_NO_SIGNALLING_SET("No signalling set for a voyage with dangerous goods"),
    CARGO_VOYAGE_DUPLICATE_STOWAGE_LOCATION("More than one container on stowage location %s"),
    CARGO_VOYAGE_INVALID_CONTAINERS("Inconsistent hull, type or stowage location for container %s"),
    MISSING_HULL_TYPE("Hull type missing"),
    INVALID_HULL_ID("Invalid hull id %s"),
    /**
     * Takes two arguments in order: "Hull" and "H1" give "Hull H1 not found".
     */
    UNKNOWN_DOMAIN_KEY("%s %s not found"),
    /**
     * PropertySheetValidator passes the field name, e.g. invoiceAddress.
     */
    PROPERTY_SHEET_FIELD_REQUIRED("The provider requires field %s"),
    REPORTING_UNIT_NOT_ARCHIVABLE("Reporting unit %s is waiting for an answer and can not be archived"),
    REFERENCE_DATA_NOT_FOUND("Reference data %s no longer exists"),
    PERSON_EXTENSION_NO_PERSONS("No persons to report"),
    REQUIRED_FIELD_MISSING("Field %s is required"),
    INVALID_FIELD_VALUE("Field %s has an invalid value"),
    LOCKED_FIELD_CHANGED("Field %s can not be changed once the voyage is reported"),
    DUPLICATE_NAME("The name %s is already in use"),
    REPORTING_UNIT_NOT_FOUND("Reporting unit %s not found"),
    REPORTING_UNIT_NOT_DELETABLE("Reporting unit %s is waiting for an answer and can not be deleted"),
    /**
     * Also takes two arguments: the message type first, then the state.
     */
    MESSAGE_NOT_ALLOWED("A %s message is not allowed in state %s"),
    NO_MESSAGE_AWAITING_ANSWER("No message of reporting unit %s awaits an answer");

    private final String message;

    EAMError(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
