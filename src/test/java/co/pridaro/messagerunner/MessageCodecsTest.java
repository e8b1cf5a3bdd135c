/*
 * Checks that the two parcel codecs round-trip their parcels through a buffer and hand the same
 * instance back for local delivery. The data store codec is decoded from a non-zero offset. The
 * availability codec decodes two parcels written back to back, each from its own start.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.messagecodecs.DataStoreParcelMessageCodec;
import co.pridaro.messagerunner.messagecodecs.ProcessorAvailabilityParcelMessageCodec;
import co.pridaro.messagerunner.parcels.DefaultDataStoreParcel;
import co.pridaro.messagerunner.parcels.DefaultProcessorAvailabilityParcel;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MessageCodecsTest {

    @Test
    public void dataStoreParcelCodecDecodesWhatItEncodedAtAnOffset() {
        DataStoreParcelMessageCodec codec = new DataStoreParcelMessageCodec();
        JsonObject value = new JsonObject().put("name", "Ada").put("age", 36);
        DefaultDataStoreParcel<JsonObject> parcel = DataStoreParcel.builder()
            .operation(DataStoreVerticle.Operation.WRITE).key("profile").value(value).build();
        // The six-byte "header" prefix makes decoding start at position 6, so the codec must
        // honour the offset instead of reading from zero.
        Buffer buffer = Buffer.buffer("header");

        codec.encodeToWire(buffer, parcel);
        DataStoreParcel decoded = codec.decodeFromWire(6, buffer);

        assertEquals(DataStoreVerticle.Operation.WRITE, decoded.getDataStoreOperation());
        assertEquals("profile", decoded.getKey());
        assertEquals(value, decoded.getValue());
        // The value's type is carried across, so the decoded parcel reports JsonObject, not a
        // generic type.
        assertEquals(JsonObject.class, decoded.getValueType());
        // transform is used for local delivery and returns the very same parcel object.
        assertSame(parcel, codec.transform(parcel));
    }

    @Test
    public void availabilityCodecDecodesEachOfTwoParcelsAtItsPosition() {
        ProcessorAvailabilityParcelMessageCodec codec = new ProcessorAvailabilityParcelMessageCodec();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        DefaultProcessorAvailabilityParcel available = ProcessorAvailabilityParcel.builder()
            .ofParcelType(DataStoreParcel.class).sendTo(first).isAvailable().build();
        DefaultProcessorAvailabilityParcel unavailable = ProcessorAvailabilityParcel.builder()
            .ofParcelType(ReportStreamParcel.class).sendTo(second).isUnavailable().build();
        Buffer buffer = Buffer.buffer();

        codec.encodeToWire(buffer, available);
        // The buffer length after the first encode is exactly where the second parcel starts.
        int secondPosition = buffer.length();
        codec.encodeToWire(buffer, unavailable);
        ProcessorAvailabilityParcel decodedFirst = codec.decodeFromWire(0, buffer);
        // Correct results at both positions show each decode reads only its own parcel's bytes.
        ProcessorAvailabilityParcel decodedSecond = codec.decodeFromWire(secondPosition, buffer);

        assertEquals(first, decodedFirst.getAddress());
        assertEquals(DataStoreParcel.class, decodedFirst.getParcelType());
        assertTrue(decodedFirst.isAvailable());
        assertEquals(second, decodedSecond.getAddress());
        assertEquals(ReportStreamParcel.class, decodedSecond.getParcelType());
        assertFalse(decodedSecond.isAvailable());
        // As with the data store codec, local delivery passes the original instance through.
        assertSame(available, codec.transform(available));
    }
}
