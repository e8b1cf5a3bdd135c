/*
 * Request naming a report stream to start, with a JSON payload.
 */
package co.pridaro.messagerunner;

import io.vertx.core.json.JsonObject;

public interface ReportStreamParcel extends Parcel {

    String getReportStreamName();
    JsonObject getPayload();
}
