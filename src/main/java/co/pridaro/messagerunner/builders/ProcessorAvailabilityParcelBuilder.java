/*
 * Fluent builder for DefaultProcessorAvailabilityParcel. sendTo sets the UUID address,
 * ofParcelType sets the parcel class, and isAvailable or isUnavailable sets the flag. build
 * creates the parcel and then resets all three fields.
 */
package co.pridaro.messagerunner.builders;

import co.pridaro.messagerunner.Parcel;
import co.pridaro.messagerunner.parcels.DefaultProcessorAvailabilityParcel;

import java.util.UUID;

public class ProcessorAvailabilityParcelBuilder {

    private UUID address;
    private Class<? extends Parcel> parcelType;
    /**
     * Starts as false, so a build without isAvailable() reports the processor as unavailable.
     */
    private boolean isAvailable;

    public ProcessorAvailabilityParcelBuilder ofParcelType(Class<? extends Parcel> parcelType) {
        this.parcelType = parcelType;
        return this;
    }

    public ProcessorAvailabilityParcelBuilder sendTo(UUID address) {
        this.address = address;
        return this;
    }

    public ProcessorAvailabilityParcelBuilder isAvailable() {
        this.isAvailable = true;
        return this;
    }

    public ProcessorAvailabilityParcelBuilder isUnavailable() {
        this.isAvailable = false;
        return this;
    }

    public DefaultProcessorAvailabilityParcel build() {
        DefaultProcessorAvailabilityParcel parcel =
                new DefaultProcessorAvailabilityParcel(address, parcelType, isAvailable);
        // Reset so the next parcel from this builder starts blank, with the flag back to false as
        // on a new builder.
        this.address = null;
        this.parcelType = null;
        this.isAvailable = false;
        return parcel;
    }
}
