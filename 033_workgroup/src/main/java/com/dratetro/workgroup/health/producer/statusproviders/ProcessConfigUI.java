package com.dratetro.workgroup.health.producer.statusproviders;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.framework.ui.layout.ParagraphLayout;
import com.dratetro.workgroup.health.common.ConfigUtil;

import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration panel for the CPU usage warning and critical limits of a process.
 *
 * @see com.dratetro.workgroup.configuration.IConfigurationFactory
 */
@Deprecated
public class ProcessConfigUI extends JPanel implements IConfigurationUI
{
    private static Logger s_logger = Logger.getLogger(ProcessConfigUI.class.getName());
    
    /**
     * Null when the no-arg constructor was used, which also skips reset.
     */
    private IConfigurationObject m_configurationObject;

    private JTextField m_cpuUsageWarningTF;
    private JTextField m_cpuUsageCriticalTF;


    /**
     * Creates the form without a configuration object.
     */
    @Deprecated
    public ProcessConfigUI()
    {
        initialize();
    }
    /**
     * Creates new form ProcessConfigUI
     * 
    * @param configurationObject the configuration object to be used to containing configuration parameters. 
     */
    public ProcessConfigUI(IConfigurationObject configurationObject) {
        m_configurationObject = configurationObject;
        initialize();
        reset();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initialize() {

        setLayout(new ParagraphLayout());

        JLabel cpuUsageWarningLabel = new JLabel();
        cpuUsageWarningLabel.setText("% CPU Usage (Warning)");
        add(cpuUsageWarningLabel,ParagraphLayout.NEW_PARAGRAPH);

        m_cpuUsageWarningTF = new JTextField();
        add(m_cpuUsageWarningTF, ParagraphLayout.STRETCH_H);

        
        JLabel cpuUsageCriticalLabel = new JLabel();
        cpuUsageCriticalLabel.setText("% CPU Usage (Critical)");
        add(cpuUsageCriticalLabel,ParagraphLayout.NEW_PARAGRAPH);

        m_cpuUsageCriticalTF = new JTextField();
        add(m_cpuUsageCriticalTF, ParagraphLayout.STRETCH_H);
 
    }
    
    /* Configuration Changing Methods *************************************************/
    
    /**
     * Sets the limits and returns true, or returns false if limits are invalid.
     */
    public boolean apply()
    {
        try
        {
            if (Float.parseFloat(m_cpuUsageWarningTF.getText()) >= Float.parseFloat(m_cpuUsageCriticalTF.getText()))
            {
                s_logger.warning("Limits for % cpu usage not configured, as the warning limit is not below the critical limit!");
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            // Left to the setters below, which log the invalid field.
        }
        // Short-circuit: an invalid warning value leaves the critical value unchecked and unsaved.
        // A valid warning is still saved if the critical value is then rejected.
        return setCPUWarningLimit() && setCPUCriticalLimit();
    }

    /**
     * Loads form with current configuration settings.
     */
    public void reset()
    {
        // Both fields are filled from float properties under the same keys that apply writes.
        ConfigUtil.setTextFieldWithFloatProperty(m_cpuUsageWarningTF, ProcessConstants.s_CPU_WARNING_KEY, m_configurationObject);
        ConfigUtil.setTextFieldWithFloatProperty(m_cpuUsageCriticalTF, ProcessConstants.s_CPU_CRITICAL_KEY, m_configurationObject);
    }
        
    /**
     * Sets the warning limit.
     */
    private boolean setCPUWarningLimit()
    {
        try
        {
            // parseFloat trims surrounding whitespace, so " 75 " is accepted.
            float value = Float.parseFloat(m_cpuUsageWarningTF.getText());
            // The range is open: 0 and 100 are rejected, 99.5 is accepted. "NaN" parses but fails
            // both comparisons.
            if (value > 0 && value < 100)
            {
                m_configurationObject.addProperty(ProcessConstants.s_CPU_WARNING_KEY, value);
                return true;
            }
            else
            {
                s_logger.warning("Warning limit for % cpu usage not configured, as an invalid value was specified!");
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Warning limit for % cpu usage not configured,"+
                " as text field did not contain a float value!");
        }
        return false;
    }
    
    /**
     * Sets the critical limit.
     */
    private boolean setCPUCriticalLimit()
    {
        try
        {
            float value = Float.parseFloat(m_cpuUsageCriticalTF.getText());

            // Same open range as the warning limit.
            if (value > 0 && value < 100)
            {
                m_configurationObject.addProperty(ProcessConstants.s_CPU_CRITICAL_KEY, value);
                return true;
            }
            else
            {
                s_logger.warning("Critical limit for % cpu usage not configured, as an invalid value was specified!");
            }

        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Critical limit for % cpu usage not configured,"+
                " as text field did not contain a float value!");
        }
        return false;
    }
    
}
