/*
 * Asynchronous key-value storage contract. Each typed storeData overload writes a value under a
 * key and yields a Boolean future, fetchData reads a value back as the caller's chosen type, and
 * the destroy methods remove one key or every key.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public interface DataStore   {

    Future<Boolean> storeData(String key, JsonArray value);
    Future<Boolean> storeData(String key, JsonObject value);
    Future<Boolean> storeData(String key, String value);
    Future<Boolean> storeData(String key, int value);
    Future<Boolean> storeData(String key, double value);
    Future<Boolean> storeData(String key, boolean value);
    <T> Future<T> fetchData(String key);
    Future<Void> destroyData(String key);
    Future<Void> destroyAllData();
}
