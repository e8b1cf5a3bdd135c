/*
 * Routes parcels that arrive at one event-bus address to processors that announce themselves at
 * runtime. Each incoming message is wrapped as a parcel message and passed to send, which picks
 * the first registered handler whose parcel type the parcel's class can be assigned to. The
 * handler list starts with a built-in entry for availability parcels. An "available" announcement
 * appends a forwarding handler for the announced type and processor address, and an "unavailable"
 * one removes entries by type. Forwarding handlers pass requests on to the processor and relay its
 * replies back to the original sender.
 */
package co.pridaro.messagerunner.couriers;

import co.pridaro.messagerunner.Courier;
import co.pridaro.messagerunner.Parcel;
import co.pridaro.messagerunner.ProcessorAvailabilityParcel;
import co.pridaro.messagerunner.messagecodecs.ProcessorAvailabilityParcelMessageCodec;
import co.pridaro.messagerunner.parcels.DefaultProcessorAvailabilityParcel;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.MultiMap;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.eventbus.ReplyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class DefaultCourier extends AbstractVerticle implements Courier {
    /**
     * The list is searched in insertion order and the first match wins, so a type announced twice
     * keeps being served by the processor that announced it first.
     */
    private List<ParcelHandlerTuple> parcelTypeHandlers = new ArrayList<>();
    private String address;

    public DefaultCourier(String address) {
        this.address = address;
        // Adding this entry first puts it ahead of every processor entry in the search order.
        addProcessorAvailabilityParcelHandlerTuple();
    }

    private void addProcessorAvailabilityParcelHandlerTuple() {
        ParcelHandlerTuple availabilityHandlerTuple = new ParcelHandlerTuple(
            ProcessorAvailabilityParcel.class,
            availabilityMessage -> {
                ProcessorAvailabilityParcel availabilityParcel = (ProcessorAvailabilityParcel) availabilityMessage.body();

                // An available parcel appends a forwarding entry. A second processor announcing
                // the same type sits behind the first one, and findParcelHandler does not reach it
                // while the first entry remains.
                if (availabilityParcel.isAvailable()) {
                    ParcelHandlerTuple parcelHandlerTuple = new ParcelHandlerTuple(
                        availabilityParcel.getParcelType(),
                        parcelProcessorHandler(availabilityParcel.getAddress())
                    );

                    this.parcelTypeHandlers.add(parcelHandlerTuple);
                }
                else {
                    // Removal goes by type, not by processor address. Every entry whose type is
                    // the announced type, or a supertype of it, is dropped. For example,
                    // announcing DataStoreParcel as unavailable removes all DataStoreParcel
                    // entries, whichever processors registered them.
                    this.parcelTypeHandlers.removeIf(tuple ->
                        tuple.getParcelType().isAssignableFrom(availabilityParcel.getParcelType())
                    );
                }
            }
        );

        this.parcelTypeHandlers.add(availabilityHandlerTuple);
    }

    private ParcelHandler parcelProcessorHandler(UUID processorAddress) {
        // Headers are carried over to the forwarded message. A point-to-point send keeps
        // request/reply semantics by relaying the processor's reply body, or its failure code and
        // message, back to the original sender, while a publish is forwarded fire-and-forget.
        return (Message<? extends Parcel> parcelMessage) -> {
            DeliveryOptions options = new DeliveryOptions();
            options.setHeaders(parcelMessage.headers());
            String eventBusAddress = processorAddress.toString();

            if (parcelMessage.isSend())
                this.getVertx().eventBus().send(eventBusAddress, parcelMessage.body(), options, result -> {
                    if (result.succeeded())
                        parcelMessage.reply(result.result().body());
                    else
                        parcelMessage.fail(((ReplyException) result.cause()).failureCode(), result.cause().getMessage());
                });
            else
                this.getVertx().eventBus().publish(eventBusAddress, parcelMessage.body(), options);
        };
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void send(Message<? extends Parcel> messageParcel) {
        Parcel parcel = messageParcel.body();
        Optional<ParcelHandler> parcelHandler = findParcelHandler(parcel);

        if (parcelHandler.isPresent()) {
            parcelHandler.get().handle(messageParcel);
        }
        else {
            String msg = "Could not find a ParcelProcessor capable of handling " + parcel.getClass().getCanonicalName();
            // Failure code 255 tells the sender that no registered handler matched the parcel's
            // class.
            messageParcel.fail(255, msg);
        }
    }

    private Optional<ParcelHandler> findParcelHandler(Parcel parcel) {
        // A tuple matches when its type is the parcel's class or a supertype or interface of it.
        // For example, a parcel whose class implements DataStoreParcel matches an entry registered
        // for DataStoreParcel.
        return this.parcelTypeHandlers.stream()
            .filter(tuple -> tuple.getParcelType().isAssignableFrom(parcel.getClass()))
            .map(tuple -> tuple.parcelHandler)
            .findFirst();
    }

    public void start(Future future) {
        // Without this default codec, DefaultProcessorAvailabilityParcel instances cannot travel
        // over the event bus. Another instance on the same Vert.x may have registered it already.
        try {
            this.getVertx().eventBus().registerDefaultCodec(
                DefaultProcessorAvailabilityParcel.class,
                new ProcessorAvailabilityParcelMessageCodec()
            );
        }
        catch (IllegalStateException alreadyRegistered) {
        }

        // Messages are consumed at the courier's own address, which is also where processors
        // publish their availability. Each message is routed through send.
        MessageConsumer consumer = this.getVertx().eventBus().consumer(this.getAddress(), message -> {
            Message<? extends Parcel> parcelMessage = this.createMessageParcel(message);
            this.send(parcelMessage);
        });
        // The verticle counts as started once the consumer registration completes.
        consumer.completionHandler(future::complete);
    }

    private Message<? extends Parcel> createMessageParcel(Message<Object> message) {
        // This adapter exposes the raw message as a parcel message, and every call delegates to
        // the wrapped message. body() casts on each call, so a body that is not a Parcel only
        // throws when it is read.
        return new Message<Parcel>() {
            @Override
            public String address() {
                return message.address();
            }

            @Override
            public MultiMap headers() {
                return message.headers();
            }

            @Override
            public Parcel body() {
                return (Parcel) message.body();
            }

            @Override
            public String replyAddress() {
                return message.replyAddress();
            }

            @Override
            public boolean isSend() {
                return message.isSend();
            }

            @Override
            public void reply(Object body) {
                message.reply(body);
            }

            @Override
            public <R> void reply(Object body, Handler<AsyncResult<Message<R>>> replyHandler) {
                message.reply(body, replyHandler);
            }

            @Override
            public void reply(Object body, DeliveryOptions options) {
                message.reply(body, options);
            }

            @Override
            public <R> void reply(Object body, DeliveryOptions options, Handler<AsyncResult<Message<R>>> replyHandler) {
                message.reply(body, options, replyHandler);
            }

            @Override
            public void fail(int failureCode, String failureMessage) {
                message.fail(failureCode, failureMessage);
            }
        };
    }

    @FunctionalInterface
    private interface ParcelHandler {
        void handle(Message<? extends Parcel> parcelMessage);
    }

    /**
     * Pairs a parcel type with the handler that serves it. The outer class reads parcelHandler
     * directly rather than through a getter.
     */
    private class ParcelHandlerTuple {
        private Class<? extends Parcel> parcelType;
        private ParcelHandler parcelHandler;

        public ParcelHandlerTuple(Class<? extends Parcel> parcelType, ParcelHandler parcelHandler) {
            this.parcelType = parcelType;
            this.parcelHandler = parcelHandler;
        }

        public Class<? extends Parcel> getParcelType() {
            return this.parcelType;
        }
    }
}
