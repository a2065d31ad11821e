/*
 * Names for SharedPreferences entries, used through name(). RootActivity, for example, reads
 * LOGIN_USER_STATUS from the file named SAVE_XMPP_SERVICE, so renaming a constant changes its
 * stored key.
 */
package com.priveria.shc.config;

public class Keys {

    public static enum PrefKey {
        SAVE_XMPP_SERVICE,

        STOP_SERVICE,

        CHECK_LOGIN_3G,

        KEY_ID,
        KEY_PASSWORD,
        KEY_OLD_ALGORITHM_ENABLE,

        KEY_TEMP_ID,
        KEY_TEMP_PASSWORD,
        KEY_EXPIRE_TIME,
        KEY_PRIVATE_KEY,

        LOGIN_USER_STATUS,
        LOGIN_AUTO_STATUS,

        // Notification
        NOTIFY_REQUESTCODE,

        // Support
        APP_INFO_HELP,
        APP_INFO_NOTICE
    }
}
