/*
 * A scheduled event keyed by its id. All schedule fields are fixed at construction; only m_data is
 * public and can be replaced. The getters box the int fields, so a month of -1 comes back as
 * Integer -1. The start and stop calendars are returned as the stored objects, so changing them
 * changes the record.
 */
package telnovan.es.db;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A scheduled event. The schedule key ("MDHM" or "MWHM") tells whether day or weekday counts;
 * -1 stands for every, -99 for not used. m_data holds what the event does, of the given type
 * (a URLEventRecord3 for "URL3").
 */
public class EventRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_id;
    private final String m_key;
    private final int m_month;
    private final int m_day;
    private final int m_weekday;
    private final int m_hour;
    private final int m_minute;
    private final GregorianCalendar m_start;
    private final GregorianCalendar m_stop;
    private final String m_type;
    /**
     * This object must be Serializable: dup and the file save serialize the whole record with it,
     * and a non-serializable object makes dup throw IllegalStateException.
     */
    public Object m_data;

    public EventRecord(String id, String key, int month, int day, int weekday, int hour, int minute,
                       GregorianCalendar start, GregorianCalendar stop, String type, Object data) {
        m_id = id;
        m_key = key;
        m_month = month;
        m_day = day;
        m_weekday = weekday;
        m_hour = hour;
        m_minute = minute;
        m_start = start;
        m_stop = stop;
        m_type = type;
        m_data = data;
    }

    public String getPrimaryKey() {
        return m_id;
    }

    public String getId() {
        return m_id;
    }

    public Integer getMonth() {
        return Integer.valueOf(m_month);
    }

    public Integer getDay() {
        return Integer.valueOf(m_day);
    }

    public Integer getWeekday() {
        return Integer.valueOf(m_weekday);
    }

    public Integer getHour() {
        return Integer.valueOf(m_hour);
    }

    public Integer getMinute() {
        return Integer.valueOf(m_minute);
    }

    public Calendar getStartDate() {
        // The same calendar object is returned, not a copy.
        return m_start;
    }

    public Calendar getStopDate() {
        return m_stop;
    }
}
