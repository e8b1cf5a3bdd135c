package co.pridaro.messagerunner.messagecodecs;

import co.pridaro.messagerunner.Parcel;
import co.pridaro.messagerunner.ProcessorAvailabilityParcel;
import co.pridaro.messagerunner.builders.ProcessorAvailabilityParcelBuilder;
import co.pridaro.messagerunner.parcels.DefaultProcessorAvailabilityParcel;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.MessageCodec;
import io.vertx.core.json.JsonObject;

import java.util.UUID;

public class ProcessorAvailabilityParcelMessageCodec implements
                                                     MessageCodec<DefaultProcessorAvailabilityParcel, ProcessorAvailabilityParcel> {

  /**
   * address and parcelType must be non-null, or toString and getCanonicalName throw.
   */
  @Override
  public void encodeToWire(Buffer buffer, DefaultProcessorAvailabilityParcel processorAvailabilityParcel) {

    JsonObject data = new JsonObject();

    data.put("address", processorAvailabilityParcel.getAddress().toString());
    data.put("parcelType", processorAvailabilityParcel.getParcelType().getCanonicalName());
    data.put("isAvailable", processorAvailabilityParcel.isAvailable());


    // Encode to JSON representation
    String encodedData = data.encode();
    // Byte count, not character count, since the reader slices the buffer by byte offsets.
    int length = encodedData.getBytes().length;

    // Write data into given buffer
    buffer.appendInt(length);
    buffer.appendString(encodedData);
  }


  /**
   * Reads the length-prefixed JSON written by encodeToWire, starting at the given position.
   */
  @Override
  public ProcessorAvailabilityParcel decodeFromWire(int position, Buffer buffer) {
    try {

      // Skips the 4-byte length prefix; position 10 with length 50 reads bytes 14 to 64.
      int dataPosition = position + Integer.BYTES;

      int length = buffer.getInt(position);
      int dataEndPosition = dataPosition + length;

      // Get JSON string by it`s length
      // Jump 4 because getInt() == 4 bytes
      String encodedData = buffer.getString(dataPosition, dataEndPosition);
      JsonObject data = new JsonObject(encodedData);
      // Throws IllegalArgumentException if the address is not a UUID string.
      UUID address = UUID.fromString(data.getString("address"));

      ProcessorAvailabilityParcelBuilder parcelBuilder = ProcessorAvailabilityParcel.builder().sendTo(address);

      // getBoolean returns a Boolean, so a missing isAvailable unboxes to a NullPointerException.
      if (data.getBoolean("isAvailable") == true) {
        parcelBuilder.isAvailable();
      } else {
        parcelBuilder.isUnavailable();
      }


      // The named class must be loadable on the receiving side; the cast is unchecked.
      Class<? extends Parcel> parcelType = (Class<? extends Parcel>) Class.forName(data.getString("parcelType"));

      parcelBuilder.ofParcelType(parcelType);

      return parcelBuilder.build();
    } catch (ClassNotFoundException classNotFound) {
      // decodeFromWire cannot declare the checked exception, so it is wrapped.
      throw new RuntimeException(classNotFound);
    }
  }

  @Override
  public ProcessorAvailabilityParcel transform(DefaultProcessorAvailabilityParcel processorAvailabilityParcel) {
    return processorAvailabilityParcel;
  }

  public String name() {
    // Each codec must have a unique name.
    // This is used to identify a codec when sending a message and for unregistering codecs.
    return this.getClass().getCanonicalName();
  }

  public byte systemCodecID() {
    // Always -1
    return -1;
  }
}
