// Stand-in for the utility plug-in's date-time to the second (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.misc;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class OptimizedTimeFormat {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public int year, month, day, hour, minute, second;

    public OptimizedTimeFormat(LocalDateTime t) {
        year = t.getYear(); month = t.getMonthValue(); day = t.getDayOfMonth();
        hour = t.getHour(); minute = t.getMinute(); second = t.getSecond();
    }

    public static LocalDateTime GetCurrentTime() { return LocalDateTime.now(); }
    public static OptimizedTimeFormat Convert(LocalDateTime t) { return new OptimizedTimeFormat(t); }
    public static OptimizedTimeFormat Convert(String saved) {
        if (saved != null) try { return new OptimizedTimeFormat(LocalDateTime.parse(saved.trim(), FORMAT)); } catch (DateTimeParseException e) { }
        return new OptimizedTimeFormat(GetCurrentTime());
    }

    // Built from the public fields (which callers may change), rolling over out-of-range values.
    private LocalDateTime asTime() {
        return LocalDateTime.of(year, 1, 1, 0, 0, 0).plusMonths(month - 1L).plusDays(day - 1L).plusHours(hour).plusMinutes(minute).plusSeconds(second);
    }

    public static String toString(OptimizedTimeFormat t) { return t == null ? null : t.asTime().format(FORMAT); }
    @Override public String toString() { return toString(this); }

    public static double GetMinutesBetween(OptimizedTimeFormat from, OptimizedTimeFormat to) {
        return Duration.between(from.asTime(), to.asTime()).getSeconds() / 60.0;
    }
}
