/*
 * Deploys one courier verticle and then a list of other verticles, and completes its own start
 * only when all of them are up. start chains deployCourier and then deployVerticles, so the other
 * verticles are deployed only after the courier's deployment succeeds. If the courier fails, start
 * fails with that cause and nothing else is deployed. If any later deployment fails, start fails
 * after all of them have finished.
 */
package co.pridaro.messagerunner;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Verticle;

import java.util.ArrayList;
import java.util.List;

public final class CourierProcessorsLauncher extends AbstractVerticle {

    private Courier courier;
    private List<Verticle> verticles;

    public CourierProcessorsLauncher(Courier courier, List<Verticle> verticles) {
        this.courier = courier;
        this.verticles = verticles;
    }

    @Override
    public void start(Future future) {
        deployCourier().setHandler(courierResult -> {
            if (courierResult.failed()) {
                future.fail(courierResult.cause());
            } else {
                deployVerticles().setHandler( verticlesResult -> {
                    if (verticlesResult.failed()) {
                        future.fail(verticlesResult.cause());
                    } else {
                        future.complete();
                    }
                });
            }
        });
    }

    private Future<Void> deployCourier() {
        Future<Void> future = Future.future();
        getVertx().deployVerticle(courier, ar -> {
            if (ar.failed()) {
                future.fail(ar.cause());
            } else {
                future.complete();
            }
        });
        return future;
    }

    /**
     * Starts every deployment at once, each with its own future, and joins them: the result waits
     * until every deployment has finished and fails if any of them failed. An empty list yields a
     * join that succeeds at once.
     */
    private CompositeFuture deployVerticles() {
        List<Future> deployFutures = new ArrayList<>();
        for (Verticle verticle: verticles) {
            Future deployFuture = Future.future();
            deployFutures.add(deployFuture);
            getVertx().deployVerticle(verticle, ar -> {
                if (ar.failed()) {
                    deployFuture.fail(ar.cause());
                } else {
                    deployFuture.complete(ar.result());
                }
            });
        }
        return CompositeFuture.join(deployFutures);
    }
}
