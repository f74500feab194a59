/*
 * Answers which subtitle cues are active at a given time and where cue boundaries fall, for a
 * fixed list of WebVTT cues. The constructor stores each cue's start and end side by side, plus a
 * sorted copy of all those times. getCues scans the paired array, while the event-time methods
 * index the sorted copy.
 */
package app.webvtt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import subtitle.Subtitle;
import subtitle.SubtitleCue;
import util.ArrayUtil;
import util.Checks;

final class CueTimeline implements Subtitle {
    private final List<Cue> cues;
    private final long[] cueTimestamps;
    private final long[] sortedEventTimes;

    public CueTimeline(List<Cue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        // Entry 2i is cue i's start and 2i+1 its end; cues [0,5] and [3,8] give [0,5,3,8], sorted
        // to [0,3,5,8].
        this.cueTimestamps = new long[cues.size() * 2];
        for (int i = 0; i < cues.size(); i++) {
            Cue cue = cues.get(i);
            int offset = i * 2;
            cueTimestamps[offset] = cue.startTime;
            cueTimestamps[offset + 1] = cue.endTime;
        }
        this.sortedEventTimes = Arrays.copyOf(cueTimestamps, cueTimestamps.length);
        Arrays.sort(sortedEventTimes);
    }

    @Override
    public List<SubtitleCue> getCues(long timeUs) {
        List<SubtitleCue> normalCues = new ArrayList<>();
        List<Cue> noLineCues = new ArrayList<>();
        for (int i = 0; i < this.cues.size(); i++) {
            int offset = i * 2;
            // Start is inclusive and end exclusive, so with the cues above, time 5 returns only
            // the second cue.
            if (cueTimestamps[offset] <= timeUs && timeUs < cueTimestamps[offset + 1]) {
                Cue cue = this.cues.get(i);
                SubtitleCue subtitleCue = cue.cue;
                // -Float.MAX_VALUE marks a cue with no line set.
                if (subtitleCue.line != -Float.MAX_VALUE) {
                    normalCues.add(subtitleCue);
                } else {
                    noLineCues.add(cue);
                }
            }
        }
        // Cues without a line are ordered by start time, with ties keeping list order, and placed
        // on lines -1, -2 and so on after the cues that set a line.
        Collections.sort(noLineCues, CueTimeline::compareStartTimes);
        for (int i = 0; i < noLineCues.size(); i++) {
            SubtitleCue lineCue = noLineCues.get(i).cue.toBuilder().setLine((-1) - i, 1).build();
            normalCues.add(lineCue);
        }
        return normalCues;
    }

    private static int compareStartTimes(Cue cue1, Cue cue2) {
        return Long.compare(cue1.startTime, cue2.startTime);
    }

    @Override
    public long getEventTime(int index) {
        Checks.checkArgument(index >= 0);
        Checks.checkArgument(index < this.sortedEventTimes.length);
        return this.sortedEventTimes[index];
    }

    @Override
    public int getEventTimeCount() {
        return this.sortedEventTimes.length;
    }

    /**
     * Returns the index from the ceiling search over the sorted times, or -1 when that search runs
     * past the last event.
     */
    @Override
    public int getNextEventTimeIndex(long timeUs) {
        long[] times = this.sortedEventTimes;
        int index = ArrayUtil.binarySearchCeil(times, timeUs, false, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }
}
