package co.pridaro.messagerunner.messagecodecs;

import co.pridaro.messagerunner.DataStoreParcel;
import co.pridaro.messagerunner.DataStoreVerticle;
import co.pridaro.messagerunner.parcels.DefaultDataStoreParcel;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.MessageCodec;
import io.vertx.core.json.JsonObject;

/**
 * MessageCodec for DataStoreParcels.
 */
public class DataStoreParcelMessageCodec implements MessageCodec<DefaultDataStoreParcel, DataStoreParcel> {

  /**
   * Writes a 4-byte length and then the JSON. The operation must be non-null, or toString throws.
   */
  @Override
  public void encodeToWire(
      Buffer buffer,
      DefaultDataStoreParcel dataStoreParcel) {

    JsonObject data = new JsonObject();
    Class actualValueType = dataStoreParcel.getValueType();
    // Stays null when the parcel has no value type, so the JSON holds null.
    String valueType = null;

    if (actualValueType != null) {
      valueType = actualValueType.getCanonicalName();
    }

    data.put("operation", dataStoreParcel.getDataStoreOperation().toString());
    data.put("key", dataStoreParcel.getKey());
    data.put("value", dataStoreParcel.getValue());
    data.put("valueType", valueType);

    // Encode to JSON representation
    String encodedData = data.encode();
    // The prefix counts bytes, not characters, because decodeFromWire slices the buffer by byte
    // offsets.
    int length = encodedData.getBytes().length;

    // Write data into given buffer
    buffer.appendInt(length);
    buffer.appendString(encodedData);
  }


  /**
   * Reads the length-prefixed JSON written by encodeToWire, starting at the given position.
   */
  @Override
  public DataStoreParcel decodeFromWire(int position, Buffer buffer) {

    // Skips the 4-byte length; a message at position 10 with length 30 spans bytes 14 to 44.
    int dataPosition = position + Integer.BYTES;

    int length = buffer.getInt(position);
    int dataEndPosition = dataPosition + length;

    // Get JSON string by it`s length
    // Jump 4 because getInt() == 4 bytes
    String encodedData = buffer.getString(dataPosition, dataEndPosition);
    JsonObject data = new JsonObject(encodedData);

    // valueOf throws IllegalArgumentException for a name that is not an Operation constant.
    DataStoreVerticle.Operation operation = DataStoreVerticle.Operation.valueOf(
        data.getString("operation"));

    return DataStoreParcel.builder()
        .operation(operation)
        .key(data.getString("key"))
        .value(data.getValue("value"))
        .build();
  }

  @Override
  public DataStoreParcel transform(DefaultDataStoreParcel dataStoreParcel) {
    // Local delivery gets this same instance, not a copy.
    return dataStoreParcel;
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
