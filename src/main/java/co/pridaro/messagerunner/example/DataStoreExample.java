/*
 * Starts Vert.x and deploys the launcher with a DefaultCourier and a TransientDataStoreVerticle,
 * both given the same "courier" address. Once the deployment succeeds, it walks a fixed list of
 * write, read, erase and erase-everything parcels. Each parcel goes to the courier address as an
 * event-bus request. The reply handler prints the operation, key and either the reply body or the
 * failure message, then sends the next parcel, so requests never overlap and each read sees the
 * writes before it. Vert.x is closed on launch failure or after the last reply.
 */
package co.pridaro.messagerunner.example;

import co.pridaro.messagerunner.CourierProcessorsLauncher;
import co.pridaro.messagerunner.DataStoreParcel;
import co.pridaro.messagerunner.DataStoreVerticle.Operation;
import co.pridaro.messagerunner.couriers.DefaultCourier;
import co.pridaro.messagerunner.datastores.TransientDataStoreVerticle;

import io.vertx.core.Verticle;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Launches the courier and the transient data store, then sends data store parcels through the
 * courier one after another and prints each reply.
 */
public class DataStoreExample {

    /**
     * Passed to both the courier and the store verticle, and the address every request is sent to.
     */
    private static final String COURIER_ADDRESS = "courier";

    public static void main(String[] args) {
        Vertx vertx = Vertx.vertx();
        List<Verticle> verticles =
            Collections.singletonList(new TransientDataStoreVerticle(COURIER_ADDRESS));

        vertx.deployVerticle(new CourierProcessorsLauncher(new DefaultCourier(COURIER_ADDRESS), verticles), launched -> {
            // Parcels are only sent from this callback, after the launcher reports its deployment
            // result, so nothing is requested before the courier and store have started.
            if (launched.failed()) {
                System.out.println("launch failed: " + launched.cause());
                vertx.close();
                return;
            }
            // Order matters: the three writes come before their reads, and "age" is read again
            // after it is erased to show what a missing key returns.
            List<DataStoreParcel<?>> parcels = Arrays.asList(
                parcel(Operation.WRITE, "name", "Ada"),
                parcel(Operation.WRITE, "age", 36),
                parcel(Operation.WRITE, "profile", new JsonObject().put("city", "London")),
                parcel(Operation.READ, "name", null),
                parcel(Operation.READ, "age", null),
                parcel(Operation.READ, "profile", null),
                parcel(Operation.ERASE, "age", null),
                parcel(Operation.READ, "age", null),
                parcel(Operation.ERASE_EVERYTHING, null, null));
            sendInTurn(vertx, parcels.iterator());
        });
    }

    private static DataStoreParcel<?> parcel(Operation operation, String key, Object value) {
        return DataStoreParcel.builder().operation(operation).key(key).value(value).build();
    }

    /**
     * Takes one parcel per call and makes the next call from the reply handler, so at most one
     * request is in flight. An exhausted iterator closes Vert.x, which ends the example.
     */
    private static void sendInTurn(Vertx vertx, Iterator<DataStoreParcel<?>> parcels) {
        if (!parcels.hasNext()) {
            vertx.close();
            return;
        }
        DataStoreParcel<?> parcel = parcels.next();
        vertx.eventBus().request(COURIER_ADDRESS, parcel, reply -> {
            String request = parcel.getDataStoreOperation() + " " + parcel.getKey() + ": ";
            // A failed reply is printed and the sequence still continues with the next parcel.
            System.out.println(request + (reply.succeeded() ? reply.result().body() : "failed, " + reply.cause().getMessage()));
            sendInTurn(vertx, parcels);
        });
    }
}
