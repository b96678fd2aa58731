package com.torlaria.melrovia.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for GUI-driven option changes and passes them on to the owner.
 */ 
class IsoOptionListener 
    implements ChangeListener, ItemListener
{
    private final FilesPane owner;
    
    private String optionKey;
    
    /**
     * Create a new ISO options listener.
     * 
     * @param pOwner Pane that uses this component instance.
     * @param pOptionName Name of the option key that this instance sets.
     */ 
    public IsoOptionListener(FilesPane pOwner, String pOptionName)
    {
        owner = pOwner;
        optionKey = pOptionName;
    }
    
    /**
     * @param pEvent Swing item change event.
     */ 
    public void itemStateChanged(ItemEvent pEvent)
    {
        applyState(pEvent.getSource());
    }
    
    /**
     * Apply the ISO level or include-version client property of the source
     * to the encoder, or else set the option from a button's selection.
     * 
     * @param pSource Swing object that sent the event, which determines what
     * action, if any, should be taken here.
     */ 
    protected void applyState(Object pSource)
    {
        try
        {
            if (pSource instanceof JComponent)
            {                
                JComponent comp = (JComponent) pSource;                
                // A level property wins over every other setting, and only the encoder level
                // changes.
                Integer level = (Integer) comp.getClientProperty("cdew.iso.level");
                
                if (level != null)
                {
                    FilesPane.getUtf8Encoder(owner).setLevel(level.intValue());
                    owner.targetList.repaint();
                    return;
                }
                
                Boolean inc = (Boolean) comp.getClientProperty("cdew.iso.includeVersion");
                
                if (inc != null)
                {
                    // Include-version is checked only when no level property is set.
                    FilesPane.getUtf8Encoder(owner).setRelaxed(inc.booleanValue());
                    owner.targetList.repaint();
                    return;
                }
            }
            
            // Without feature 4 support the option is always set false, whatever the button state.
            if (pSource instanceof AbstractButton)
            {                
                AbstractButton button = (AbstractButton) pSource;                   
                // Update the configuration information to check this button...
                owner.targetList.setItemEnabled(optionKey, 
                    (IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_4) &&
                         button.isSelected()));
            }
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }        
    }
    
    /**
     * @param pEvent Change event whose source is applied.
     */
    public void stateChanged(ChangeEvent pEvent)
    {
        applyState(pEvent.getSource());
    }
}
