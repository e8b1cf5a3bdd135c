/*
 * Parcel announcing whether the processor at a UUID address is available for one parcel type;
 * builder() returns a fresh ProcessorAvailabilityParcelBuilder.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.builders.ProcessorAvailabilityParcelBuilder;

import java.util.UUID;

public interface ProcessorAvailabilityParcel extends Parcel {

    UUID getAddress();
    Class<? extends Parcel> getParcelType();
    boolean isAvailable();

    static ProcessorAvailabilityParcelBuilder builder() {
        return new ProcessorAvailabilityParcelBuilder();
    }
}
