/*
 * Reports whether a processor at a UUID address is available for one parcel type; the wire codec
 * writes the address as a string and the type as its canonical name.
 */
package co.pridaro.messagerunner.parcels;

import co.pridaro.messagerunner.Parcel;
import co.pridaro.messagerunner.ProcessorAvailabilityParcel;

import java.util.UUID;

public class DefaultProcessorAvailabilityParcel implements ProcessorAvailabilityParcel {

  private UUID address;
  private Class<? extends Parcel> parcelType;
  /**
   * On decoding, this flag decides whether the builder's isAvailable or isUnavailable call is
   * made.
   */
  private boolean isAvailable;

  public DefaultProcessorAvailabilityParcel(UUID address, Class<? extends Parcel> parcelType, boolean isAvailable) {
    this.address = address;
    this.parcelType = parcelType;
    this.isAvailable = isAvailable;
  }

  /**
   * The address to send the Parcel to.
   */
  @Override
  public UUID getAddress() {
    return address;
  }

  @Override
  public Class<? extends Parcel> getParcelType() {
    return parcelType;
  }

  @Override
  public boolean isAvailable() {
    return isAvailable;
  }

}
