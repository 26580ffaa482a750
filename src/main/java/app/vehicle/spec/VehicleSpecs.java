/*
 * Static per-model tables of battery cell count, capacity, voltage, charger phases, efficiency,
 * torque and rated range, plus decoding of a VIN into a VehicleModel and a model year. Most
 * lookups switch on VehicleModel.ordinal(), so they depend on the enum's declaration order;
 * getEfficiency, getUnsupportedValue, supportsRapidCharge and the reports methods switch on
 * constant names instead. Models without a case get -9999 or -9999.0f rather than an exception.
 * fromVin calls parseModelYear once and uses the year only to pick a battery variant.
 */
package app.vehicle.spec;

import app.obd.pid.VehicleModel;

public abstract class VehicleSpecs {

    // Cases in the ordinal switches below are VehicleModel ordinals
    public static int getCellCount(VehicleModel model) {

        // Inserting or reordering VehicleModel constants shifts these numbers and silently changes
        // every ordinal lookup; ordinals 0, 1, 4, 7 and 12 appear in none of them and always get
        // -9999.
        switch (model.ordinal()) {

            case 15:
                return 108;

            case 2:
            case 5:
                return 90;

            case 3:
            case 6:
            case 11:
                return 98;

            case 8:
            case 10:
            case 13:
                return 96;

            case 9:
                return 100;

            case 14:
                return 88;

            default:
                return -9999;
        }
    }

    /**
     * Groupings differ between methods: ordinal 10 shares 128.5 with 2 and 5 here, but
     * getCellCount gives it 96 cells rather than 90.
     */
    public static float getGrossCapacity(VehicleModel model) {
        switch (model.ordinal()) {

            case 2:
            case 5:
            case 10:
                return 128.5f;

            case 3:
            case 6:
            case 11:
                return 188.5f;

            case 8:
            case 13:
                return 84.8f;

            case 14:
                return 126.5f;

            case 9:
                return 88.0f;

            case 15:
                return 113.0f;

            default:
                return -9999.0f;
        }
    }

    /**
     * Ordinals 8 and 13 share 360.0 here but differ in getUsableCapacity, 75.0 against 78.0.
     */
    public static float getNominalVoltage(VehicleModel model) {
        switch (model.ordinal()) {

            case 2:
            case 5:
            case 10:
                return 327.0f;

            case 3:
            case 6:
            case 11:
                return 356.0f;

            case 8:
            case 13:
                return 360.0f;

            case 9:
                return 375.0f;

            case 14:
                return 319.4f;

            case 15:
                return 394.2f;

            default:
                return -9999.0f;
        }
    }

    /**
     * Ordinal 14 is grouped with 2, 5 and 10 at 120.0 although its gross figure is 126.5 rather
     * than 128.5.
     */
    public static float getUsableCapacity(VehicleModel model) {
        switch (model.ordinal()) {

            case 2:
            case 5:
            case 10:
            case 14:
                return 120.0f;

            case 3:
            case 6:
            case 11:
                return 180.0f;

            case 8:
                return 75.0f;

            case 9:
                return 80.0f;

            case 13:
                return 78.0f;

            case 15:
                return 107.4f;

            default:
                return -9999.0f;
        }
    }

    /**
     * Returns 3, 4 or 9 for listed ordinals; callers using the result as a count must check for
     * the negative sentinel first.
     */
    public static int getChargerPhases(VehicleModel model) {
        switch (model.ordinal()) {

            case 2:
            case 5:
            case 8:
            case 10:
            case 13:
            case 14:
                return 3;

            case 3:
            case 6:
            case 9:
            case 11:
                return 4;

            case 15:
                return 9;

            default:
                return -9999;
        }
    }

    //Electric efficiency by model
    public static float getEfficiency(VehicleModel model) {

        // Switches on constant names, so enum reordering does not affect it; Kona variants give
        // 7.981, Niro and Soul variants 8.206, Ioniq variants 7.412.
        switch (model) {

            case HYUNDAI_KONA_EV:
            case HYUNDAI_KONA_EV_39KWH:
            case HYUNDAI_KONA_EV_64KWH:
                return 7.981f;

            case KIA_NIRO_EV:
            case KIA_NIRO_EV_39KWH:
            case KIA_NIRO_EV_64KWH:
            case KIA_SOUL_EV:
            case KIA_SOUL_EV_27KWH:
            case KIA_SOUL_EV_30KWH:
	        case KIA_SOUL_EV_39KWH:
            case KIA_SOUL_EV_64KWH:
                return 8.206f;

            case HYUNDAI_IONIQ_EV:
            case HYUNDAI_IONIQ_EV_28KWH:
            case HYUNDAI_IONIQ_EV_38KWH:
                return 7.412f;

            // PLACEHOLDER
            case MG_ZS_EV_44_5KWH:
                return 1.0f;

            default:
                return -9999.0f;
        }
    }

    public static int getMaxTorque(VehicleModel model) {
        switch (model.ordinal()) {

            case 13:
            case 14:
                return 295;

            case 15:
                return 353;

            case 2:
            case 3:
            case 5:
            case 6:
            case 10:
            case 11:
                return 395;

            case 8:
            case 9:
                return 285;

            default:
                return -9999;
        }
    }

    public static float getUnsupportedValue(VehicleModel model) {

        // Every listed case falls through to the default, so every model gets -9999.0f.
        switch (model) {
            case HYUNDAI_KONA_EV:
            case HYUNDAI_KONA_EV_39KWH:
            case HYUNDAI_KONA_EV_64KWH:
            case KIA_NIRO_EV:
            case KIA_NIRO_EV_39KWH:
            case KIA_NIRO_EV_64KWH:
            case KIA_SOUL_EV:
            case KIA_SOUL_EV_27KWH:
            case KIA_SOUL_EV_30KWH:
	        case KIA_SOUL_EV_39KWH:
            case KIA_SOUL_EV_64KWH:
            case HYUNDAI_IONIQ_EV:
            case HYUNDAI_IONIQ_EV_28KWH:
            case HYUNDAI_IONIQ_EV_38KWH:
            case MG_ZS_EV_44_5KWH:

            default:
                return -9999.0f;
        }
    }

    /**
     * Ordinals 5 and 15 share 257 here, although the other lookups group ordinal 5 with 2 and 10.
     */
    public static int getRatedRange(VehicleModel model) {
        switch (model.ordinal()) {
            
	        case 10:
                return 277;
		
	    case 2:
		return 241;

	    case 8:
		return 150;

            case 13:
                return 200;
		
	    case 9:
		return 182;

            case 3:
                return 385;

            case 6:
                return 415;

            case 11:
                return 390;

            case 14:
                return 274;

	        case 5:
            case 15:
                return 257;

            default:
                return -9999;
        }
    }

    /**
     * With no cases, every model gets false; reportsCharge behaves the same.
     */
    public static boolean reportsCapacity(VehicleModel model) {
        switch (model) {

            default:
                return false;
        }
    }

    public static boolean reportsCharge(VehicleModel model) {
        switch (model) {

            default:
                return false;
        }
    }

    /**
     * With no cases, every model gets true; reportsSoh behaves the same.
     */
    public static boolean reportsSoc(VehicleModel model) {
        switch (model) {


            default:
                return true;
        }
    }

    public static boolean reportsSoh(VehicleModel model) {
        switch (model) {


            default:
                return true;
        }
    }

/**
 * Only the two named models get false; every other constant, including UNKNOWN, gets true.
 */
public static boolean supportsRapidCharge(VehicleModel model) {

    switch (model) {

        case HYUNDAI_IONIQ_EV_38KWH:
        case MG_ZS_EV_44_5KWH:
            return false;

        default:
            return true;
    }
}

    /**
     * Weight of the front motor's torque in the power share. Every model has one motor.
     */
    public static float getFrontMotorFactor(VehicleModel model) {
        return 1f;
    }

    /**
     * Returns 1 for every model, like getFrontMotorFactor.
     */
    public static float getRearMotorFactor(VehicleModel model) {
        return 1f;
    }

    /**
     * With no cases, every model gets 0.
     */
    public static int getSeatRows(VehicleModel model) {
        switch (model) {


            default:
                return 0;
        }
    }

    /**
     * Reads only positions 0, 1, 3, 7, 8 and 9; a VIN of ten or more characters that fits no
     * pattern below falls through to UNKNOWN.
     */
    public static VehicleModel fromVin(String vin)
    {
        int year;

        if (vin == null)
        {
            return VehicleModel.UNKNOWN;
        }

        // This length check also keeps charAt(8) below and charAt(9) in parseModelYear in range.
        if (vin.length() < 10)
        {
            return VehicleModel.UNKNOWN;
        }
        else
        {
            year = parseModelYear(vin);
            // Position 1 selects the maker branch; a VIN starting with SDP has D there, so it
            // reaches only the final else-if.
            if (vin.charAt(1) == 'N') {

                // Kia
                // NRE (Niro EV) / NS3
                if ((vin.charAt(3) == 'C') && (vin.charAt(7) == 'G')) {

                    // Any match returns the generic KIA_NIRO_EV, whatever the year.
                    return VehicleModel.KIA_NIRO_EV;

                }
                // NE1 (Soul EV)
                if (vin.charAt(3) == 'J') {

                    // Year letter H gives 2017 and the 27KWH variant, J gives 2018 and the 30KWH
                    // variant, L gives 2020 and the 64KWH variant.
                    if (year <= 2017) {

                        return VehicleModel.KIA_SOUL_EV_27KWH;

                    }
                    else if (year <= 2019) {

                        return VehicleModel.KIA_SOUL_EV_30KWH;

                    }
                    else {

                        return VehicleModel.KIA_SOUL_EV_64KWH;

                    }
                }

                // Hyundai
            }
            else if (vin.charAt(1) == 'M') {
                // AEV / AE Hyundai Ioniq
                if ((vin.charAt(3) == 'C') && ((vin.charAt(7) == 'H') || (vin.charAt(7) == 'J')) ) {

                    // Year letter K gives 2019 and the 28KWH variant; L gives 2020 and the 38KWH
                    // variant.
                    if (year <= 2019) {

                        return VehicleModel.HYUNDAI_IONIQ_EV_28KWH;
                    }
                    else {

                        return VehicleModel.HYUNDAI_IONIQ_EV_38KWH;

                    }

                // OE / OS Kona
                }
                else if ((vin.charAt(3) == 'K') && (vin.charAt(7) == 'G')) {

                    return VehicleModel.HYUNDAI_KONA_EV;
                }


		// MG/SAIC VIN/VDS
            } else if (vin.startsWith("SDP") && vin.charAt(3) == 'W' && vin.charAt(8) == 'F') {
                return VehicleModel.MG_ZS_EV_44_5KWH;
            }
        }
        return VehicleModel.UNKNOWN;
    }

    /**
     * Unlike fromVin it calls length() without a null check, so a null VIN throws
     * NullPointerException; fewer than ten characters gives -9999.
     */
    public static int parseModelYear(String vin)
    {
        int year;
        if (vin.length() < 10) {
            return -9999;
        }
        // Counts letters from E at position 9: E gives 0 and so 2014; characters before E, such as
        // digits, give negative offsets and years before 2014, for example 9 gives 2002.
        year = vin.charAt(9) - 'E';
        // A leading space overrides position 9: with 3 at position 7 the offset is 6, which drops
        // to 5 below and yields 2019; otherwise it is 0 and yields 2014.
        if (vin.charAt(0) == ' ') {
            if (vin.charAt(7) == '3') {

                year = 6;

            } else {

                year = 0;

            }
        }
        // model year letters skip 'I'
        if (year > 4) {
            // Example: K is 6 letters after E, drops to 5 here and yields 2019.
            year--;
        }
        year += 2014;
        return year;
    }

}
