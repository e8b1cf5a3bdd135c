/*
 * Contract for handling one Parcel type, with processParcel taking a reply address; unless
 * overridden, getAddress returns a new UUID on every call.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Future;

import java.util.UUID;

public interface ParcelProcessor<T extends Parcel> {

  default UUID getAddress() {
    // unique random address
    return UUID.randomUUID();
  }

  Class<T> getParcelType();

  Future<Void> processParcel(T parcel, String replyAddress);
}
