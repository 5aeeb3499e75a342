package com.rentarix.fxyyapp.pluge.enterprise;

/**
 * The signed-in account, used by RLVoiceHelper to log in to the IM service.
 */
public class EnterpriseConfig {
    /**
     * Set by ContactService on a successful login or registration; null until then.
     */
    public static String DATA_YDCF_USER;
    public static String DATA_YDCF_WORD;
}
