/*
 * Builder-style record of the MRAID features the device offers; each setter returns this so calls
 * chain, and build returns the same object.
 */
package com.dorvero.android.ads.api;

final class SupportsProperty extends MraidProperty {
    private boolean tel, sms, calendar, storePicture;

    SupportsProperty setTel(boolean tel) {
        this.tel = tel;
        return this;
    }

    SupportsProperty setSms(boolean sms) {
        this.sms = sms;
        return this;
    }

    SupportsProperty setCalendar(boolean calendar) {
        this.calendar = calendar;
        return this;
    }

    SupportsProperty setStorePicture(boolean storePicture) {
        this.storePicture = storePicture;
        return this;
    }

    MraidProperty build() {
        return this;
    }

    @Override
    public String toString() {
        // Flags that were never set print as false, and inlineVideo is always true, e.g.
        // setTel(true) alone gives tel true and sms, calendar and storePicture false.
        return "\"supports\": {\"tel\": " + tel + ", \"sms\": " + sms + ", \"calendar\": " + calendar
                + ", \"storePicture\": " + storePicture + ", \"inlineVideo\": true}";
    }
}
