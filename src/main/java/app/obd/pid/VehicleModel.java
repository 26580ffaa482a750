/*
 * Gives each vehicle model constant a fixed integer code and converts between the two; fromCode
 * scans values() in order and returns UNKNOWN for any code with no match, such as 16 or -1.
 */
package app.obd.pid;

public enum VehicleModel {

    UNKNOWN(0),
    KIA_NIRO_EV(1),
    KIA_NIRO_EV_39KWH(2),
    KIA_NIRO_EV_64KWH(3),
    HYUNDAI_KONA_EV(4),
    HYUNDAI_KONA_EV_39KWH(5),
    HYUNDAI_KONA_EV_64KWH(6),
    KIA_SOUL_EV(7),
    KIA_SOUL_EV_27KWH(8),
    KIA_SOUL_EV_30KWH(9),
    KIA_SOUL_EV_39KWH(10),
    KIA_SOUL_EV_64KWH(11),
    HYUNDAI_IONIQ_EV(12),
    HYUNDAI_IONIQ_EV_28KWH(13),
    HYUNDAI_IONIQ_EV_38KWH(14),
    MG_ZS_EV_44_5KWH(15)
    ;

    /**
     * Codes currently equal the ordinals 0 to 15, but fromCode matches this field, so reordering
     * constants does not change lookups.
     */
    private final int code;
    
    VehicleModel(int code){
        this.code = code;
    }

    public static VehicleModel fromCode(int code) {
        for (VehicleModel t : VehicleModel.values()) {
            if (t.code == code) {
                return t;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

}
