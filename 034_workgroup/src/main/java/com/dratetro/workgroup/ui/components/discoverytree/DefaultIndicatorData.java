/*
 * Holds one mutable selected flag, which stays false until setSelected changes it.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

@SuppressWarnings( { "nls", "unused" } )
public class DefaultIndicatorData
{
    private boolean m_fSelected = false;

    public boolean getSelected( )     
    {
        return m_fSelected;
    }    

    public void setSelected( boolean isSelected )
    {
        m_fSelected = isSelected;
    }
    
}
