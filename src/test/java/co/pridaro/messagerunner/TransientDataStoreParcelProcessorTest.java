/*
 * Tests the transient data store processor on its own, deployed as a verticle before each test.
 * Parcels are passed straight to processParcel with reply address "r", and the results arrive at a
 * consumer on that address. A separate test calls write, read, erase and eraseEverything directly
 * and reads their already completed futures.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.DataStoreVerticle.Operation;
import co.pridaro.messagerunner.datastores.TransientDataStoreParcelProcessor;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(VertxUnitRunner.class)
public class TransientDataStoreParcelProcessorTest {

    private Vertx vertx;
    private TransientDataStoreParcelProcessor processor;

    @Before
    public void setUp(TestContext context) {
        vertx = Vertx.vertx();
        processor = new TransientDataStoreParcelProcessor();
        // setUp waits for the deployment, so each test starts with the processor running.
        vertx.deployVerticle(processor, context.asyncAssertSuccess());
    }

    @After
    public void tearDown(TestContext context) {
        vertx.close(context.asyncAssertSuccess());
    }

    private Future<Void> process(Operation operation, String key, Object value) {
        // The second argument is the address the processor sends the operation's result to; the
        // returned future reports whether processing completed.
        return processor.processParcel(
            DataStoreParcel.builder().operation(operation).key(key).value(value).build(), "r");
    }

    @Test
    public void processParcelSendsEachOperationsResultToTheReplyAddressAndCompletes(TestContext context) {
        List<Object> replies = new ArrayList<>();
        Async async = context.async();
        // Parcels are processed only after this consumer's registration completes, so none of the
        // five replies can be missed.
        vertx.eventBus().consumer("r", message -> {
            replies.add(message.body());
            if (replies.size() == 5) {
                // Expected in send order: write gives true, read gives "v", erase gives the
                // removed "v", the read after it gives null, and erase-everything gives null.
                context.assertEquals(Arrays.asList(true, "v", "v", null, null), replies);
                async.complete();
            }
        }).completionHandler(context.asyncAssertSuccess(registered -> {
            // All five processing futures must succeed, separately from the replies checked above.
            CompositeFuture.all(
                process(Operation.WRITE, "k", "v"),
                process(Operation.READ, "k", null),
                process(Operation.ERASE, "k", null),
                process(Operation.READ, "k", null),
                process(Operation.ERASE_EVERYTHING, null, null)
            ).onComplete(context.asyncAssertSuccess());
        }));
    }

    @Test
    public void directCallsKeepTheData() {
        JsonArray value = new JsonArray().add(1);
        // Writes and the other direct calls return futures that are already complete, so result()
        // is read right away.
        processor.write("array", value);
        processor.write("flag", true);
        assertEquals(value, processor.read("array").result());
        assertEquals(value, processor.erase("array").result());
        assertNull(processor.read("array").result());
        processor.eraseEverything();
        // eraseEverything removes every key, including "flag" which was never erased on its own.
        assertNull(processor.read("flag").result());
    }
}
