/*
 * Shows a month as a 7x7 grid of buttons below a row of navigation buttons. The first grid row
 * holds weekday headers and the other 42 buttons hold day numbers. The navigation buttons change
 * the year and month fields and then call setDates, which relabels the grid and the month label
 * from one shared Calendar. Clicking a numbered day builds a Calendar at midnight of that date and
 * passes it to the listener set with setListener. Nothing is sent when no listener is set.
 */
package com.dratetro.workgroup.framework.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements a Swing date picker component.
 *
 */
public final class DatePicker extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    private Listener m_listener = null;
    /**
     * setDates reuses this Calendar on each redraw. The year and month start from the current date
     * when the panel is built.
     */
    private final Calendar m_cal = Calendar.getInstance();
    private int m_year = m_cal.get(Calendar.YEAR);
    private int m_month = m_cal.get(Calendar.MONTH);
    private JLabel m_dateLabel;
    /**
     * Indexes 0 to 6 are the weekday header buttons and 7 to 48 are six rows of day cells, which
     * matches the 7x7 grid.
     */
    JButton[] m_buttons = new JButton[49];

    /**
     * Callback that receives the chosen date. Subclass it and register one instance with
     * setListener.
     */
    public static abstract class Listener
    {
    	public abstract void dateChosen(Calendar date);
    }
    
    public DatePicker()
    {
        buildGUI();
        setDates();
    }

    private final void buildGUI()
    {
        setLayout(new BorderLayout());
        JPanel calCtrl = new JPanel(new GridLayout(1, 5));
        add(calCtrl, BorderLayout.NORTH);

        /* previous year button */
        JButton prevYear = new JButton("<<");
        prevYear.addActionListener(new ActionListener()
        {
        	@Override
            public void actionPerformed(ActionEvent e)
            {
                // These fields are never clamped. The lenient Calendar in setDates normalizes
                // them, so month -1 in year 2020 is shown as December 2019.
                m_year--;
                setDates();
            }
        });
        calCtrl.add(prevYear);

        /* decrement month button */
        JButton prevMonth = new JButton("<");
        prevMonth.addActionListener(new ActionListener()
        {
        	@Override
            public void actionPerformed(ActionEvent e)
            {
                m_month--;
                setDates();
            }
        });
        calCtrl.add(prevMonth);

        /* month label */
        m_dateLabel = new JLabel("", JLabel.CENTER);
        calCtrl.add(m_dateLabel);

        /* increment month button */
        JButton nextMonth = new JButton(">");
        nextMonth.addActionListener(new ActionListener()
        {
        	@Override
            public void actionPerformed(ActionEvent e)
            {
                m_month++;
                setDates();
            }
        });
        calCtrl.add(nextMonth);

        /* next year button */
        JButton nextYear = new JButton(">>");
        nextYear.addActionListener(new ActionListener()
        {
        	@Override
            public void actionPerformed(ActionEvent e)
            {
                m_year++;
                setDates();
            }
        });
        calCtrl.add(nextYear);

        /* add the calendar buttons */
        String[] headers = 
        	{
        		"Sun"
            ,   "Mon"
            ,   "Tue"
            ,   "Wed"
            ,   "Thur"
            ,   "Fri"
            ,   "Sat"
        	};
        
        JPanel calPanel = new JPanel(new GridLayout(7, 7));
        for (int i = 0; i < m_buttons.length; i++)
        {
            final int selection = i;
            m_buttons[i] = new JButton();
            m_buttons[i].setFocusPainted(false);
            
            // Only day cells react to clicks; the header buttons get no listener.
            if (i > 6) {
                m_buttons[i].addActionListener(new ActionListener()
                {
                	@Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // getActionCommand falls back to the button text when no command is set.
                        // It therefore passes the day number, or an empty string for a blank cell.
                        displayDatePicked( m_buttons[selection].getActionCommand());
                    }
                });
            }

            if (i < 7) {
                m_buttons[i].setText(headers[i]);
            }
            calPanel.add(m_buttons[i]);
        }
        add(calPanel, BorderLayout.CENTER);
    }

    /**
     * Update the text on the labels for the month and the buttons.
     */
    private final void setDates()
    {
        /* clear old days */
        for (int i = 7; i < m_buttons.length; i++) {
            m_buttons[i].setText("");
        }

        /* get first day of month and max days of month */
        m_cal.set(m_year, m_month, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which matches the header order.
        int dayOfWeek = m_cal.get(Calendar.DAY_OF_WEEK);
        int ndays = m_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        // Day 1 lands on button dayOfWeek + 6. A month starting on Wednesday (4) puts day 1 at
        // index 10, which is row 1, column 3. The highest index reached is 13 + 30 = 43, for a
        // 31-day month starting on Saturday, and it fits within the 49 buttons.
        for (int i = 1, b = dayOfWeek + 6; i <= ndays; i++, b++) {
            m_buttons[b].setText("" + i);
        }

        // The label shows the full month name and four-digit year of the displayed month.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
        m_dateLabel.setText(format.format(m_cal.getTime()));
    }

    public final void setListener(Listener listener)
    {
    	m_listener = listener;
    	return;
    }
    /**
     * Notify the registered listener, if any, of the date chosen.
     */
    private final void displayDatePicked(String value)
    {
        // Blank cells give an empty string and are ignored, so Integer.parseInt only ever sees day
        // numbers.
        if (!value.equals("")) {
        	Calendar cal = Calendar.getInstance();
        	// Milliseconds are cleared separately because the six-argument set leaves them at the
        	// current time's value. The result is midnight of the clicked day.
        	cal.set(Calendar.MILLISECOND, 0);
        	cal.set(m_year, m_month, Integer.parseInt(value), 0, 0, 0);
        	if (null != m_listener) {
        		m_listener.dateChosen(cal);
        	}
        }
    }
}
