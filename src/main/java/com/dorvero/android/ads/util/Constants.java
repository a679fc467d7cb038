package com.dorvero.android.ads.util;

import com.dorvero.android.ads.api.VmaxSdk;

import java.util.Map;

/**
 * Contracts shared by the SDK's classes.
 */
public final class Constants {

    /**
     * User data the publisher may hand to the SDK for targeting.
     */
    public interface AdDataManager {
        default void setUserEmail(String email) {
        }

        default void setUserCity(String city) {
        }

        default void setUserAge(VmaxSdk.UserAge age) {
        }

        default void setUserGender(VmaxSdk.Gender gender) {
        }

        default void setCustomData(Map<String, String> customData) {
        }
    }

    public interface MraidCommands {
    }

    public interface MraidJsonKeys {
    }

    public interface VideoAdParameters {
    }
}
