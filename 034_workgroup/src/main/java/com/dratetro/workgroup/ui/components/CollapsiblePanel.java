package com.dratetro.workgroup.ui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *
 * A CollapsiblePanel component, which can be expanded or collapsed.
 * There are two possible styles for this component.
 *
 */
@Deprecated
public class CollapsiblePanel  extends JPanel
{
    /**
     * The panel style used in this CollapsiblePanel
     *
     * if the FRAMESTYLE argument is supplied to the constructor method, the component
     * will draw a frame and round corners around its contained data.
     *
     * Otherwise, it will use the PANELSTYLE and draw a light colored line separating the content from the
     * top panel.
     */
    public static final int PANELSTYLE = 0;
    /**
     * Constant used to support the FRAMESTYLE
     */
    public static final int FRAMESTYLE = 1;

    private static final long serialVersionUID = 0;
    // The bordersize of the panel
    private static final int BorderWidth = 5;
    // The size of the curve at the corners
    private static final int ArcSize     = 8;
    // The border between the text and the edge of its component.
    private static final int TitleXBorder = 3;
    // The style used to draw the panel
    private int m_panelStyle;
    //The panel expand/collapse control button
    private ExpandCollapseButton m_expandCollapseButton;
    //Exterior  panel for the whole top of this component (containing the  m_topPanel
    private JPanel  m_topEnclosurePanel;
    //Panel which the CollapseButton(m_expandCollapseButton),
    //  cp name label (JAntiAliased) and CP Type desc. label is placed
    private JPanel m_expandCollapsePanel;
    //Exterior panel for the top of this CP which contains the traditional panel
    private JPanel  m_topPanel;
    //Exterior panel which will contain all the CP content (and nothing else)
    //Is placed in the CENTER of the parent panel (this component)
    private JPanel  m_contentPanel;
    //Offset in pixels to apply (used to correctly place the expand/collapse button)
    //will be based off style chosen
    private int m_eCButtonHorizOffset;
      // The color used for the shadowed edges.
      private Color m_shadowColor;
      // The color used for the highlighted edges.
      private Color m_highLightColor;
    //The name of this collapsible panel
    private String m_panelName;
    //The panel's name (if there is any) as lit by panel name
    private JAntialiasedLabel m_panelNameLabel;


    /**
     * Default constructor.
     * Constructs CP using standard expand/collapse button (i.e. the CollapseButton class),
     * where the button is visible.  No text is assumed so no text label is added to the top panel.
     * The panel will use PANELSTYLE by default.
     *
     */
    public CollapsiblePanel() {
        this(Boolean.TRUE,PANELSTYLE, null);
    }

    /**
     * Constructor for the CollapsibleUI
     *
     * @param showButton whether or not to show the exp col button
     *
     * NOTE: typically this would be called when the parent component does the actual expanding/collapsing
     * without even using the ExpandCollapseButton.
     */
    public CollapsiblePanel(boolean showButton)
    {
        this(showButton, PANELSTYLE, null);
    }

    /**
     * Constructor for the CollapsibleUI
     *If the FRAMESTYLE argument is supplied, the component in the method,
     * the component will draw a frame and round corners around its contained data.
     *
     * Otherwise, it will use the PANELSTYLE and draw a light colored line separating the content from the
     * top panel.
     *
     * @param panelStyle the style to use.
     *
     * NOTE: this constructor assumes that the button IS visible
     */
    public CollapsiblePanel(int panelStyle){
        this(Boolean.TRUE,panelStyle , null);
    }

    /**
     *
     * Constructs CP using standard expand/collapse button (i.e. the CollapseButton class).
     * The CollapsibleUI
     * If the FRAMESTYLE argument is supplied, the component in the method,
     * the component will draw a frame and round corners around its contained data.
     *
     * Otherwise, it will use the PANELSTYLE and draw a light colored line separating the content from the
     * top panel.
     *
     * @param panelStyle the style to use.
     */
    public CollapsiblePanel(boolean showButton, int panelStyle)
    {
         this(showButton, panelStyle , null);
    }


    /**
     * Constructor
     *
     * @param showButton whether or not to show the exp col button.
     * @param panelStyle the style to use
     * @param panelName the name of the panel to use
     */
    public CollapsiblePanel(boolean showButton,int panelStyle, String panelName)
    {
        // Set the panel style
        //If the FRAMESTYLE argument is supplied, the component in the method,
        //the component will draw a frame and round corners around its contained data.
        //Otherwise, it will use the PANELSTYLE and draw a light colored line separating the content from the
        //top panel.
        m_panelStyle = panelStyle;
        m_panelName = panelName;
        this.setLayout(new BorderLayout());
        // This 9 px offset becomes the left empty border of the button panel in
        // updateECButtonHorizOffset.
        m_eCButtonHorizOffset = 9;
        // JPanel's constructor calls updateUI before this body runs, so these colours replace the
        // look-and-feel ones. The look-and-feel colours apply only after a later updateUI.
        m_shadowColor = Color.GRAY;
        m_highLightColor = Color.WHITE;
        //Create the panel for the whole thing to go in
        m_topEnclosurePanel = new JPanel(new BorderLayout());
        m_expandCollapsePanel = new JPanel(new FlowLayout());
        //Create the top & content panel area (contains all other visual components)
        m_topPanel = new JPanel();
        m_contentPanel = new JPanel();
        //Set the name  of the panel
        m_panelName = panelName;
        //Adding the expand/collapse button
        addExpandCollapseButton();
        // The button must be added first so the name label follows it in the FlowLayout. Creating
        // the button here also lets getExpanded work from this point on.
        buildNameLabel();

        //Set the expand/collapse button to be visible/hidden
        m_expandCollapsePanel.setVisible(showButton);

        //Add the top panel to the center of the top enclosure panel
        m_topEnclosurePanel.add(m_topPanel,BorderLayout.CENTER);
        //Then add the result to the CP
        this.add(m_topEnclosurePanel, BorderLayout.BEFORE_FIRST_LINE);
        //Then add the content panel to the remaining area of the CP
        this.add(m_contentPanel, BorderLayout.CENTER);
        //Set the content visibility to be initially off (collapsed)
        m_contentPanel.setVisible(Boolean.FALSE);


        //Layout the CP
        this.doLayout();
        //Update IE button offset
        updateECButtonHorizOffset();
        //Set all fields to their correct bk color

        m_topEnclosurePanel.setBackground(Color.WHITE);
        // White backgrounds are set on every nested panel so no look-and-feel colour shows between
        // them.
        m_expandCollapsePanel.setBackground(Color.WHITE);
        m_topPanel.setBackground(Color.WHITE);
        m_contentPanel.setBackground(Color.WHITE);
        this.setBackground(Color.WHITE);
    }

    /**
     * Builds the name label based on the ctor values.
     */
    private void buildNameLabel()
    {
        if (null != m_panelName)
        {
            // A label exists only when a name was given at construction. Setting a name later
            // never creates one.
            m_panelNameLabel = new JAntialiasedLabel(m_panelName, false);
            // The label font is bold at 14 pt, derived from the label's current font.
            m_panelNameLabel.setFont(m_panelNameLabel.getFont().deriveFont(Font.BOLD, 14.0f));

            m_expandCollapsePanel.add(m_panelNameLabel);
        }
    }

    private void addExpandCollapseButton()
    {
        m_expandCollapseButton = new ExpandCollapseButton();

        //Set the IE button state selected/not selected
        m_expandCollapseButton.setSelected(Boolean.FALSE);

        ActionListener expandCollapseListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The state is read back through getExpanded, so the colon and the content
                // visibility follow the button's selected state. An expanded panel shows "Name:"
                // and a collapsed one shows "Name".
                if (getExpanded() == Boolean.TRUE)
                {
                    //Add a colon to the name
                    if (null != m_panelNameLabel)
                    {
                        m_panelNameLabel.setText(m_panelName  + ":");
                    }
                }
                else
                {
                  //Remove colon from name
                    if (null != m_panelNameLabel)
                    {
                        m_panelNameLabel.setText(m_panelName);
                    }
                }
                // revalidate makes the BorderLayout recompute once the centre content is shown or
                // hidden.
                m_contentPanel.setVisible( getExpanded() );
                //Redo the layout after the click
                revalidate();
            }
        };
        m_expandCollapseButton.addActionListener(expandCollapseListener);
        //Add it to the inner panel
        m_expandCollapsePanel.add(m_expandCollapseButton);
        //Add the button panel to the topEnclosure panel
        m_topEnclosurePanel.add(m_expandCollapsePanel, BorderLayout.BEFORE_LINE_BEGINS);
    }

    /**
     * Accessor for the top panel
     *
     * @return the JPanel that used for the top part of the CollapsiblePanel
     */
    public JPanel getTopPanel()
    {
        return m_topPanel;
    }

    /**
     * Accessor for the content panel
     *
     * @return the JPanel that is used for the content area of the CollapsiblePanel
     */
    public JPanel getContentPanel()
    {
        return m_contentPanel;
    }

    /**
     * Accessor for the panel name.
     *
     * @return the name of the panel.
     */
    public String getPanelName()
    {
        return m_panelName;
    }

    /**
     * Mutator for the panel name.  Note that this will not create a new label, but will change the
     * currently label with the new value.
     *
     * @param panelName the new name of the panel.
     */
    public void setPanelName(String panelName)
    {
        // Check to see if value changed
        boolean changed=true;
        if (null != m_panelName)
        {
            // When a name is already set, a null argument throws here. The field and any existing
            // label are updated.
            changed = (panelName.compareTo(m_panelName)!=0);
        }

        if (changed)
        {
            //Set the new panel name
            m_panelName = panelName;
            if (null != m_panelNameLabel)
            {
                m_panelNameLabel.setText(getExpanded() ? m_panelName + ":" : m_panelName);
            }
        }
    }

    /**
     * Updates the horizontal offset of the  ECbutton panel on the panel.
     */
    private void updateECButtonHorizOffset()
    {
        if (m_expandCollapseButton != null)
        {
                m_expandCollapsePanel.setBorder(BorderFactory.createEmptyBorder(0,
                        m_eCButtonHorizOffset, 0, 0));

            m_expandCollapsePanel.revalidate();
        }
    }

    /**
     * Accessor for the selected (expanded) state of this panel.
     *
     * @return boolean if the content is visible
     */
    public boolean getExpanded()
    {
        // The button is always created in the constructor, so this never reads a null button.
        return m_expandCollapseButton.isSelected();
    }

    /**
     *
     * Mutator for the selected (expanded) state of this panel
     * @param isExp boolean value for the expanded state the CP.
     */
    public void setExpanded(boolean isExp)
    {
        if (m_expandCollapseButton.isSelected() != isExp)
        {
            // doClick runs the same listener as a user click, so the label and content update too.
            // The call does nothing when the state already matches.
            m_expandCollapseButton.doClick(0);
        }
    }

    // Update the shadow & highlight colors for the border.
    public void updateUI()
    {
        super.updateUI();

        // These colours replace the constructor defaults on every look-and-feel change after
        // construction.
        m_shadowColor = UIManager.getColor("MenuBar.shadow");
        m_highLightColor = UIManager.getColor("MenuBar.highlight");
    }


    /**
      * Paints the box, i.e. the external rectangle, the internal line
      * and the label with antialiasing enabled.
      *
      * @param g the Graphics
      */
    public void paint(final Graphics g)
    {
        super.paint(g);

        // The hints are set after super.paint, so they affect only the lines drawn below and not
        // the children.
        if (g instanceof Graphics2D)
        {
            final Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        if (m_panelStyle == FRAMESTYLE)
        {

            //Draw a solid line around the  whole thing
            if(getExpanded() == Boolean.TRUE)
            {
                g.setColor(m_shadowColor);

                //Paint the exterior rectangle for the CP area
                //Get the dimensions of the area to be drawn in
                int boxStartX = this.getInsets().left;
                // The frame starts at the button's vertical centre so its top edge passes through
                // the button row. Its height is reduced by 4 px.
                g.drawRoundRect(boxStartX,  getCPButtonYCenter()  , this.getWidth() - (getInsets().right + getInsets().left ),
                        this.getHeight() - getCPButtonYCenter() - 4 ,
                        ArcSize  , ArcSize );
                // The clip starts 3 px left of the button. Repainting the children inside it lets
                // the button and label cover the frame line. The clip stays set on this Graphics
                // afterwards.
                int x1 = m_expandCollapseButton.getX() - TitleXBorder;
                int y1 = m_expandCollapsePanel.getY();
                g.setClip(x1, y1, m_expandCollapsePanel.getWidth(), m_expandCollapsePanel.getHeight());
                //Repaint the children over the frame within the clip

                paintChildren(g);


            }
        }
        else
        {   //left handed shadow
            if (getExpanded() == Boolean.TRUE)
            {   //then paint the light color under the shadow (to offset the shadow on the left)
                //x1, y1, x2, and y2
                //draws a dark colored line under the panel (at the topPanel's last line)
                g.setColor(m_shadowColor);
                //Then the side shadings
                 //Draws a second line under the m_topPAnel
                // The line runs along the last pixel row of the top panel, from x = 2 to width -
                // 3.
                g.drawLine(2, m_topPanel.getHeight() -1, this.getWidth() - 3, m_topPanel.getHeight() -1);
                //draws a dark colored line under the last line
                g.setColor(m_highLightColor);
              //Draws the light color shadow under the second line
              g.drawLine(TitleXBorder , m_topPanel.getHeight(), this.getWidth() -2 , m_topPanel.getHeight());


            }
            //Always paint a line under the panel
            g.setColor(m_shadowColor);
            // In panel style the bottom edge line is drawn whether the panel is expanded or
            // collapsed.
            g.drawLine(0, this.getHeight() -1  ,  this.getWidth() -1 , this.getHeight() -1);

        }

    }

    /**
     * Calculates the vertical center of the expand/collapse button
     *
     * @return the YCoord
     */
    private int getCPButtonYCenter()
    {
        // The button's y is relative to its own panel, and the top inset is added to it. Example:
        // y 5, inset 5, height 16 gives 5 + 5 + 8 = 18.
        return m_expandCollapseButton.getBounds().getBounds().y +
                this.getInsets().top +
                ( m_expandCollapseButton.getHeight()/2 );
    }
    /** get the insets of the panel
     *
     * @return the new insets
     */
    public Insets getInsets()
    {
        // The insets are a fixed 5 px on every side whatever border is set. A new object is
        // returned on each call.
        return new Insets(BorderWidth, BorderWidth, BorderWidth, BorderWidth);
    }


}
