package com.torlaria.splash;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Sortable Dual List Panel
 */

public class SortableDualListPanel extends DualListPanel implements ActionListener {

    Button ascendButton;
    Button descendButton;

    /**
     [Create SortableDualListPanel instance]
     */

    public SortableDualListPanel() {

        // This reuses the layout built by the superclass constructor, so the sort buttons join its
        // column 3 below Up (row 0) and Down (row 1).
        GridBagLayout g=(GridBagLayout)getLayout();
        GridBagConstraints c=new GridBagConstraints();
        c.anchor=GridBagConstraints.CENTER;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(2,2,2,2);
        c.gridx=3;

        ascendButton=new Button("Ascend"); ascendButton.addActionListener(this);
        c.gridy=2; g.setConstraints(ascendButton,c); add(ascendButton);
        descendButton=new Button("Descend"); descendButton.addActionListener(this);
        c.gridy=3; g.setConstraints(descendButton,c); add(descendButton);

    }

    /**
     [Format new items with the Ascending extra column]
     @param label Label
     @return Formatted label
     */

    protected String formatItem(String label) {

        // Every item moved into the right list starts with an "Ascending" extra column, which
        // keeps containsItem's stripped-label comparison working.
        return withExtra(label,"Ascending");

    }

    /**
     [Special button handler]
     @param btn Button
     @return True if we handled this button
     */

    protected boolean handleButton(Button btn) {

        // The sort buttons are checked first; any other button goes to the base handler.
        if (btn == ascendButton) {
            sortSelected("Ascending"); return true;
        }
        if (btn == descendButton) {
            sortSelected("Descending"); return true;
        }

        return super.handleButton(btn);

    }

    /**
     [Set direction for selected items]
     @param direction Direction
     */

    protected void sortSelected(String direction) {

        int sels[]=selectedList.getSelectedIndexes();
        if(sels.length==0) return;
        // The suffix is rewritten in place, so indexes do not shift. Each entry still fires its
        // own "SetExtra" event.
        int x=sels.length;
        do {
            x--;
            setExtra(selectedList,sels[x],direction);
        } while (x!=0);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Button) {
            handleButton((Button)e.getSource());
        }
    }

}
