/*
 * In-memory key-value store run as a Vert.x verticle. processParcel picks a helper by the parcel's
 * operation, and each helper calls the public write, read, erase or eraseEverything method. When
 * that method's future completes, the helper sends the result to the reply address on the event
 * bus and completes its own future. Every operation acts on one shared HashMap and returns an
 * already-completed future, so any reply is sent before processParcel returns. The helpers use
 * getVertx(), so parcels need a deployed instance, while the direct methods work without one.
 */
package co.pridaro.messagerunner.datastores;

import co.pridaro.messagerunner.DataStoreParcel;
import co.pridaro.messagerunner.DataStoreParcelProcessor;
import co.pridaro.messagerunner.DataStoreVerticle;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class TransientDataStoreParcelProcessor extends AbstractVerticle implements DataStoreParcelProcessor {

  /**
   * Shared by every operation, so values live only in this instance's memory, and a later write to
   * a key replaces the earlier value whatever its type.
   */
  private Map<String, Object> data = new HashMap<>();
  /**
   * Maps a value class to a lambda that casts the parcel's value and calls the matching write
   * overload; it is filled once in the constructor, so it is ready before any parcel arrives.
   */
  private Map<Class, Function<DataStoreParcel, Future<Boolean>>> writeParcelHandlerMap;

  public TransientDataStoreParcelProcessor() {

    setWriteParcelHandlerMap();
  }

  private void setWriteParcelHandlerMap() {
    writeParcelHandlerMap = new HashMap<>();

    writeParcelHandlerMap.put(String.class, parcel -> write(parcel.getKey(), (String) parcel.getValue()));
    // The Integer, Double and Boolean lambdas unbox into the int, double and boolean overloads, so
    // a null value throws NullPointerException here, and doWrite stores the reboxed value.
    writeParcelHandlerMap.put(Integer.class, parcel -> write(parcel.getKey(), (Integer) parcel.getValue()));
    writeParcelHandlerMap.put(Double.class, parcel -> write(parcel.getKey(), (Double) parcel.getValue()));
    writeParcelHandlerMap.put(Boolean.class, parcel -> write(parcel.getKey(), (Boolean) parcel.getValue()));
    writeParcelHandlerMap.put(JsonObject.class, parcel -> write(parcel.getKey(), (JsonObject) parcel.getValue()));
    writeParcelHandlerMap.put(JsonArray.class, parcel -> write(parcel.getKey(), (JsonArray) parcel.getValue()));
  }

  @Override
  public void start() throws Exception {
    super.start();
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

  /**
   * Every write overload ends here; it never fails and always yields true, so a caller can't tell
   * a new key from an overwrite.
   */
  private Future<Boolean> doWrite(String key, Object value) {
    data.put(key, value);
    return Future.succeededFuture(true);
  }

  @Override
  public <T> Future<T> read(String key) {
    // The cast is unchecked: a missing key gives a succeeded future holding null, and a T that
    // doesn't match the stored value fails only where the caller uses the result.
    return Future.succeededFuture((T) data.get(key));
  }

  @Override
  public <T> Future<T> erase(String key) {
    // Yields the removed value, or null when the key was absent, so an erase reply also carries
    // the last value held.
    return Future.succeededFuture((T) data.remove(key));
  }

  @Override
  public Future<Void> eraseEverything() {
    data.clear();
    return Future.succeededFuture();
  }

  @Override
  public Future<Void> processParcel(DataStoreParcel parcel, String replyAddress) {
    // The checks compare against DataStoreVerticle.Operation; an operation matching none of the
    // four branches makes the caller receive null instead of a future.
    if (parcel.getDataStoreOperation().equals(DataStoreVerticle.Operation.WRITE))
      return processWriteOperation(parcel, replyAddress);
    else if(parcel.getDataStoreOperation().equals(DataStoreVerticle.Operation.READ))
      return processReadOperation(parcel, replyAddress);
    else if(parcel.getDataStoreOperation().equals(DataStoreVerticle.Operation.ERASE))
      return processEraseOperation(parcel, replyAddress);
    else if(parcel.getDataStoreOperation().equals(DataStoreVerticle.Operation.ERASE_EVERYTHING))
      return processEraseEverythingOperation(replyAddress);

    // unlikely - as our enum is exhaustive
    return null;
  }

  private Future<Void> processWriteOperation(DataStoreParcel parcel, String replyAddress) {
    Future<Void> future = Future.future();
    EventBus eventBus = this.getVertx().eventBus();
    Class<?> valueType = parcel.getValueType();
    // Sends the write's result to the reply address, which is true from doWrite, and completes
    // the returned future.
    Handler<AsyncResult<Boolean>> writtenHandler = (ar) -> {
      eventBus.send(replyAddress, ar.result());
      // tryComplete, not complete, because several matching entries can each reach this handler,
      // and complete would throw on the second call.
      future.tryComplete();
    };

    // Every registered type that valueType is assignable from runs its write and sends its own
    // reply. An exact registered type gives one reply, and an unregistered one gives none and
    // leaves the returned future pending.
    for(Map.Entry<Class, Function<DataStoreParcel, Future<Boolean>>> valueTypeHandlerInfo : writeParcelHandlerMap.entrySet()) {
      Class handledType = valueTypeHandlerInfo.getKey();
      Function<DataStoreParcel, Future<Boolean>> function = valueTypeHandlerInfo.getValue();
      if(valueType.isAssignableFrom(handledType))
        function.apply(parcel).setHandler(writtenHandler);
    }

    return future;
  }

  private Future<Void> processReadOperation(DataStoreParcel parcel, String replyAddress) {
    Future<Void> future = Future.future();
    // The read future has already succeeded, so setHandler runs this handler at once, and the
    // reply is sent before this method returns; a missing key sends a null body.
    read(parcel.getKey()).setHandler((ar) -> {
      this.getVertx().eventBus().send(replyAddress, ar.result());
      future.complete();
    });

    return future;
  }

  private Future<Void> processEraseOperation(DataStoreParcel parcel, String replyAddress) {
    Future<Void> future = Future.future();
    erase(parcel.getKey()).setHandler((ar) -> {
      this.getVertx().eventBus().send(replyAddress, ar.result());
      future.complete();
    });

    return future;
  }

  private Future<Void> processEraseEverythingOperation(String replyAddress) {
    Future<Void> future = Future.future();
    eraseEverything().setHandler((ar) -> {
      // The body is always null; the reply only signals that clearing finished.
      this.getVertx().eventBus().send(replyAddress, null);
      future.complete();
    });

    return future;
  }
}
