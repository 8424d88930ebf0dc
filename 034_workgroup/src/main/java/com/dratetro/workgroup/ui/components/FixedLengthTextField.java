package com.dratetro.workgroup.ui.components;

import javax.swing.JTextField;

/**
 * A JTextField that will not allow a string to be typed into it that will
 * bring its length beyond the length specified upon construction.
 */
public class FixedLengthTextField extends JTextField
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param columns
     *            the number of columns.
     */
    public FixedLengthTextField(final int columns)
    {
        this(null, columns);
    }

    /**
     * Constructor.
     * 
     * @param text
     *            initial text
     * @param columns
     *            the number of columns. If a value greater than zero is
     *            specified, the preferred width will be the width of a
     *            character (as calculated by the JTextField superclass)
     *            multiplied by this number.
     */
    public FixedLengthTextField(final String text, final int columns)
    {
        // The column count is also the character limit; 8 columns allow 8 characters. Initial text
        // longer than that is refused by the document.
        super(new FixedLengthPlainDocument(columns), text, columns);
    }
}
