/*
 * One frame of report output, holding an optional result and an optional summary; isFinalFrame
 * marks the last frame, and builder() starts a ReportFrameBuilder.
 */
package co.pridaro.messagerunner;

import co.pridaro.messagerunner.builders.ReportFrameBuilder;

import javax.annotation.Nullable;

public interface ReportFrame<T> {

    boolean isFinalFrame();

    @Nullable
    T getResult();

    @Nullable
    ReportSummary getReportSummary();

    static <U> ReportFrameBuilder<U> builder() {
        return new ReportFrameBuilder<>();
    }
}
