package com.dratetro.workgroup.ui.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A Document implementation which stringently enforces a maximum length.
 * 
 */
public class FixedLengthPlainDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    /**
     * Only insertions are checked against this limit.
     */
    private int m_maxLength;

    /**
     * Constructor.
     * 
     * @param maxLength
     *            the maximum length in characters to allow.
     */
    public FixedLengthPlainDocument(int maxLength)
    {
        m_maxLength = maxLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.text.PlainDocument
     * #insertString(int, java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        // An insert that would exceed the limit is refused in full, never cut short. With a limit
        // of 5 and 3 characters present, inserting "abc" only beeps.
        if (super.getLength() + str.length() > m_maxLength)
        {
            Toolkit.getDefaultToolkit().beep();
        }
        else
        {
            super.insertString(offs, str, a);
        }
    }

    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException
    {
        // Refuse the whole replace up front so the replaced text is kept when the insert won't fit.
        if (text != null && text.length() > 0
            && super.getLength() - length + text.length() > m_maxLength)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.replace(offset, length, text, attrs);
    }
}
