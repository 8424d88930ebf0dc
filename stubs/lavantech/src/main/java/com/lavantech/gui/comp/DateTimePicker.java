// Stand-in for the commercial Swing date/time picker component com.lavantech.gui.comp.DateTimePicker
// (not served): only the members that 034 DateSelector calls, on a plain JSpinner.
package com.lavantech.gui.comp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateTimePicker extends JPanel {
    private static final long serialVersionUID = 1L;

    private final SpinnerDateModel m_model = new SpinnerDateModel();

    public DateTimePicker(Date date, String pattern) {
        super(new BorderLayout());
        JSpinner spinner = new JSpinner(m_model);
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        add(spinner, BorderLayout.CENTER);
        setDate(date);
        m_model.addChangeListener(e -> {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateChanged");
            for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
                l.actionPerformed(event);
            }
        });
    }

    public Date getDate() {
        return m_model.getDate();
    }

    public void setDate(Date date) {
        m_model.setValue(date);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }
}
