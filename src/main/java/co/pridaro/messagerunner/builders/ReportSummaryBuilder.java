/*
 * Collects a start time, an end time, an item count and an optional failure, then build() turns
 * them into an anonymous ReportSummary. In that summary the execution time is the span from start
 * to end, and success means no failure cause was given. build() clears all four fields afterwards,
 * so each summary needs its own full set of calls.
 */
package co.pridaro.messagerunner.builders;

import co.pridaro.messagerunner.ReportSummary;

import java.time.Duration;
import java.time.LocalDateTime;

import javax.annotation.Nullable;

public class ReportSummaryBuilder {

    private LocalDateTime startedAt;
    private LocalDateTime endedAt;
    /**
     * Boxed, which lets build() reset it to null; a count that is never set stays null.
     */
    private Integer itemCount;
    private Throwable failedCause;

    public ReportSummaryBuilder startedAt(LocalDateTime dateTime) {
        this.startedAt = dateTime;
        return this;
    }

    public ReportSummaryBuilder itemCount(int itemCount) {
        this.itemCount = itemCount;
        return this;
    }

    public ReportSummaryBuilder reportFailed(Throwable throwable) {
        this.failedCause = throwable;
        return this;
    }

    public ReportSummaryBuilder endedAt(LocalDateTime dateTime) {
        this.endedAt = dateTime;
        return this;
    }

    /**
     * startedAt and endedAt must both be set, because Duration.between throws on null. For
     * example, a start of 10:00:00 and an end of 10:00:05 give a 5-second execution time, and an
     * end before the start gives a negative duration.
     */
    public ReportSummary build() {
        ReportSummary summary = new ReportSummary() {
            // Holds the start time, not the end time.
            private LocalDateTime reportDate;
            private Integer itemCount;
            private Duration executionTime;
            private Throwable cause;

            private ReportSummary init(LocalDateTime reportDate,
                                       Duration executionTime,
                                       Integer itemCount,
                                       Throwable cause) {
                this.reportDate = reportDate;
                this.executionTime = executionTime;
                this.itemCount = itemCount;
                this.cause = cause;
                return this;
            }

            @Override
            public LocalDateTime getReportDate() {
                return this.reportDate;
            }

            @Override
            public int getItemCount() {
                // Unboxes the stored count, so on a summary built without itemCount this call
                // throws NullPointerException.
                return this.itemCount;
            }

            @Override
            public Duration getExecutionTime() {
                return this.executionTime;
            }

            @Override
            public boolean isSucceeded() {
                // Success and failure are exact opposites, decided only by whether reportFailed
                // supplied a non-null cause.
                return this.cause == null;
            }

            @Override
            public boolean isFailed() {
                return this.cause != null;
            }

            @Nullable
            @Override
            public Throwable getCause() {
                return cause;
            }
        }.init(startedAt, Duration.between(startedAt, endedAt), itemCount, failedCause);
        this.startedAt = null;
        this.endedAt = null;
        this.itemCount = null;
        this.failedCause = null;
        return summary;
    }
}
