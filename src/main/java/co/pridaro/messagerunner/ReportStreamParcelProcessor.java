/*
 * Processor for ReportStreamParcel that accepts ReportStream registrations, returning itself for
 * chaining, and starts a stream for a parcel on a given Vert.x Context.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Verticle;

public interface ReportStreamParcelProcessor extends ParcelProcessor<ReportStreamParcel>, Verticle {

  ReportStreamParcelProcessor registerReportStream(ReportStream reportStream);

  Future<Void> initiateStream(Context context, ReportStreamParcel reportStreamParcel);
}
