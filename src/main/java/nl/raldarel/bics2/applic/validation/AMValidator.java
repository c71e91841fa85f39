package nl.raldarel.bics2.applic.validation;

import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;

/**
 * Checks shared by the validations of files and reporting units.
 */
public final class AMValidator {

    private AMValidator() {
    }

    // Returns the value when it is present. Otherwise throws a ValidationException with the given
    // error and its arguments.
    public static <T> T checkPresent(T value, EAMError error, Object... args) throws ValidationException {
        if (value == null) {
            throw new ValidationException(error, args);
        }
        return value;
    }

    public static ReportingPoint getValidatedReportingPoint(ReportingUnitEntity reportingUnit)
            throws ValidationException {
        return checkPresent(reportingUnit.getFirstReportingPoint(), EAMError.REPORTING_UNIT_NO_REPORTING_POINT_SET);
    }
}
