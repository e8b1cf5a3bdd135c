/*
 * Builds ReportFrame instances from optional frame data and an optional summary. Supplying a
 * summary makes the built frame the final one.
 */
package co.pridaro.messagerunner.builders;

import co.pridaro.messagerunner.ReportFrame;
import co.pridaro.messagerunner.ReportSummary;

import javax.annotation.Nullable;

public class ReportFrameBuilder<T> {

    private T data;
    private ReportSummary summary;

    public ReportFrameBuilder<T> frameData(T data) {
        this.data = data;
        return this;
    }

    public ReportFrameBuilder<T> finalSummary(ReportSummary reportSummary) {
        this.summary = reportSummary;
        return this;
    }

    /**
     * Returns an anonymous frame filled through init, since an anonymous class cannot declare a
     * constructor. The builder's fields are not reset, so a later build reuses the same data and
     * summary.
     */
    public ReportFrame<T> build() {
        return new ReportFrame<T>() {

            private T result;
            private ReportSummary summary;

            private ReportFrame<T> init(T result, ReportSummary summary) {
                this.result = result;
                this.summary = summary;
                return this;
            }

            @Override
            public boolean isFinalFrame() {
                // A frame counts as final exactly when a summary was supplied, whatever its result
                // holds.
                return summary != null;
            }

            @Nullable
            @Override
            public T getResult() {
                return result;
            }

            @Nullable
            @Override
            public ReportSummary getReportSummary() {
                return this.summary;
            }
        }.init(data, summary);
    }
}
