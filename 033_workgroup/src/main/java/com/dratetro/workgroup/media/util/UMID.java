package com.dratetro.workgroup.media.util;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * <p>
 * This class wraps up the UMIDs used for Avid essence naming. A UMID consists of a universal label, an instance
 * number and a material number.
 * </p>
 */
public final class UMID implements Serializable, Comparable<UMID> {
    /** The SMPTE defined UUID value. */
    public static final Uuid SMPTE_LABEL = UuidFactory.create(0x60a2b34L, 0x101010101010f00L);

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -6438114680300277482L;

    /** A UMID that has null material and instance number. */
    public static final UMID NULL = new UMID();

    /** Instance mask */
    private static final int INSTANCE_MASK = 0xFFFFFF;

    /** Universal label MSB. */
    private final int m_labelM;

    /** Universal label LSB. */
    private final long m_labelL;

    /** Instance number. */
    private final int m_instance;

    /** Material number MSB. */
    private final long m_numberM;

    /** Material number LSB. */
    private final long m_numberL;

    /**
     * <p>
     * Constructor used to create a Null UMID.
     * </p>
     * 
     */
    public UMID() {
        // Delegates through SMPTE_LABEL, so the static NULL field must stay declared after
        // SMPTE_LABEL, or its construction would read a null label.
        this(0, null);
    }

    /**
     * <p>
     * Constructor used for new UMID.
     * </p>
     * 
     * @param materialNumber
     * 
     */
    public UMID(@CheckForNull final Uuid materialNumber) {
        this(SMPTE_LABEL, 0, materialNumber);
    }

    /**
     * <p>
     * Constructor used for new UMID.
     * </p>
     * 
     * @param materialNumberMsb
     * @param materialNumberLsb
     * 
     */
    public UMID(final long materialNumberMsb, final long materialNumberLsb) {
        // Only the low 32 bits of the label's most significant half are kept; SMPTE_LABEL's fit.
        m_labelM = (int) SMPTE_LABEL.getMostSignificantBits();
        m_labelL = SMPTE_LABEL.getLeastSignificantBits();
        m_instance = 0;
        m_numberM = materialNumberMsb;
        m_numberL = materialNumberLsb;
    }

    /**
     * <p>
     * Constructor used for new UMID.
     * </p>
     * 
     * @param instance
     * @param materialNumber
     * 
     */
    public UMID(final int instance, @CheckForNull final Uuid materialNumber) {
        this(SMPTE_LABEL, instance, materialNumber);
    }

    /**
     * <p>
     * Constructor for reader side, the material number can be null.
     * </p>
     * 
     * @param label
     * @param instance
     * @param materialNumber
     * 
     */
    public UMID(@NonNull final Uuid label, final int instance, @CheckForNull final Uuid materialNumber) {
        m_labelM = (int) label.getMostSignificantBits();
        m_labelL = label.getLeastSignificantBits();
        // The instance is cut to 24 bits, the six hex digits toString writes; 0x1234567 becomes
        // 0x234567.
        m_instance = INSTANCE_MASK & instance;

        if (null == materialNumber) {
            m_numberL = m_numberM = 0l;
        } else {
            m_numberM = materialNumber.getMostSignificantBits();
            m_numberL = materialNumber.getLeastSignificantBits();
        }
    }

    /**
     * Parse the OMF/AAF string with the format prefix.major.minor, or the full SMPTE UMID string.
     * 
     * @param mobId an OMF/AAF or SMPTE UMID string.
     */
    public UMID(@NonNull final String mobId) {
        // Strings under 68 characters are taken as prefix.major.minor, e.g. "5.1000.2000"; the
        // SMPTE form from toString is exactly 68 characters.
        if (mobId.length() < 68) {
            final String[] mobIdSplit = mobId.split("\\."); //$NON-NLS-1$
            if (3 != mobIdSplit.length) {
                throw new IllegalArgumentException(mobId + " is not valid."); //$NON-NLS-1$
            }
            // Non-numeric or out-of-range parts throw NumberFormatException, itself an
            // IllegalArgumentException.
            final int prefix = Integer.parseInt(mobIdSplit[0]);
            final int major = Integer.parseInt(mobIdSplit[1]);
            final int minor = Integer.parseInt(mobIdSplit[2]);

            m_labelM = (int) SMPTE_LABEL.getMostSignificantBits();
            m_labelL = SMPTE_LABEL.getLeastSignificantBits();
            m_instance = 0;
            // Major fills the upper 32 bits and the minor, halves swapped, the lower 32;
            // getOMFMajor and getOMFMinor undo this.
            m_numberM = ((long) major) << 32 | swapOMFMinor(minor);
            // The prefix is kept to 8 bits in bits 8-15, a byte the constant leaves zero; a prefix
            // of 300 reads back as 44.
            m_numberL = 0x60e2b347f7f0080l | (prefix << 8) & 0xFF00;
        } else {
            // Determine if the string is in the correct format
            if ('-' != mobId.charAt(26) || '-' != mobId.charAt(33) || '-' != mobId.charAt(50) || '-' != mobId.charAt(63)) {
                throw new IllegalArgumentException(mobId + " is not valid."); //$NON-NLS-1$
            }

            final String[] mobIdSplit = mobId.split("-"); //$NON-NLS-1$

            if (5 != mobIdSplit.length) {
                throw new IllegalArgumentException(mobId + " is not valid."); //$NON-NLS-1$
            }

            // Only the first 24 of the 26 label characters are read; the last two, written as 13
            // by toString, are ignored.
            m_labelM = new BigInteger(mobIdSplit[0].substring(0, 8), 16).intValue();
            m_labelL = new BigInteger(mobIdSplit[0].substring(8, 24), 16).longValue();
            m_instance = new BigInteger(mobIdSplit[1], 16).intValue();
            // BigInteger keeps the low 64 bits of 16 hex digits with the top bit set, where
            // Long.parseLong would throw.
            m_numberM = new BigInteger(mobIdSplit[2], 16).longValue();
            // The 12-digit and 4-digit fields rejoin as the upper 48 and lower 16 bits of the
            // material LSB.
            m_numberL = new BigInteger(mobIdSplit[3], 16).longValue() << 16 | new BigInteger(mobIdSplit[4], 16).longValue();
        }
    }

    /**
     * <p>
     * Constructor for the OMF/AAF MobId.
     * </p>
     * 
     * @param prefix The prefix
     * @param major The major number after prefix
     * @param minor THe minor number after major.
     * 
     */
    public UMID(final int prefix, final int major, final int minor) {
        m_labelM = (int) SMPTE_LABEL.getMostSignificantBits();
        m_labelL = SMPTE_LABEL.getLeastSignificantBits();
        m_instance = 0;
        m_numberM = ((long) major) << 32 | swapOMFMinor(minor);
        m_numberL = 0x60e2b347f7f0080l | (prefix << 8) & 0xFF00;
    }

    /**
     * <p>
     * Constructor used for readers, typically.
     * </p>
     * 
     * @param input
     * @throws IOException if an I/O error occurs while reading a UMID.
     */
    public UMID(@NonNull final DataInput input) throws IOException {
        // Field order and widths must match write(): int, long, int, long, long, 32 bytes.
        int label = input.readInt();
        long labelL = input.readLong();
        m_instance = input.readInt();
        m_numberM = input.readLong();
        m_numberL = input.readLong();

        // An all-zero instance and material number is a null UMID whatever label was stored; using
        // SMPTE_LABEL makes it equal NULL.
        if (0 == m_numberM && 0 == m_numberL && 0 == m_instance) { // Set to null.
            label = (int) SMPTE_LABEL.getMostSignificantBits();
            labelL = SMPTE_LABEL.getLeastSignificantBits();
        }

        m_labelM = label;
        m_labelL = labelL;
    }

    /*
     * (non-Javadoc) Overridden to sort correctly.
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final UMID umid) {
        // Orders by material number first, then instance, then label.
        long diff = Long.compare(m_numberM, umid.m_numberM);
        if (diff < 0l) {
            return -1;
        } else if (diff > 0l) {
            return 1;
        }

        diff = Long.compare(m_numberL, umid.m_numberL);
        if (diff < 0l) {
            return -1;
        } else if (diff > 0l) {
            return 1;
        }

        int diffInt = Integer.compare(m_instance, umid.m_instance);
        if (diffInt < 0) {
            return -1;
        } else if (diffInt > 0) {
            return 1;
        }

        diff = Integer.compare(m_labelM, umid.m_labelM);
        if (diff < 0l) {
            return -1;
        } else if (diff > 0l) {
            return 1;
        }

        diff = Long.compare(m_labelL, umid.m_labelL);
        if (diff < 0l) {
            return -1;
        } else if (diff > 0l) {
            return 1;
        }

        return 0;
    }

    /**
     * <p>
     * Gets the universal label.
     * </p>
     * 
     * @return The universal label.
     */
    @NonNull
    public Uuid getUniversalLabel() {
        // The int label half widens with sign extension, so the rebuilt label matches only when
        // that half is non-negative, as SMPTE_LABEL's is.
        return UuidFactory.create(m_labelM, m_labelL);
    }

    /**
     * <p>
     * Gets the instance number.
     * </p>
     * 
     * @return The instance number.
     */
    public int getInstanceNumber() {
        return m_instance;
    }

    /**
     * <p>
     * Gets the material number.
     * </p>
     * 
     * @return The material number.
     */
    @NonNull
    public Uuid getMaterialNumber() {
        return UuidFactory.create(m_numberM, m_numberL);
    }

    /*
     * (non-Javadoc) Overridden to use the material id as the unique key.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Hashes the material number only; equal UMIDs share it, so this stays consistent with
        // equals.
        return (int) (m_numberM >>> 32 ^ m_numberM ^ m_numberL >>> 32 ^ m_numberL);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof UMID) {
            final UMID id = (UMID) obj;

            return id.m_labelL == m_labelL && id.m_labelM == m_labelM && id.m_instance == m_instance && id.m_numberL == m_numberL && id.m_numberM == m_numberM;
        }
        return false;
    }

    /**
     * 
     * @return the prefix to be used in OMF MobId
     */
    public int getOMFPrefix() {
        return (int) ((m_numberL & 0xFF00) >> 8);
    }

    /**
     * 
     * @return the major to be used in OMF MobId
     */
    public int getOMFMajor() {
        return (int) ((m_numberM >> 32) & 0xFFFFFFFFL);
    }

    /**
     * Swap the 16-bit halves of the OMF minor.
     * 
     * @param omfMinor
     * 
     * @return swapped OMF minor
     */
    private long swapOMFMinor(final long omfMinor) {
        // Swapping halves is its own inverse, so one method encodes and decodes; 0x00010002
        // becomes 0x00020001.
        return ((omfMinor & 0xFFFFL) << 16) | ((omfMinor & 0xFFFF0000L) >>> 16);
    }

    /**
     * 
     * @return the minor to be used in OMF MobId
     */
    public int getOMFMinor() {
        return (int) swapOMFMinor((m_numberM) & 0xFFFFFFFFL);
    }

    /**
     * <p>
     * Convenience OMF string.
     * </p>
     * 
     * @return the OMF materialid using prefix.major.minor
     */
    @NonNull
    public String toOMFString() {
        final StringBuilder omfString = new StringBuilder(48);
        omfString.append(getOMFPrefix());
        omfString.append('.');
        omfString.append(getOMFMajor());
        omfString.append('.');
        omfString.append(getOMFMinor());

        return omfString.toString();
    }

    /*
     * (non-Javadoc) Overridden to return the correct string for this SMPTE UMID.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(68);
        builder.append(toHexString(m_labelM, 8));
        builder.append(toHexString(m_labelL >>> 32, 8));
        builder.append(toHexString(m_labelL, 8));
        builder.append("13-"); //$NON-NLS-1$
        builder.append(toHexString(m_instance, 6));
        builder.append('-');
        builder.append(toHexString(m_numberM >>> 32, 8));
        builder.append(toHexString(m_numberM, 8));
        builder.append('-');
        // The material LSB splits as 48 bits then 16, the reverse of the string constructor.
        builder.append(toHexString(m_numberL >>> 16, 12));
        builder.append('-');
        builder.append(toHexString(m_numberL, 4));
        return builder.toString();
    }

    /**
     * This to ensure the hex value is correctly padded.
     * 
     * @param value
     * @param numOfDigits
     * @return string without the leading 1
     */
    @NonNull
    private String toHexString(final long value, final int numOfDigits) {
        // Setting the bit above the field forces numOfDigits+1 hex digits, then the leading 1 is
        // dropped; 0xAB in 4 digits gives "100ab", then "00ab". Holds up to 15 digits.
        final long bitMask = 1l << numOfDigits * 4;

        return Long.toHexString(bitMask | value & bitMask - 1).substring(1);
    }

    /**
     * <p>
     * Write this UMID out as a series of bytes.
     * </p>
     * 
     * @param output
     * @throws IOException
     */
    public void write(@NonNull final DataOutput output) throws IOException {
        // Order must match the DataInput constructor.
        output.writeInt(m_labelM);
        output.writeLong(m_labelL);
        output.writeInt(m_instance);
        output.writeLong(m_numberM);
        output.writeLong(m_numberL);
    }
}
