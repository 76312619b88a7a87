/*
 * Static helpers that convert between java.util.Date, epoch-millisecond longs, Calendar instances
 * and display strings, mostly through a fresh SimpleDateFormat per call in the device's default
 * time zone. The parse helpers report bad input in different ways: some return null, some an empty
 * string, one the current time, and a few let ParseException escape. The week helpers build on
 * getFirstDayOfWeek, getLastDayOfWeek and addDay to produce seven-element arrays of yyyy-M-d
 * strings. The relative-time helpers compare against the current clock to produce
 * today/yesterday/tomorrow labels. The TS_ constants give day, hour and minute lengths in
 * milliseconds for the duration arithmetic.
 */
package cn.evsario.utils;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 86,400,000 ms, well inside int range; divisions by it elsewhere truncate toward zero.
     */
    public final static int TS_DAY_MS = 24 * 60 * 60 * 1000;

    public final static int TS_HOUR_MS = 60 * 60 * 1000;

    public final static int TS_MIN_MS = 60 * 1000;

    /**
     * Parses with the given pattern; a string that does not match yields null instead of an
     * exception.
     */
    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date1 = null;
        try {
            date1 = format.parse(date);
        } catch (ParseException e) {

        }
        return date1;
    }

    //跳到整点
    public static Date dateRounding(Date date) {
        int mm = date.getMinutes();
        // Rounds up to the next whole hour: adding one hour and then formatting with the minutes
        // fixed to 00 drops the original minutes, so 10:25 becomes 11:00. When the minutes are
        // already 0 the date is returned unchanged, seconds included.
        if (mm != 0) {
            long defaultDateLong = date.getTime() + TS_HOUR_MS;
            date = DateUtils.parseDate(DateUtils.formatDate(new Date(defaultDateLong), "yyyy-MM-dd HH:00"), "yyyy-MM-dd HH:mm");
        }
        return date;
    }

    /**
     * 按给定格式解析时间字符串，空串或"0"返回null
     */
    public static Date formatDateMemo(String date, String patarns) {
        Date date1 = null;
        // null, empty and the literal "0" all mean no date; a parse failure is printed and also
        // gives null.
        if (date == null || date.equals("") || date.equals("0")) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(patarns);
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date1;

    }

    /**
     * 将指定日期按照给定的格式进行格式化
     * <p/>
     * date    Date
     * pattern 指定的日期格式
     * 格式化后的结果
     */
    public static String parseDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Unlike formatDate(Date, String), a formatting failure here yields null rather than an
        // empty string.
        String s = null;
        try {
            s = format.format(date);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 将指定日期按照给定的格式进行格式化
     * <p/>
     * date    Data
     * pattern 指定的格式
     * 格式化后的结果
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Starts as empty so that any formatting failure returns "" instead of null.
        String s = "";
        try {
            s = format.format(date);
        } catch (Exception e) {

        }
        return s;
    }

    public static String formatDate(long timestamp, String pattern) {
        return formatDate(new Date(timestamp), pattern);
    }

    /**
     * <p>将指定的字符串安装指定的格式进行解析，并返回一个Date对象</p>
     * <p/>
     * date    指定的日期
     * pattern 格式化后的日期格式
     */
    public static Date formatDate(String date, String pattern) throws java.text.ParseException {
        Date date1 = null;
        // A null or empty pattern falls back to yyyy-MM-dd through formatDate(String), which can
        // throw ParseException; with a pattern, every failure is printed and gives null. The
        // non-short-circuit | does no harm because "".equals(null) is false.
        if (pattern == null | "".equals(pattern)) {
            date1 = formatDate(date);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                date1 = sdf.parse(date);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return date1;
    }

    /**
     * <p>将yyyy-MM-dd格式的字符串解析成日期</p>
     *
     * date 日期
     */
    public static Date formatDate(String date) throws ParseException {
        // Unlike the other parse helpers, this one lets ParseException reach the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.parse(date);

    }

    /**
     * 获取当前时间
     */

    public static Date getCurrDate() {
        return new Date();
    }

    public static String getCurrentDateTimeYmdHms() {
        return formatDate(getCurrDate(), "yyyy-MM-dd HH:mm:ss");
    }

    public static Long getDateToLong(Date date) {
        Long datetime = 0L;
        try {
            // A null date throws inside the try and is reported as 0.
            datetime = date.getTime();
        } catch (Exception e) {
            return 0L;
        }
        return datetime;
    }

    public static String getCurrentDateYmd() {

        return formatCurrentDateByUser("yyyy-MM-dd");
    }

    public static String formatCurrentDateByUser(String timeFormat) {
        return formatDate(getCurrDate(), timeFormat);
    }

    public static Date parseDateToYmd(String date) {
        return parseDate(date, "yyyy-MM-dd");
    }

    public static String LongToStr(long m, String timeFormat) {
        return formatDate(new Date(m), timeFormat);
    }

    public static String longTimeToDate(Long timeLong, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // SimpleDateFormat accepts a Number as epoch milliseconds, so the Long is formatted
        // directly.
        return sdf.format(timeLong);
    }

    public static String longTimeToWeek(Long timeLong) {
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        return sdfWeek.format(timeLong);

    }

    public static Long getCurrOtheDaySecond(Long currDaySecond, int dayNumber) {
        // The 24L literal makes the product long; in int arithmetic it would overflow past about
        // 24 days. For example, dayNumber 2 adds 172,800,000 ms.
        return currDaySecond + dayNumber * 24L * 3600 * 1000;
    }

    public static String parseDate(String date) {
        // Round-trips through one pattern, which normalizes the text: a one-digit month or day
        // such as 1 comes back padded as 01. Unparseable input yields an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date2;
        String s = "";
        try {
            date2 = sdf.parse(date);
        } catch (ParseException e) {
            return s;
        }
        s = sdf.format(date2);
        return s;
    }

    public static String getWeekStr(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
        return sdfWeek.format(date.getTime());
    }

    public static int getWeek(Date endDate) {
        // Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday.
        return setCalendar(endDate).get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Date getWeekByNum(Date date, int weekNum) {
        Calendar todayCal = setCalendar(date);
        // weekNum takes Calendar's constants (1 = Sunday through 7 = Saturday) and moves to that
        // weekday within the same calendar week.
        todayCal.set(Calendar.DAY_OF_WEEK, weekNum);
        return todayCal.getTime();
    }

    public static String[] getWeekDays(Date date) {
        Date lastDateOfWeek = getFirstDayOfWeek(date);

        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            // Starts one day before the Monday from getFirstDayOfWeek, so the array runs Sunday
            // through Saturday: index 0 is the preceding Sunday and index 1 the Monday.
            days[i] = formatDate(addDay(lastDateOfWeek, i - 1), "yyyy-M-d");
        }
        return days;
    }

    public static String[] getCurrentWeekDays() {
        Date lastDateOfWeek = getFirstDayOfWeek(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        sdf.format(lastDateOfWeek);

        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            // Same Sunday-to-Saturday layout as getWeekDays, for the current date.
            days[i] = formatDate(addDay(lastDateOfWeek, i - 1), "yyyy-M-d");
        }
        return days;
    }

    public static String[] getPreWeekDays(Date date) {
        Date lastDateOfWeek = getFirstDayOfWeek(date);
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            // Offsets run from -8 to -2 relative to this week's Monday, covering the Sunday eight
            // days back through the Saturday two days back: the getWeekDays range shifted one week
            // earlier.
            days[i] = formatDate(addDay(lastDateOfWeek, -(8 - i)), "yyyy-M-d");
        }
        return days;

    }

    public static String[] getNextWeekDays(Date date) {
        Date lastDateOfWeek = getLastDayOfWeek(date);
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            // Takes the date from getLastDayOfWeek plus the six days after it.
            days[i] = formatDate(addDay(lastDateOfWeek, i), "yyyy-M-d");
        }
        return days;
    }

    public static Date getLastDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
        return c.getTime();
    }

    public static Date addDay(Date srcDate, int amount) {
        Calendar cale = setCalendar(srcDate);
        // Calendar.add carries across month and year ends, so adding 1 to the last day of a month
        // gives the first day of the next.
        cale.add(Calendar.DAY_OF_MONTH, amount);
        return cale.getTime();
    }

    public static Date getFirstDayOfWeek(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        sdf.format(date);
        // 设置一个日历实例为指定时间
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        // Weeks start on Monday here, so a Sunday input maps back six days to the Monday before it
        // rather than forward; the time of day is kept.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c.getTime();
    }

    public static String getTime(String params) {
        return getTime(params, false);
    }

    /**
     * 描述日期 如：今天，明天，昨天 HH:mm
     */
    public static String getDescribeTime(Date date) {
        // 获取当前时间
        long now = System.currentTimeMillis();
        // Days are counted as whole multiples of 24 hours since the epoch in local time, so "today"
        // and "yesterday" switch at local midnight.
        int nowDay = (int) ((now + TimeZone.getDefault().getOffset(now)) / TS_DAY_MS);
        int cmpDay = (int) ((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / TS_DAY_MS);
        // The default label is month and day, with the year added only when it differs from the
        // current year; the branches below replace it with a relative label when the local day
        // numbers differ by at most one.
        String prefix = formatDate(date, date.getYear() == new Date().getYear() ? "M月d日" : "yyyy年M月d日");
        if (nowDay == cmpDay) {
            prefix = "今天";
        } else if (nowDay - cmpDay == 1) {
            prefix = "昨天";
        } else if (cmpDay - nowDay == 1) {
            prefix = "明天";
        }
        return prefix + formatDate(date, " HH:mm");
    }

    /*
     * 得到显示的时间, 昨天 今天 以及其他时间
     */
    public static String getTime(Date date, boolean showAllDate) {
        String time;
        String todySDF = "今天 HH:mm";
        String yesterDaySDF = "昨天 HH:mm";
        String otherSDF = "M月d日";
        SimpleDateFormat sfd = null;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        // Today's local midnight is the boundary. Times strictly after it are labelled today,
        // future times included; times after the previous midnight are labelled yesterday. A time
        // of exactly midnight falls into the yesterday branch.
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        if (dateCalendar.after(targetCalendar)) {
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
            return time;
        } else {
            targetCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(targetCalendar)) {
                sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(date);
                return time;
            }
        }
        // Anything older gets month and day, plus hours and minutes when showAllDate is set; the
        // year is never shown.
        if (!showAllDate) {
            sfd = new SimpleDateFormat(otherSDF);
        } else {
            sfd = new SimpleDateFormat(otherSDF + " HH:mm");
        }
        time = sfd.format(date);
        return time;
    }

    /*
     * 得到显示的时间, 昨天 今天 以及其他时间
     */
    public static String getTime(String params, boolean showAllDate) {
        // params must be decimal epoch milliseconds; anything else throws NumberFormatException.
        Date date = new Date(Long.parseLong(params));

        return getTime(date, showAllDate);
    }

    /**
     * 获取两个日期之间的间隔；
     *
     * @return 间隔的毫秒数
     */
    public static long dateDiff(Date dateStart, Date dateEnd) {
        // Positive when dateEnd is later.
        return dateEnd.getTime() - dateStart.getTime();
    }

    public static String formatDuring(long mss) {

        // Hours are discarded and zero parts omitted: 3,725,000 ms (1 h 2 min 5 s) gives "2'5''",
        // and 0 ms yields an empty string.
        long minutes = (mss % TS_HOUR_MS) / TS_MIN_MS;
        long seconds = (mss % TS_MIN_MS) / 1000;

        return (minutes == 0 ? "" : minutes + "'") + (seconds == 0 ? "" : seconds + "''");
    }

    public static Date convertDate(Cursor cursor, String colName) {
        Long timestamp = cursor.getLong(cursor.getColumnIndex(colName));
        return new Date(timestamp);
    }

    public static Long convertTimestampNullSafe(Date createTime) {
        // Returns a boxed null rather than 0 for a missing date.
        return createTime != null ? createTime.getTime() : null;
    }

    public static Date englishToDate(String time) {
        // Expects an English month abbreviation, a 12-hour clock (K runs 0–11) and an AM/PM
        // marker; unparseable input is printed and replaced by the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 格式化: xx:xx:xx
     */
    public static String formatElapsedFullTime(long elapsedTimeMs) {
        String timeStr = android.text.format.DateUtils.formatElapsedTime(elapsedTimeMs / 1000);
        // formatElapsedTime yields MM:SS under an hour and H:MM:SS from an hour on, so only the
        // five-character form is padded: 65,000 ms gives 01:05 and then 00:01:05.
        if (timeStr.length() == 5) {
            timeStr = "00:" + timeStr;
        }
        return timeStr;
    }

    /**
     * 载入源日期，设置要累加的量，返回累加后的日期
     *
     * @param srcDate 源日期
     * @param num     累加的量
     */
    public static Date addYear(Date srcDate, int num) {
        Calendar cald = Calendar.getInstance();
        cald.setTime(srcDate);
        // Calendar.add clamps an overflowing day of month, so adding a year to a leap day gives
        // the 28th.
        cald.add(Calendar.YEAR, num);
        return cald.getTime();
    }

    /**
     * 载入源日期，设置要累加的月数，返回累加后的日期
     *
     * @param date 源日期
     * @param num  累加的量
     */
    public static Date addMonth(Date date, int num) {
        Calendar c = setCalendar(date);
        c.add(Calendar.MONTH, num);
        return c.getTime();
    }

    public static Date addHour(Date date, int num) {
        Calendar c = setCalendar(date);
        c.add(Calendar.HOUR_OF_DAY, num);
        return c.getTime();
    }

    public static Calendar setCalendar(Date date) {
        // Every helper that calls this shares a calendar built for Locale.CHINA in the default
        // time zone.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        return c;
    }

    /**
     * 截取两个日期之间相差的天数；
     */
    public static int diffDay(long lt, long rt) {
        long diffTs = lt - rt;
        int diffDay = 0;
        // Positive differences round up to whole days: anything from 1 ms to exactly 24 h counts
        // as 1, and 25 h as 2. Negative differences truncate toward zero, since a negative
        // remainder fails the > 0 test, so -25 h gives -1; zero gives 0.
        if (diffTs > 0 && diffTs < TS_DAY_MS) {
            diffDay = 1;
        } else {
            diffDay = (int) (diffTs / TS_DAY_MS);
            if (diffTs % TS_DAY_MS > 0) {
                diffDay += 1;
            }
        }
        return diffDay;
    }

    public static String formatDurationText(long ts, boolean isFull) {
        String[] text = new String[] { "%d天", "%d时", "%d分" };

        // Splits ts into whole days, leftover hours and leftover minutes; seconds are dropped.
        int day = (int) (ts / TS_DAY_MS);
        int hour = (int) (ts / TS_HOUR_MS - day * 24);
        int min = (int) (ts / TS_MIN_MS - day * 24 * 60 - hour * 60);

        Object[] val = new Object[] { day, hour, min };

        int idxFrom = -1;

        // Unless isFull is set, idxFrom ends at the last index i whose value is zero while i is 0
        // or the previous value is also zero, and only the parts after it are kept. For 90 minutes
        // (0, 1, 30) it is 0, giving 1时30分; for 5 minutes (0, 0, 5) it is 1, giving 5分.
        if (!isFull) {
            for (int i = 0, size = val.length; i < size; i++) {
                if (i == 0 && (Integer) val[0] == 0)
                    idxFrom = 0;
                else if (i > 0 && (Integer) val[i] == 0 && (Integer) val[i - 1] == 0)
                    idxFrom = i;
            }
        }

        // When idxFrom reaches the last index nothing is trimmed, so zero gives 0天0时0分, and
        // exactly one day gives 1天0时0分. With isFull, idxFrom is -1 and copying from 0 keeps all
        // three parts.
        if (idxFrom < val.length - 1) {
            val = Arrays.copyOfRange(val, idxFrom + 1, val.length);
            text = Arrays.copyOfRange(text, idxFrom + 1, text.length);
        }

        // The remaining format pieces are concatenated and filled with the matching values in
        // order.
        String pattern = ArrayUtils.join("", text);
        return String.format(pattern, val);
    }

    public static String formatMonthDay(String timestamp) {
        long time = Long.parseLong(timestamp);
        String TIME_FORMAT = "MM月dd日 HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        // timestamp must be decimal epoch milliseconds, formatted through SimpleDateFormat's
        // Number support.
        return sdf.format(time);
    }

    public static String formatYearMonthDay(Date date) {
        String TIME_FORMAT = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        return sdf.format(date);
    }

}
