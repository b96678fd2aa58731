package com.torlaria.melrovia.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Listen for GUI-driven name change events.
 */ 
final class DocumentUpdateListener 
    implements DocumentListener
{
    /**
     * Back-link used to pass on the new name.
     */ 
    private final FilesPane owner; 
    
    /**
     * @param pContext Back-link to component that initialized this one.
     */ 
    DocumentUpdateListener(FilesPane pContext)
    {
        owner = pContext;
    }
    
    /**
     * Pass the document's whole text on as the new name.
     * 
     * @param pEvent Swing event encapsulating the change notification.
     */ 
    public void changedUpdate(DocumentEvent pEvent) 
    {
        Document doc = pEvent.getDocument();
        
        try 
        {
            // The whole text is taken each time, so every keystroke pushes the complete current
            // name.
            String name = doc.getText(0, doc.getLength());
            FilesPane.setEntryName(owner, name);
            
            // Now that we have changed the name, we have to reset the
            // selection.
            
            owner.resetSelection();
        }
        catch (BadLocationException badLocation)
        {
			// shouldn't happen
        }
    }

    /**
	 * Same as {@link #changedUpdate(DocumentEvent)}.
	 * 
	 * @param pEvent Swing event encapsulating the change notification.
     */ 
    public void insertUpdate(DocumentEvent pEvent) 
    {
        // Insertions and removals are handled like attribute changes, by re-reading the full text.
        changedUpdate(pEvent);
    }

    /**
	 * Same as {@link #changedUpdate(DocumentEvent)}.
	 * 
	 * @param pEvent Swing event encapsulating the change notification.
     */ 
    public void removeUpdate(DocumentEvent pEvent) 
    {
        changedUpdate(pEvent);
    }
}
