/*
 * Carries one data-store request, made of a key, an operation, a value and the value's class, all
 * set by the constructor and then only read back through getters.
 */
package co.pridaro.messagerunner.parcels;

import co.pridaro.messagerunner.DataStoreParcel;
import co.pridaro.messagerunner.DataStoreVerticle;

public class DefaultDataStoreParcel<T> implements DataStoreParcel<T> {

  private String key;
  private DataStoreVerticle.Operation operation;
  private T value;
  /**
   * Null is allowed here; the wire codec then writes a null valueType instead of a canonical class
   * name.
   */
  private Class<T> valueType;

  public DefaultDataStoreParcel(String key, DataStoreVerticle.Operation operation, T value, Class<T> valueType) {
    this.key = key;
    this.operation = operation;
    this.value = value;
    this.valueType = valueType;
  }

  @Override
  public DataStoreVerticle.Operation getDataStoreOperation() {
    return operation;
  }

  @Override
  public String getKey() {
    return key;
  }


  @Override
  public T getValue() {
    return value;
  }


  @Override
  public Class<T> getValueType() { return valueType; }
}
