/*
 * Checks the report builders: a frame becomes final only when given a summary. A summary's date,
 * duration, item count and success state all derive from its start, end, count and optional
 * failure cause.
 */
package co.pridaro.messagerunner;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ReportBuildersTest {

    /**
     * A fixed start time makes each expected duration exact.
     */
    private static final LocalDateTime START = LocalDateTime.of(2026, 1, 5, 10, 0, 0);

    @Test
    public void frameIsFinalOnlyWithASummary() {
        ReportSummary summary = ReportSummary.builder()
            .startedAt(START).endedAt(START.plusSeconds(1)).itemCount(1).build();

        ReportFrame<String> frame = ReportFrame.<String>builder().frameData("row").build();
        // Adding finalSummary is what makes this frame final; the frame without one is not.
        ReportFrame<String> last = ReportFrame.<String>builder().frameData("end").finalSummary(summary).build();

        assertFalse(frame.isFinalFrame());
        assertEquals("row", frame.getResult());
        assertTrue(last.isFinalFrame());
        assertSame(summary, last.getReportSummary());
    }

    @Test
    public void summaryTimesTheReportAndIsFailedOnlyWithACause() {
        IllegalStateException cause = new IllegalStateException("report broke");

        ReportSummary succeeded = ReportSummary.builder()
            .startedAt(START).endedAt(START.plusSeconds(5)).itemCount(12).build();
        ReportSummary failed = ReportSummary.builder()
            .startedAt(START).endedAt(START.plusMinutes(2)).itemCount(3).reportFailed(cause).build();

        // The report date is the start time, not the end time.
        assertEquals(START, succeeded.getReportDate());
        // Execution time is end minus start: START plus 5 seconds gives 5 seconds.
        assertEquals(Duration.ofSeconds(5), succeeded.getExecutionTime());
        assertEquals(12, succeeded.getItemCount());
        assertTrue(succeeded.isSucceeded());
        assertFalse(succeeded.isFailed());
        assertNull(succeeded.getCause());
        assertEquals(Duration.ofMinutes(2), failed.getExecutionTime());
        // Supplying a cause through reportFailed is what makes a summary failed; without one,
        // isSucceeded is true and getCause is null.
        assertTrue(failed.isFailed());
        assertFalse(failed.isSucceeded());
        assertSame(cause, failed.getCause());
    }
}
