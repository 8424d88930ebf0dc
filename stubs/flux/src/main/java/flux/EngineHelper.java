// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineHelper {
    private static final Pattern TERM = Pattern.compile("([+-])(\\d+)([smhdw])");

    /**
     * Applies a relative time expression such as "+30s" or "+1h-5m" (units s, m, h, d, w) to the
     * given date, or to now when it is null.
     */
    public Date applyTimeExpression(String timeExpression, Date date, TimeZone timeZone) throws EngineException {
        Calendar cal = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
        cal.setTime(date == null ? new Date() : date);
        Matcher m = TERM.matcher(timeExpression == null ? "" : timeExpression);
        int end = 0;
        while (m.lookingAt()) {
            int n = Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
            int field = "s".equals(m.group(3)) ? Calendar.SECOND : "m".equals(m.group(3)) ? Calendar.MINUTE
                    : "h".equals(m.group(3)) ? Calendar.HOUR_OF_DAY : "d".equals(m.group(3)) ? Calendar.DAY_OF_MONTH : Calendar.WEEK_OF_YEAR;
            cal.add(field, n);
            end = m.end();
            m.region(end, m.regionEnd());
        }
        if (end == 0 || end != timeExpression.length()) {
            throw new EngineException("Invalid time expression: " + timeExpression);
        }
        return cal.getTime();
    }
}
