/*
 * Value type for a keyed group of tag entries and tag strings with an optional label; two groups
 * are equal only when key, entries, tags and label all match, and hashCode combines the same four
 * fields so equal groups hash alike.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;

public final class TagGroup {
    public final String key;
    public final ArrayList<TagEntry> entries;
    public final ArrayList<String> tags;
    /**
     * label is the only field that can be reassigned and the only one allowed to be null; equals
     * and hashCode treat null as a value of its own.
     */
    public String label;

    public TagGroup(String key) {
        this.key = key;
        this.entries = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.label = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TagGroup.class != o.getClass()) {
            return false;
        }
        TagGroup tagGroup = (TagGroup)o;
        // key must be non-null, or equals and hashCode throw NullPointerException.
        if (!key.equals(tagGroup.key)) {
            return false;
        }
        // ArrayList equality is ordered, so the same entries in a different order make two groups
        // unequal.
        if (!entries.equals(tagGroup.entries)) {
            return false;
        }
        if (!tags.equals(tagGroup.tags)) {
            return false;
        }
        return label != null ? label.equals(tagGroup.label) : tagGroup.label == null;
    }

    @Override
    public final int hashCode() {
        // A 31-based polynomial over key, entries, tags and label, with a null label counting as
        // 0; it must cover exactly the fields equals compares.
        return 31 * (31 * (31 * key.hashCode() + entries.hashCode()) + tags.hashCode()) + (label != null ? label.hashCode() : 0);
    }

    public static final class TagEntry {
        public final String name;
        public final String value;
        /**
         * Entries with the same name and value but different enabled flags are unequal.
         */
        public final boolean enabled;

        public TagEntry(String name, String value, boolean enabled) {
            this.name = name;
            this.value = value;
            this.enabled = enabled;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || TagEntry.class != o.getClass()) {
                return false;
            }
            TagEntry tagEntry = (TagEntry)o;
            if (enabled != tagEntry.enabled) {
                return false;
            }
            // name and value must be non-null, since equals and hashCode call methods on them
            // directly.
            if (!name.equals(tagEntry.name)) {
                return false;
            }
            return value.equals(tagEntry.value);
        }

        @Override
        public final int hashCode() {
            // enabled adds 1 to the name and value hash, so two entries differing only in enabled
            // hash one apart.
            return (enabled ? 1 : 0) + (31 * (31 * name.hashCode() + value.hashCode()));
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }

    public final String getKey() {
        return this.key;
    }
}
