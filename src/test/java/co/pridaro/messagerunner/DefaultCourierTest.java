/*
 * Exercises the courier and transient store as a caller uses them, with both deployed through the
 * launcher on the "courier" address before each test. Requests go through a helper that turns an
 * event-bus reply into a future of its body, so steps can be chained with compose. The tests cover
 * write/read/erase replies, forwarding of published parcels, and relaying a processor's failure
 * code. They also cover the 255 failure once the courier is told no processor is available for
 * data store parcels. The store field lets one test also call the store's methods directly.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.DataStoreVerticle.Operation;
import co.pridaro.messagerunner.couriers.DefaultCourier;
import co.pridaro.messagerunner.datastores.TransientDataStoreVerticle;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the courier and the transient store as a caller joins them, through the launcher.
 */
@RunWith(VertxUnitRunner.class)
public class DefaultCourierTest {

    private Vertx vertx;
    /**
     * Kept so the round-trip test can call the store's methods without the event bus.
     */
    private TransientDataStoreVerticle store;

    @Before
    public void setUp(TestContext context) {
        vertx = Vertx.vertx();
        store = new TransientDataStoreVerticle("courier");
        vertx.deployVerticle(new CourierProcessorsLauncher(new DefaultCourier("courier"),
            Collections.singletonList(store)), context.asyncAssertSuccess());
    }

    @After
    public void tearDown(TestContext context) {
        vertx.close(context.asyncAssertSuccess());
    }

    private DataStoreParcel<Object> parcel(Operation operation, String key, Object value) {
        return DataStoreParcel.builder().operation(operation).key(key).value(value).build();
    }

    /**
     * The promise serves as the reply handler. A failed reply fails the returned future with the
     * ReplyException, whose code and message the failure tests read.
     */
    private Future<Object> request(Operation operation, String key, Object value) {
        Promise<Message<Object>> reply = Promise.promise();
        vertx.eventBus().request("courier", parcel(operation, key, value), reply);
        return reply.future().map(Message::body);
    }

    @Test
    public void storeRepliesThroughTheCourier(TestContext context) {
        // LinkedHashMap keeps insertion order, so the writes and reads run in a fixed sequence.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("string", "text");
        values.put("int", 42);
        values.put("double", 2.5);
        values.put("boolean", true);
        values.put("object", new JsonObject().put("a", 1));
        values.put("array", new JsonArray().add("x").add(2));

        // Starts from an already succeeded future; each loop pass appends a write, then a read of
        // the same key, so all values are handled one after another.
        Future<Object> steps = Future.succeededFuture();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            steps = steps
                .compose(previous -> request(Operation.WRITE, entry.getKey(), entry.getValue()))
                .compose(written -> {
                    // A successful write replies true; the read that follows must return an equal
                    // value of the same JSON-compatible type.
                    context.assertEquals(true, written);
                    return request(Operation.READ, entry.getKey(), null);
                })
                .map(read -> {
                    context.assertEquals(entry.getValue(), read);
                    return read;
                });
        }
        steps.compose(previous -> request(Operation.ERASE, "int", null))
            .compose(erased -> {
                // Erase replies with the value it removed, here the 42 written under "int".
                context.assertEquals(42, erased);
                return request(Operation.READ, "int", null);
            })
            .compose(read -> {
                context.assertNull(read);
                // Erase-everything replies null, and afterwards "string" reads back as null too.
                return request(Operation.ERASE_EVERYTHING, null, null);
            })
            .compose(cleared -> {
                context.assertNull(cleared);
                return request(Operation.READ, "string", null);
            })
            .onComplete(context.asyncAssertSuccess(read -> {
                context.assertNull(read);
                // The direct calls return futures that are already complete, so result() is read
                // synchronously. The false written after the erase is cleared by eraseEverything.
                store.write("direct", 7);
                context.assertEquals(7, store.read("direct").result());
                context.assertEquals(7, store.erase("direct").result());
                store.write("direct", false);
                store.eraseEverything();
                context.assertNull(store.read("direct").result());
            }));
    }

    @Test
    public void publishedParcelIsForwardedToTheProcessor(TestContext context) {
        // Publish expects no reply; the test relies on the published write reaching the store
        // before the read sent right after it.
        vertx.eventBus().publish("courier", parcel(Operation.WRITE, "published", "value"));
        request(Operation.READ, "published", null)
            .onComplete(context.asyncAssertSuccess(read -> context.assertEquals("value", read)));
    }

    @Test
    public void secondStoreAndCourierDeployOnTheSameVertx(TestContext context) {
        // A second store on the same courier address, and a courier on another address, must both
        // deploy alongside the launched pair.
        vertx.deployVerticle(new TransientDataStoreVerticle("courier"), context.asyncAssertSuccess());
        vertx.deployVerticle(new DefaultCourier("second"), context.asyncAssertSuccess());
    }

    @Test
    public void processorFailureIsRelayedToTheSender(TestContext context) {
        // Registers a consumer on a random address that fails every message with code 7 and the
        // message "failed".
        UUID failing = UUID.randomUUID();
        vertx.eventBus().consumer(failing.toString(), message -> message.fail(7, "failed"))
            .completionHandler(context.asyncAssertSuccess(registered -> {
                // After an unavailable and then an available notice for this address, the test
                // expects the courier to route the next data store request there. The consumer's
                // failure code and message must reach the sender unchanged.
                vertx.eventBus().publish("courier", ProcessorAvailabilityParcel.builder()
                    .ofParcelType(DataStoreParcel.class).sendTo(failing).isUnavailable().build());
                vertx.eventBus().publish("courier", ProcessorAvailabilityParcel.builder()
                    .ofParcelType(DataStoreParcel.class).sendTo(failing).isAvailable().build());
                request(Operation.READ, "key", null).onComplete(context.asyncAssertFailure(cause -> {
                    context.assertEquals(7, ((ReplyException) cause).failureCode());
                    context.assertEquals("failed", cause.getMessage());
                }));
            }));
    }

    @Test
    public void parcelFailsWith255OnceItsProcessorIsUnavailable(TestContext context) {
        // The address is random and never registered, yet the test expects this notice to leave no
        // processor for data store parcels.
        ProcessorAvailabilityParcel unavailable = ProcessorAvailabilityParcel.builder()
            .ofParcelType(DataStoreParcel.class).sendTo(UUID.randomUUID()).isUnavailable().build();

        // The first read succeeds, which shows the store was serving before the notice is
        // published.
        request(Operation.READ, "key", null)
            .compose(read -> {
                vertx.eventBus().publish("courier", unavailable);
                return request(Operation.READ, "key", null);
            })
            .onComplete(context.asyncAssertFailure(cause -> {
                context.assertEquals(255, ((ReplyException) cause).failureCode());
                // The message names the concrete parcel class the courier looked up, not the
                // DataStoreParcel interface.
                context.assertEquals("Could not find a ParcelProcessor capable of handling "
                    + "co.pridaro.messagerunner.parcels.DefaultDataStoreParcel", cause.getMessage());
            }));
    }
}
