/*
 * Checks that the launcher deploys the courier and then the given verticles, and that it completes
 * only when all of them start. In the success case, a read of a never-written key is sent through
 * the courier once deployment succeeds; the null reply shows the store is reachable there. In the
 * failure cases, the deployment fails with the exact exception thrown or reported by the courier
 * or by a verticle.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.couriers.DefaultCourier;
import co.pridaro.messagerunner.datastores.TransientDataStoreVerticle;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * VertxUnitRunner passes a TestContext to each method, and the test waits for every asyncAssert
 * callback before it finishes.
 */
@RunWith(VertxUnitRunner.class)
public class CourierProcessorsLauncherTest {

    private Vertx vertx;

    @Before
    public void setUp() {
        vertx = Vertx.vertx();
    }

    @After
    public void tearDown(TestContext context) {
        // Closing is awaited so each test starts on a fresh Vert.x instance with nothing left
        // registered.
        vertx.close(context.asyncAssertSuccess());
    }

    @Test
    public void deploysTheCourierBeforeTheStoreThatAnnouncesItselfToIt(TestContext context) {
        List<Verticle> verticles = Collections.singletonList(new TransientDataStoreVerticle("courier"));
        // The request is made only inside the success callback; the store answers a read of a key
        // it never saw with a null body.
        vertx.deployVerticle(new CourierProcessorsLauncher(new DefaultCourier("courier"), verticles),
            context.asyncAssertSuccess(id -> vertx.eventBus().request("courier",
                DataStoreParcel.builder().operation(DataStoreVerticle.Operation.READ).key("missing").build(),
                context.asyncAssertSuccess(reply -> context.assertNull(reply.body())))));
    }

    @Test
    public void failsWithTheCauseWhenTheCourierOrAVerticleFailsToStart(TestContext context) {
        RuntimeException courierFailure = new RuntimeException("courier down");
        Courier failingCourier = new DefaultCourier("courier") {
            // Failing the start future means the courier never reports a successful start, so the
            // launcher must surface this cause.
            @Override
            public void start(Future future) {
                future.fail(courierFailure);
            }
        };
        RuntimeException verticleFailure = new RuntimeException("verticle down");
        Verticle failingVerticle = new AbstractVerticle() {
            // An exception thrown from start() is turned by Vert.x into a failed deployment of
            // this verticle.
            @Override
            public void start() {
                throw verticleFailure;
            }
        };

        // Both launchers deploy concurrently on the same instance and are checked independently.
        // In the second, a working store precedes the failing verticle, so the cause is expected
        // from any listed verticle, not only the first.
        vertx.deployVerticle(new CourierProcessorsLauncher(failingCourier, Collections.emptyList()),
            context.asyncAssertFailure(cause -> context.assertEquals(courierFailure, cause)));
        vertx.deployVerticle(new CourierProcessorsLauncher(new DefaultCourier("courier"),
                Arrays.asList(new TransientDataStoreVerticle("courier"), failingVerticle)),
            context.asyncAssertFailure(cause -> context.assertEquals(verticleFailure, cause)));
    }
}
