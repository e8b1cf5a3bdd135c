package co.pridaro.messagerunner;

import io.vertx.core.Verticle;

/**
 * Verticle that holds report streams registered with it.
 */
public interface ReportStreamVerticle extends Verticle {

    /**
     * Registers a ReportStream with the verticle.
     *
     * @param reportStream the stream to register
     * @return Chainable verticle
     */
    ReportStreamVerticle registerReportStream(ReportStream reportStream);
}
