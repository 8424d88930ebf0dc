package com.dratetro.central.utility;

import com.dratetro.central.internal.comparator.ComparableComparator;
import com.dratetro.central.internal.comparator.LongValuesComparator;
import com.dratetro.central.internal.comparator.MediaStatusComparator;
import com.dratetro.central.internal.comparator.NullSafeComparator;
import com.dratetro.central.internal.comparator.StringIgnoreCaseComparator;
import com.dratetro.central.internal.comparator.StringNonLexicalComparator;
import com.dratetro.central.internal.comparator.TimeCodeComparator;
import com.dratetro.central.internal.comparator.TypePropertyComparator;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collections;
import java.util.Comparator;

public final class Comparators {

    private Comparators() {
        // Utility class
    }

    /**
     * Each shared comparator is wrapped once with nullSafe. The accessors below return the same
     * instance on every call, and these instances are shared across callers.
     */
    private static final Comparator<String> IGNORE_CASE = nullSafe(new StringIgnoreCaseComparator());
    private static final Comparator<String> TIMECODE = nullSafe(new TimeCodeComparator());
    private static final Comparator<Comparable> COMPARABLE = nullSafe(new ComparableComparator());
    /**
     * The constructor flag matches the accessor: false backs nonLexical(), true backs
     * nonLexicalIgnoreCase().
     */
    private static final Comparator<String> NON_LEX = nullSafe(new StringNonLexicalComparator(false));
    private static final Comparator<String> NON_LEX_IGNORE_CASE = nullSafe(new StringNonLexicalComparator(true));
    private static final Comparator<Long> LONG_COMPARATOR = nullSafe(new LongValuesComparator());
    private static final Comparator<String> MEDIA_STATUS_COMPARATOR = nullSafe(new MediaStatusComparator());
    private static final Comparator<String> TYPE_PROPERTY_COMPARATOR = nullSafe(new TypePropertyComparator());

    /**
     * Converts {@code comp} into a null-aware comparator i.e. a null value always sorted ahead of a non-null value.
     * @param comp comparator to convert, must not be null
     * @param <T> type being compared by comparator
     * @return  a null-safe comparator
     */
    public static @NonNull <T> Comparator<T> nullSafe(@NonNull Comparator<T> comp) {
       // Creates a new wrapper on every call. Keep the result rather than calling this repeatedly
       // for the same comparator.
       return new NullSafeComparator<T>(comp);
    }

    /**
     * Returns a comparator that imposes the reverse ordering of {@code comp}.
     * @param comp comparator to reverse, must not be null
     * @param <T> type being compared by comparator
     * @return reversed comparator
     */
    public static <T> Comparator<T> reverse(@NonNull Comparator<T> comp) {
        // Reversing also reverses where nulls go, so reversing a nullSafe comparator puts nulls
        // last. A null comp gives reversed natural ordering instead of an exception.
        return Collections.reverseOrder(comp);
    }

    /**
     * Returns a null-aware comparator that compares the strings case-insensitively.
     *
     * @return the comparator
     */
    public static @NonNull Comparator<String> ignoreCase() {
        return IGNORE_CASE;
    }

    /**
     * A specialized comparator which strips out non-alphabets before comparing.
     *
     * @return non-alphabets stripping comparator
     */
    public static @NonNull Comparator<String> nonLexical() {
        return NON_LEX;
    }

    /**
     * A specialized comparator which strips out non-alphabets and compares case-insensitively.
     * @return specialized comparator
     */
    public static @NonNull Comparator<String> nonLexicalIgnoreCase() {
        return NON_LEX_IGNORE_CASE;
    }

    /**
     * Returns a null-aware comparator that compares the strings using timecode.
     *
     * @return the comparator
     */
    public static @NonNull Comparator<String> timecode() {
        return TIMECODE;
    }

    /**
     * A comparator that uses {@link Comparable} to perform the ordering.
     */
    @SuppressWarnings("unchecked")
    public static @NonNull <T extends Comparable> Comparator<T> comparator() {
        // The cast goes through the raw type because Comparator<Comparable> cannot be cast to
        // Comparator<T> directly. Erasure lets the single instance serve every T.
        return (Comparator<T>) (Comparator) COMPARABLE;
    }


    /**
     * Compares two longs as objects (nulls always being the least value). The standard Java compare for longs does not provide
     * a null-aware implementation and this comparator should be used over that.
     */
    public static @NonNull Comparator<Long> longComparator(){
        return LONG_COMPARATOR;
    }

    /**
     * Comparator that sorts the media status strings.
     * @return the media status comparator
     */
    public static Comparator<String> mediaStatus(){
        return MEDIA_STATUS_COMPARATOR;
    }

    /**
     * Null-aware like the others; TypePropertyComparator decides the order of non-null values.
     */
    public static Comparator<String> typeProperty() {
        return TYPE_PROPERTY_COMPARATOR;
    }

}
