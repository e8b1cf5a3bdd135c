/*
 * Fluent builder that collects a key, an operation and a value and turns them into a
 * DefaultDataStoreParcel, then clears its fields so the same instance can build the next parcel.
 */
package co.pridaro.messagerunner.builders;

import co.pridaro.messagerunner.DataStoreVerticle;
import co.pridaro.messagerunner.parcels.DefaultDataStoreParcel;

public class DataStoreParcelBuilder {

    private String key;
    private DataStoreVerticle.Operation operation;
    private Object value;
    private Class valueType;

    public DataStoreParcelBuilder key(String key) {
        this.key = key;
        return this;
    }

    public DataStoreParcelBuilder operation(DataStoreVerticle.Operation operation) {
        this.operation = operation;
        return this;
    }

    /**
     * valueType comes from the value's runtime class, so value(42) records Integer; a null value
     * keeps any valueType set earlier.
     */
    public DataStoreParcelBuilder value(Object value) {
        this.value = value;
        if (value != null) {
            this.valueType = value.getClass();
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> DefaultDataStoreParcel<T> build() {
        DefaultDataStoreParcel<T> parcel =
                new DefaultDataStoreParcel<>(key, operation, value, valueType);
        // Reset after construction so a reused builder starts empty.
        this.operation = null;
        this.key = null;
        this.value = null;
        this.valueType = null;
        return parcel;
    }
}
