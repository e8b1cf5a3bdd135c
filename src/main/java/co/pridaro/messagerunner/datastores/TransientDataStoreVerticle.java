/*
 * Keeps key/value data in an in-memory map that lasts only as long as the verticle. The data can
 * be reached through direct write, read and erase calls and also over the event bus. On start, the
 * verticle listens at a random UUID address; once that consumer is registered, it publishes an
 * availability parcel for DataStoreParcel to the courier address, so the courier forwards
 * data-store parcels there. Each incoming parcel is dispatched by its operation name, and results
 * are sent to the message's reply address. Writes pick a typed write overload from a map keyed by
 * value class.
 */
package co.pridaro.messagerunner.datastores;

import co.pridaro.messagerunner.DataStoreParcel;
import co.pridaro.messagerunner.DataStoreVerticle;
import co.pridaro.messagerunner.ProcessorAvailabilityParcel;
import co.pridaro.messagerunner.messagecodecs.DataStoreParcelMessageCodec;
import co.pridaro.messagerunner.parcels.DefaultDataStoreParcel;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class TransientDataStoreVerticle extends AbstractVerticle implements DataStoreVerticle {
    private String courierAddress;
    /**
     * put replaces any earlier value for the same key, and a key that is missing reads as null.
     */
    private Map<String, Object> data = new HashMap<>();
    /**
     * Maps each supported value class to a function that casts the parcel's value and calls the
     * matching write overload. The map is built in the constructor, so it is ready before start
     * runs.
     */
    private Map<Class, Function<DataStoreParcel, Future<Boolean>>> writeParcelHandlerMap;

    public TransientDataStoreVerticle(String courierAddress) {
        this.courierAddress = courierAddress;
        this.setWriteParcelHandlerMap();
    }

    private void setWriteParcelHandlerMap() {
        this.writeParcelHandlerMap = new HashMap<>();

        this.writeParcelHandlerMap.put(String.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (String) parcel.getValue())
        );

        this.writeParcelHandlerMap.put(Integer.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (int) parcel.getValue())
        );

        this.writeParcelHandlerMap.put(Double.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (double) parcel.getValue())
        );

        this.writeParcelHandlerMap.put(Boolean.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (boolean) parcel.getValue())
        );

        this.writeParcelHandlerMap.put(JsonObject.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (JsonObject) parcel.getValue())
        );

        this.writeParcelHandlerMap.put(JsonArray.class, (DataStoreParcel parcel) ->
            this.write(parcel.getKey(), (JsonArray) parcel.getValue())
        );
    }

    public void start(Future future) {
        // Each deployment gets a fresh random address. The courier learns it only from the
        // availability parcel published below.
        UUID processorAddress = UUID.randomUUID();
        EventBus eventBus = this.getVertx().eventBus();
        // Another instance on the same Vert.x may have registered the codec already.
        try {
            eventBus.registerDefaultCodec(
                DefaultDataStoreParcel.class, new DataStoreParcelMessageCodec()
            );
        }
        catch (IllegalStateException alreadyRegistered) {
        }

        MessageConsumer<? extends DataStoreParcel> consumer = eventBus
            .<DataStoreParcel>consumer(processorAddress.toString())
            .handler((Message<DataStoreParcel> dataStoreMessage) -> {
                DataStoreParcel parcel = dataStoreMessage.body();

                // Operation names other than the four listed here are ignored and get no reply.
                switch (parcel.getDataStoreOperation().toString()) {
                    case "WRITE":
                        this.processWriteOperation(parcel, dataStoreMessage.replyAddress());
                        break;
                    case "READ":
                        this.processReadOperation(parcel, dataStoreMessage.replyAddress());
                        break;
                    case "ERASE":
                        this.processEraseOperation(parcel, dataStoreMessage.replyAddress());
                        break;
                    case "ERASE_EVERYTHING":
                        this.processEraseEverythingOperation(dataStoreMessage.replyAddress());
                        break;
                    default:
                        break;
                }
            });

        // Announcing only after registration has completed means the consumer is already in place
        // before the courier can forward anything to it. Completion of start is then deferred
        // through runOnContext, after the publish call.
        consumer.completionHandler(started -> {
            ProcessorAvailabilityParcel availabilityParcel = ProcessorAvailabilityParcel.builder()
                .ofParcelType(DataStoreParcel.class)
                .sendTo(processorAddress)
                .isAvailable().build();
            eventBus.publish(this.courierAddress, availabilityParcel);
            this.getVertx().runOnContext(result -> future.complete(result));
        });
    }

    @Override
    public Future<Boolean> write(String key, JsonObject value) {
        return doWrite(key, value);
    }

    @Override
    public Future<Boolean> write(String key, JsonArray value) {
        return doWrite(key, value);
    }

    @Override
    public Future<Boolean> write(String key, String value) {
        return doWrite(key, value);
    }

    @Override
    public Future<Boolean> write(String key, int value) {
        return doWrite(key, value);
    }

    @Override
    public Future<Boolean> write(String key, double value) {
        return doWrite(key, value);
    }

    @Override
    public Future<Boolean> write(String key, boolean value) {
        return doWrite(key, value);
    }

    private Future<Boolean> doWrite(String key, Object  value) {
        // Every typed write overload ends here. The future is already completed with true, because
        // the map write has no failure to report.
        this.data.put(key, value);
        return Future.succeededFuture(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Future<T> read(String key) {
        // The cast to T is unchecked at runtime, so a wrong T only surfaces where the caller uses
        // the value. A missing key yields null.
        return Future.succeededFuture((T) this.data.get(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Future<T> erase(String key) {
        // Yields the removed value, or null when the key was absent.
        return Future.succeededFuture((T) this.data.remove(key));
    }

    @Override
    public Future<Void> eraseEverything() {
        this.data.clear();
        return Future.succeededFuture();
    }

    private void processWriteOperation(DataStoreParcel parcel, String replyAddress) {
        EventBus eventBus = this.getVertx().eventBus();
        Class<?> valueType = parcel.getValueType();
        // Sends the write result as a new message to the reply address that the incoming message
        // carried.
        Handler<AsyncResult<Boolean>> writtenHandler = written ->
            eventBus.send(replyAddress, written.result());

        for (Map.Entry<Class, Function<DataStoreParcel, Future<Boolean>>> valueTypeHandlerInfo :
                this.writeParcelHandlerMap.entrySet()) {
            Class handledValueType = valueTypeHandlerInfo.getKey();
            Function<DataStoreParcel, Future<Boolean>> function = valueTypeHandlerInfo.getValue();

            // A handler runs when its class can be assigned to the parcel's declared value type. A
            // value type of String selects only the String handler, while a broader type such as
            // Object would select all six handlers, and each of them sends its own reply.
            if (valueType.isAssignableFrom(handledValueType))
                function.apply(parcel).setHandler(writtenHandler);
        }
    }

    private Future<Void> processReadOperation(DataStoreParcel parcel, String replyAddress) {
        Future<Void> future = Future.future();
        // The reply carries the stored value, or null for a missing key.
        this.<Object>read(parcel.getKey()).setHandler(result ->
            this.getVertx().eventBus().send(replyAddress, result.result())
        );

        return future;
    }

    private Future<Void> processEraseOperation(DataStoreParcel parcel, String replyAddress) {
        Future<Void> future = Future.future();
        this.<Object>erase(parcel.getKey()).setHandler(result ->
            this.getVertx().eventBus().send(replyAddress, result.result())
        );

        return future;
    }

    private Future<Void> processEraseEverythingOperation(String replyAddress) {
        Future<Void> future = Future.future();
        // Replies with a null body to signal that the store has been cleared.
        this.eraseEverything().setHandler(result ->
            this.getVertx().eventBus().send(replyAddress, null)
        );

        return future;
    }
}
