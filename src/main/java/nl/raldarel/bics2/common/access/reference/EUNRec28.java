/*
 * Maps each UN/ECE Rec 28 hull code to a constant. Each constant carries a tanker flag, which
 * reduces it to one of the two EVesselType kinds that ADN entries distinguish.
 * ConeCalcQueryService reads that kind through getVesselType to choose a dangerous good entry.
 */
package nl.raldarel.bics2.common.access.reference;

import java.util.Arrays;

/**
 * UN/ECE Recommendation 28 code of a hull type, with whether the hull carries its cargo in tanks.
 */
public enum EUNRec28 {
    /**
     * The second argument is the tanker flag: true leads to TANKER entries and false to DRY_CARGO
     * entries.
     */
    VESSEL_TYPE_UNKNOWN("8000", false),
    MOTOR_FREIGHTER("8010", false),
    MOTOR_TANKER("8020", true),
    MOTOR_TANKER_LIQUID_TYPE_N("8021", true),
    MOTOR_TANKER_LIQUID_TYPE_C("8022", true),
    MOTOR_TANKER_DRY_AS_LIQUID("8023", true),
    CONTAINER_VESSEL("8030", false),
    GAS_TANKER("8040", true),
    MOTOR_FREIGHTER_TUG("8050", false),
    MOTOR_TANKER_TUG("8060", true),
    FREIGHT_BARGE("8150", false),
    TANK_BARGE("8160", true),
    TANK_BARGE_LIQUID_TYPE_N("8161", true),
    TANK_BARGE_LIQUID_TYPE_C("8162", true),
    TANK_BARGE_DRY_AS_LIQUID("8163", true),
    FREIGHT_BARGE_WITH_CONTAINERS("8170", false),
    TANK_BARGE_GAS("8180", true),
    TUG("8400", false),
    PUSHBOAT("8430", false),
    PASSENGER_SHIP("8440", false),
    SERVICE_VESSEL("8450", false),
    WORK_VESSEL("8460", false),
    BUNKER_SHIP("8490", true),
    CHEMICAL_TANK_BARGE("8500", true),
    /**
     * The maritime codes begin with 1 rather than 8, but they map to vessel kinds in the same way.
     */
    GENERAL_CARGO_MARITIME("1500", false),
    UNIT_CARRIER_MARITIME("1510", false),
    BULK_CARRIER_MARITIME("1520", false),
    TANKER_MARITIME("1530", true),
    GAS_TANKER_MARITIME("1540", true),
    PLEASURE_CRAFT("1850", false);

    private final String code;
    private final boolean tanker;

    EUNRec28(String code, boolean tanker) {
        this.code = code;
        this.tanker = tanker;
    }

    /**
     * @return the hull type of the code, null for a code that is not known here
     */
    public static EUNRec28 fromCode(String code) {
        // This is a linear scan over the constants, calling equals on the constant's own code. A
        // null code therefore gives null, not an exception; for example, "8021" gives
        // MOTOR_TANKER_LIQUID_TYPE_N.
        return Arrays.stream(values()).filter(type -> type.code.equals(code)).findFirst().orElse(null);
    }

    public String getCode() {
        return code;
    }

    public EVesselType getVesselType() {
        // For example, CONTAINER_VESSEL ("8030", false) gives DRY_CARGO, and BUNKER_SHIP ("8490",
        // true) gives TANKER.
        return tanker ? EVesselType.TANKER : EVesselType.DRY_CARGO;
    }
}
