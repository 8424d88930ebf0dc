package com.dratetro.workgroup.controlpanel.host;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The overall result of the system check: a coloured lamp and a message.
 */
class SystemCheckStatusPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JPanel m_lamp = new JPanel();
    private final JLabel m_message = new JLabel();

    public SystemCheckStatusPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT));
        m_lamp.setPreferredSize(new Dimension(16, 16));
        m_lamp.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        m_lamp.setBackground(Color.LIGHT_GRAY);
        add(m_lamp);
        add(m_message);
    }

    public void setStatusColor(Color color)
    {
        m_lamp.setBackground(color);
    }

    public void setStatusMessage(String message)
    {
        m_message.setText(message);
    }
}
