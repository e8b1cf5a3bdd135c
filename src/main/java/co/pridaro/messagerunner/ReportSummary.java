package co.pridaro.messagerunner;

import co.pridaro.messagerunner.builders.ReportSummaryBuilder;

import java.time.Duration;
import java.time.LocalDateTime;

import javax.annotation.Nullable;

/**
 * Summary of a finished report: when it started, how many items it had,
 * how long it ran and whether it failed.
 */
public interface ReportSummary {

    LocalDateTime getReportDate();
    int getItemCount();
    Duration getExecutionTime();
    boolean isSucceeded();
    boolean isFailed();

    /**
     * Null unless the report failed.
     */
    @Nullable
    Throwable getCause();

    static ReportSummaryBuilder builder() {
        return new ReportSummaryBuilder();
    }
}
