/*
 * Lazily creates a single DateTimePicker on first use by any method, with the year.month.day
 * hour:minute:second pattern, and delegates every call to that same instance.
 */
package com.dratetro.workgroup.ui.components;

import com.lavantech.gui.comp.DateTimePicker;

import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Wrapper for com.lavantech.gui.comp.DateTimePicker, providing default values
 * and acting as a decorator.
 */
public class DateSelector
{
    private DateTimePicker m_dtpDate;

    public JComponent getUI()
    {
        return getDateTimePicker();
    }

    private DateTimePicker getDateTimePicker()
    {
        if (null == m_dtpDate)
        {
            // The initial date is the time of first access, not the time this DateSelector was
            // constructed.
            m_dtpDate = new DateTimePicker(new Date(), "yyyy.MM.dd HH:mm:ss");
        }
        return m_dtpDate;
    }

    public Date getDate()
    {
        return getDateTimePicker().getDate();
    }
    
    public void setDate(Date date)
    {
        getDateTimePicker().setDate(date);
    }

    public void addActionListener(ActionListener listener)
    {
        getDateTimePicker().addActionListener(listener);
    }
}
