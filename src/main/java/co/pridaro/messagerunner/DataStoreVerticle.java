/*
 * Verticle contract for a data store that handles DataStoreParcel messages. Operation names the
 * four kinds of request, and the methods give one asynchronous call for each kind, with typed
 * write overloads.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Future;
import io.vertx.core.Verticle;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public interface DataStoreVerticle extends Verticle {

    /**
     * Defaults to the raw DataStoreParcel class, so implementers need not override it to name the
     * parcel they handle.
     */
    default Class<DataStoreParcel> getParcelType() {
        return DataStoreParcel.class;
    }

    enum Operation {
        WRITE,
        READ,
        ERASE,
        ERASE_EVERYTHING
    }

    Future<Boolean> write(String key, JsonObject value);
    Future<Boolean> write(String key, JsonArray value);
    Future<Boolean> write(String key, String value);
    Future<Boolean> write(String key, int value);
    Future<Boolean> write(String key, double value);
    Future<Boolean> write(String key, boolean value);
    <T> Future<T> read(String key);
    <T> Future<T> erase(String key);
    Future<Void> eraseEverything();
}
