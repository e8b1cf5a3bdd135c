/*
 * Parcel describing one data-store request: its operation, key, value and the value's class;
 * builder() returns a fresh DataStoreParcelBuilder.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.builders.DataStoreParcelBuilder;

public interface DataStoreParcel<T> extends Parcel {

    DataStoreVerticle.Operation getDataStoreOperation();
    String getKey();
    T getValue();
    Class<T> getValueType();

    static DataStoreParcelBuilder builder() {
        return new DataStoreParcelBuilder();
    }
}
