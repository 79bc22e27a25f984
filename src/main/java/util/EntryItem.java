package util;

/**
 * A timeline entry row: a heading such as a date, or the schedule's start and end.
 */
public class EntryItem extends TimelineItem {
}
