/*
 * Named Vert.x read stream of report items, started by a ReportStreamParcel.
 */
package co.pridaro.messagerunner;

import io.vertx.core.streams.ReadStream;

public interface ReportStream<T> extends ReadStream<T> {

    String getName();

    ReportStream<T> startStreaming(ReportStreamParcel reportStreamParcel);
}
