package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.remoting.annotation.CompatibleASFVersion;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import net.jcip.annotations.NotThreadSafe;

/**
 * The float format for displaying a floating point value, delegating to a US locale number format with the given
 * pattern applied.
 * <p>
 * NB this is not synchronized; callers must synchronize their calls if it is shared between threads.
 * 
 */
@CompatibleASFVersion("1.5.0")
@NotThreadSafe
public final class FloatFormat extends Format {

    /**
     * Returns a US locale number format with the given pattern applied.
     * @param formatStr the format string.
     */
    public static Format getInstance(String formatStr) {
        FloatFormat result = new FloatFormat(formatStr);
        // The delegate itself is returned, so callers get a plain NumberFormat, not a FloatFormat.
        return result.getDelegate();
    }
    
    
    private static final long serialVersionUID = 1L;
    
    
    /**
     * The format pattern.
     */
    private final String m_pattern;
    
    /**
     * The format to which we'll be delegating calls. The format is lazily
     * initialized in the getDelegate() method.
     */
    private transient Format m_delegate = null;

    
    /**
     * Constructs the float format.
     * @param formatStr the format string.
     */
     FloatFormat(String formatStr) {
        m_pattern = formatStr;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return getDelegate().format(obj, toAppendTo, pos);
    }

    public Object parseObject(String source, ParsePosition pos) {
        return getDelegate().parseObject(source, pos);
    }
    
    private Format getDelegate() {
        // The delegate is transient, so after deserialization it is null and is rebuilt here from
        // the pattern. This lazy setup is not synchronized.
        if (m_delegate == null) {
            // Locale.US fixes the decimal separator to '.' whatever the default locale is. The
            // pattern is applied only when the instance is a DecimalFormat. A malformed pattern
            // makes applyPattern throw IllegalArgumentException, and that happens on first use
            // rather than at construction.
            m_delegate = NumberFormat.getInstance(Locale.US);

            /* Typically this is going to be a decimal format */
            if (m_delegate instanceof DecimalFormat) {
                ((DecimalFormat) m_delegate).applyPattern(m_pattern);
            }
        }
        return m_delegate;
    }

}
