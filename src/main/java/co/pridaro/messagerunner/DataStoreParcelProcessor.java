/*
 * Contract for a verticle that handles DataStoreParcel messages as a key-value store. Each typed
 * write overload yields a Boolean future. Read and erase yield a value of the caller's chosen
 * type, and eraseEverything yields no value.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Future;
import io.vertx.core.Verticle;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public interface DataStoreParcelProcessor extends ParcelProcessor<DataStoreParcel>, Verticle {

  enum Operation { WRITE, READ, ERASE, ERASE_EVERYTHING };

  @Override
  default Class<DataStoreParcel> getParcelType() {
    return DataStoreParcel.class;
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
