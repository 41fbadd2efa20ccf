/*
 * Keeps a three-tier history of cumulative byte counters: every sample goes to recentPoints, at
 * most one per minute to minutePoints, and at most one per hour to hourPoints. addSample
 * timestamps a point and measures the span from the previous newest sample. It then appends the
 * point and lets rollUp promote it to the minute tier and from there to the hour tier. Each
 * promotion prunes the tier the point came from. Parcel reads mirror writes in field order.
 */
package com.pelteza.proxy.sper.vplib.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TrafficHistory
        implements Parcelable
{
    public LinkedList<TrafficDatapoint> recentPoints = new LinkedList<>();
    public LinkedList<TrafficDatapoint> minutePoints = new LinkedList<>();
    public LinkedList<TrafficDatapoint> hourPoints = new LinkedList<>();
    public TrafficDatapoint lastMinutePoint;
    public TrafficDatapoint lastHourPoint;
    public static final Parcelable.Creator<TrafficHistory> CREATOR = new Parcelable.Creator<TrafficHistory>()
    {

        @Override
        public TrafficHistory createFromParcel(Parcel in)
        {
            return new TrafficHistory(in);
        }


        @Override
        public TrafficHistory[] newArray(int size)
        {
            return new TrafficHistory[size];
        }
    };


    public TrafficHistory()
    {}


    public TrafficHistory(Parcel parcel)
    {
        // Read order must match writeToParcel: the three lists, then the minute and hour markers.
        parcel.readList(this.recentPoints, getClass().getClassLoader());
        parcel.readList(this.minutePoints, getClass().getClassLoader());
        parcel.readList(this.hourPoints, getClass().getClassLoader());
        this.lastMinutePoint = parcel.readParcelable(getClass().getClassLoader());
        this.lastHourPoint = parcel.readParcelable(getClass().getClassLoader());
    }


    public TrafficSpan addSample(long txBytes, long rxBytes)
    {
        TrafficDatapoint datapoint = new TrafficDatapoint(txBytes, rxBytes, System.currentTimeMillis());
        // The span is taken before the point is added, so it starts at the previous newest sample.
        // For example, a previous tx of 1000 and a new tx of 1500 give a tx delta of 500. On the
        // first sample the start is a zero point, so the deltas equal the totals.
        TrafficSpan span = computeSpan(datapoint);
        addDatapoint(datapoint);
        return span;
    }


    public final void addDatapoint(TrafficDatapoint datapoint)
    {
        this.recentPoints.add(datapoint);
        // Zero-timestamp markers put the first sample in a later minute and hour bucket than the
        // marker, so it is promoted into both tiers; only the minute marker is checked because
        // both are set together.
        if (this.lastMinutePoint == null)
        {
            this.lastMinutePoint = new TrafficDatapoint(0L, 0L, 0L);
            this.lastHourPoint = new TrafficDatapoint(0L, 0L, 0L);
        }

        rollUp(datapoint, true);
    }


    public TrafficSpan computeSpan(TrafficDatapoint end)
    {
        TrafficDatapoint start;
        if (this.recentPoints.size() == 0) {
            start = new TrafficDatapoint(0L, 0L, System.currentTimeMillis());
        } else {
            start = this.recentPoints.getLast();
        }
        if (end == null) {
            // With a null end and fewer than two samples, start and end are the same point, so
            // both deltas are zero.
            if (this.recentPoints.size() < 2) {
                end = start;
            } else {
                // The span of the newest sample: from the one before it, as addSample's spans run
                Iterator<TrafficDatapoint> newestFirst = this.recentPoints.descendingIterator();
                end = newestFirst.next();
                start = newestFirst.next();
            }
        }

        return new TrafficSpan(start, end);
    }


    public final void rollUp(TrafficDatapoint data, boolean zoomIntermediate)
    {
        long hop;
        LinkedList<TrafficDatapoint> srcBin;
        LinkedList<TrafficDatapoint> dstBin;
        TrafficDatapoint lastDstData;
        Set<TrafficDatapoint> expired = new HashSet<>();
        if (zoomIntermediate) {
            hop = DateUtils.MINUTE_IN_MILLIS;
            srcBin = this.recentPoints;
            dstBin = this.minutePoints;
            lastDstData = this.lastMinutePoint;
        } else {
            hop = DateUtils.HOUR_IN_MILLIS;
            srcBin = this.minutePoints;
            dstBin = this.hourPoints;
            lastDstData = this.lastHourPoint;
        }
        // Promotes only when the data falls in a later hop-sized bucket than the last promoted
        // point. With a one-minute hop and a last point at 120000 ms (bucket 2), data at 185000 ms
        // (bucket 3) is promoted, while data at 179999 ms (bucket 2) is not.
        if (data.timestamp / hop > lastDstData.timestamp / hop) {
            dstBin.add(data);
            if (zoomIntermediate)
            {
                this.lastMinutePoint = data;


                // The hour check runs only for points promoted to minutes, and it prunes
                // minutePoints before this call prunes recentPoints.
                rollUp(data, false);
            }
            else
            {
                this.lastHourPoint = data;
            }
            // Expires points whose age reaches five whole hops by integer division. With a
            // one-minute hop, an age of 299999 ms gives 4 and the point stays; 300000 ms gives 5
            // and it goes.
            for (TrafficDatapoint rp : srcBin)
            {
                if ((data.timestamp - rp.timestamp) / hop >= 5L) {
                    expired.add(rp);
                }
            }
            // Removal is deferred to removeAll so the list is not changed while the loop iterates
            // it.
            srcBin.removeAll(expired);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeList(this.recentPoints);
        out.writeList(this.minutePoints);
        out.writeList(this.hourPoints);
        out.writeParcelable(this.lastMinutePoint, 0);
        out.writeParcelable(this.lastHourPoint, 0);
    }

    public static class TrafficDatapoint
            implements Parcelable
    {
        public final long txBytes;
        public final long rxBytes;
        public final long timestamp;

        public TrafficDatapoint(long tx, long rx, long ts) {
            txBytes = tx;
            rxBytes = rx;
            timestamp = ts;
        }

        /**
         * Field order is timestamp, tx, rx, not the constructor's order, and it must match
         * writeToParcel.
         */
        public TrafficDatapoint(Parcel source) {
            timestamp = source.readLong();
            txBytes = source.readLong();
            rxBytes = source.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(timestamp);
            dest.writeLong(txBytes);
            dest.writeLong(rxBytes);
        }

        public static final Parcelable.Creator<TrafficDatapoint> CREATOR = new Parcelable.Creator<TrafficDatapoint>()
        {

            @Override
            public TrafficHistory.TrafficDatapoint createFromParcel(Parcel source)
            {
                return new TrafficHistory.TrafficDatapoint(source);
            }


            @Override
            public TrafficHistory.TrafficDatapoint[] newArray(int size)
            {
                return new TrafficHistory.TrafficDatapoint[size];
            }
        };
    }

    /**
     * Span between two cumulative samples; deltas are clamped at zero, so an end counter below the
     * start gives 0 rather than a negative number.
     */
    public static class TrafficSpan {
        public final TrafficHistory.TrafficDatapoint start;
        public final TrafficHistory.TrafficDatapoint end;

        public TrafficSpan(TrafficHistory.TrafficDatapoint start, TrafficHistory.TrafficDatapoint end) {
            this.start = start;
            this.end = end;
        }

        public long getTxDelta() {
            return Math.max(0L, this.end.txBytes - this.start.txBytes);
        }

        public long getRxDelta() {
            return Math.max(0L, this.end.rxBytes - this.start.rxBytes);
        }

        public long getTxTotal() {
            return this.end.txBytes;
        }

        public long getRxTotal() {
            return this.end.rxBytes;
        }
    }
}
