/*
 * Contract for a verticle that owns an address and sends parcel messages.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Verticle;
import io.vertx.core.eventbus.Message;

public interface Courier extends Verticle {

    String getAddress();
    void send(Message<? extends Parcel> m);
}
