/*
 * Builds a chooser made of two lists: strings supplied to the left list can be copied into the
 * right list, removed from it again and reordered there. Each button click arrives at
 * actionPerformed, passes to handleButton and runs one list operation; an operation that gets past
 * its early-return checks then sends one ActionEvent, whose command names the operation, to the
 * registered listener if there is one. Right-list items may carry a trailing " {text}" column, and
 * duplicate checks ignore it. formatItem and handleButton are hooks that subclasses can override.
 */
package com.torlaria.splash;

import java.awt.AWTEventMulticaster;
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 Dual List handler
 */

public class DualListPanel extends Panel implements ActionListener {

    /**
     * Built through AWTEventMulticaster, so it can chain several listeners. It stays null when
     * none is registered, which is why every notifying method tests it first.
     */
    ActionListener listener=null;

    List availableList;
    /**
     * Chosen items in display order, possibly with a " {extra}" suffix; Up/Down rearrange this
     * list only.
     */
    List selectedList;
    Button addButton;
    Button addAllButton;
    Button removeButton;
    Button removeAllButton;
    Button upButton;
    Button downButton;

    /**
     [Create DualListPanel instance]
     */

    public DualListPanel() {

        Label l;
        GridBagLayout g=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        setLayout(g);

        //*********** Middle column

        c.anchor=GridBagConstraints.CENTER;
        // Grid columns are 0 for the left list, 1 for the transfer buttons, 2 for the right list
        // and 3 for Up/Down. Empty labels fill otherwise unused rows of column 1 as spacers.
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(2,2,2,2);
        c.gridx=1;
        c.gridy=0; g.setConstraints(l=new Label(),c); add(l);
        c.gridy=1; g.setConstraints(l=new Label(),c); add(l);
        c.gridy=2; g.setConstraints(l=new Label(),c); add(l);

        addButton=new Button(">"); addButton.addActionListener(this);
        c.gridy=3; g.setConstraints(addButton,c); add(addButton);

        addAllButton=new Button(">>"); addAllButton.addActionListener(this);
        c.gridy=4; g.setConstraints(addAllButton,c); add(addAllButton);

        c.gridy=5; g.setConstraints(l=new Label(),c); add(l);

        removeButton=new Button("<"); removeButton.addActionListener(this);
        c.gridy=6; g.setConstraints(removeButton,c); add(removeButton);

        removeAllButton=new Button("<<"); removeAllButton.addActionListener(this);
        c.gridy=7; g.setConstraints(removeAllButton,c); add(removeAllButton);

        c.gridy=8; g.setConstraints(l=new Label(),c); add(l);
        c.gridy=9; g.setConstraints(l=new Label(),c); add(l);
        c.gridy=10; g.setConstraints(l=new Label(),c); add(l);

        //********* Right column

        c.gridx=3;

        upButton=new Button("Up"); upButton.addActionListener(this);
        c.gridy=0; g.setConstraints(upButton,c); add(upButton);

        downButton=new Button("Down"); downButton.addActionListener(this);
        c.gridy=1; g.setConstraints(downButton,c); add(downButton);

        //*********** Left list

        c.fill=GridBagConstraints.BOTH;
        // Both lists span the 11 rows (0 to 10) used by column 1 and carry all the weight, so
        // extra space goes to the lists and not to the buttons.
        c.gridheight=11; c.gridy=0; c.gridwidth=1; c.weightx=1; c.weighty=1;
        c.anchor=GridBagConstraints.WEST;

        // Zero visible rows leaves the height to the layout; true enables multiple selection,
        // which the transfer and move code relies on.
        availableList=new List(0,true);
        c.gridx=0;
        g.setConstraints(availableList,c);
        add(availableList);

        //*********** Right List

        c.anchor=GridBagConstraints.EAST;
        selectedList = new List(0,true);
        c.gridx=2;
        g.setConstraints(selectedList,c);
        add(selectedList);
    }

    /**
     [Transfer selected list items]
     */

    protected void addSelected() {
        // Items are copied, not moved: the left list keeps them and only loses its highlight.
        String work[]=availableList.getSelectedItems();
        int sel2[]=availableList.getSelectedIndexes();
        if(sel2.length==0) return;
        int ofs=0;
        // New items go in above the first highlighted right-list row, or at the top when nothing
        // is highlighted.
        if(selectedList.getSelectedIndexes().length>0) {
            ofs=selectedList.getSelectedIndexes()[0];
        }
        // Works backward while inserting at the same index, so the source order is kept. With
        // A,B,C selected and ofs 0, C is inserted, then B before it, then A, giving A,B,C.
        int x=work.length;
        do {
            x--;
            if (!containsItem(selectedList,work[x])) {
                selectedList.addItem(formatItem(work[x]),ofs);
            }
            availableList.deselect(sel2[x]);
        } while (x!=0);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Add"));
    }

    /**
     [Transfer all list items]
     */

    protected void addAll() {
        // Needed because the do-while below would otherwise read index -1 on an empty list.
        if(availableList.getItemCount()==0) return;
        int ofs=0;
        if(selectedList.getSelectedIndexes().length>0) {
            ofs=selectedList.getSelectedIndexes()[0];
        }
        int cnt=availableList.getItemCount();
        do {
            cnt--;
            String lbl=availableList.getItem(cnt);
            if (!containsItem(selectedList,lbl)) {
                selectedList.addItem(formatItem(lbl),ofs);
            }
        } while (cnt!=0);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"AddAll"));
    }

    /**
     [Format new extra column for Ascend/Descend\nBy default, leave new items unformatted]
     @param label Label
     @return Formatted label
     */

    protected String formatItem(String label) {

        // The default hook returns the label unchanged.
        return label;

    }

    /**
     [Special button handler]
     @param btn Button
     @return True if we handled this button
     */

    protected boolean handleButton(Button btn) {

        // Returns false for buttons it does not own, so a subclass can test its own buttons first
        // and then delegate here.
        if (btn == addButton) {
            addSelected(); return true;
        }
        if (btn == addAllButton) {
            addAll(); return true;
        }
        if (btn == removeButton) {
            removeSelected(); return true;
        }
        if (btn == removeAllButton) {
            clearList(); return true;
        }
        if (btn == upButton) {
            moveUp(); return true;
        }
        if (btn == downButton) {
            moveDown(); return true;
        }

        return false;
    }

    /**
     [Check if list contains a label]
     @param list List to check
     @param label Label to check
     @return True if label is in list
     */

    protected boolean containsItem(List list, String label) {

        // Compares only the text before " {", so "Name {Ascending}" counts as already present when
        // "Name" is added.
        String lab=stripExtra(label);
        for (int i=0; i<list.getItemCount(); i++) {
            if (stripExtra(list.getItem(i)).equals(lab)) return true;
        }
        return false;

    }

    /**
     [Move selected items down]
     */

    protected void moveDown() {

        int sels[]=selectedList.getSelectedIndexes();
        if(sels.length==0) return;
        int max=selectedList.getItemCount()-1;
        // Nothing moves when the lowest highlighted row is already the last row.
        if(sels[sels.length-1]>=max) return;
        // Insert copies below the selection, then delete the originals
        int ofs=sels[sels.length-1]+2;
        // With [A,B,C,D] and B,C highlighted, ofs is 4: C is inserted, giving A,B,C,D,C, then B,
        // giving A,B,C,D,B,C. Deleting indexes 2 and then 1 leaves A,D,B,C. The select calls keep
        // the copies highlighted.
        String sel[]=selectedList.getSelectedItems();
        int len=sel.length;
        do {
            len--;
            selectedList.addItem(sel[len],ofs);
            selectedList.select(ofs);
        } while (len!=0);
        len=sels.length;
        // Deletes from the highest index down, so the lower indexes still to be deleted are not
        // shifted.
        do {
            len--;
            selectedList.delItem(sels[len]);
        } while (len!=0);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"MoveDown"));

    }
    /**
     [Move selected items up]
     */

    protected void moveUp() {
        int sels[]=selectedList.getSelectedIndexes();
        if(sels.length==0) return;
        if(sels[0]==0) return;
        // Deletes first and then inserts above the old first row. With [A,B,C,D] and C,D
        // highlighted, deleting gives A,B; inserting D and then C at 1 gives A,C,D,B.
        int ofs=sels[0]-1;
        String sel[]=selectedList.getSelectedItems();
        int len=sels.length;
        do {
            len--;
            selectedList.delItem(sels[len]);
        } while (len!=0);
        len=sel.length;
        do {
            len--;
            selectedList.addItem(sel[len],ofs);
            selectedList.select(ofs);
        } while (len!=0);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"MoveUp"));
    }

    /**
     [Remove selected list items]
     */

    protected void removeSelected() {

        int sels[]=selectedList.getSelectedIndexes();
        if(sels.length==0) return;
        int x=sels.length;
        // Goes from highest index down so the remaining indexes stay valid.
        do {
            x--;
            selectedList.delItem(sels[x]);
        } while (x!=0);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Remove"));
    }

    /**
     [Remove all selected list items]
     */

    protected void clearList() {
        // Fires even when the list was already empty.
        selectedList.removeAll();
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"RemoveAll"));
    }
    /**
     [Strip extra column]
     @param label Input label
     @return Label without extra text
     */

    protected String stripExtra(String label) {

        // Cuts at the first " {", so "Name {Ascending}" becomes "Name".
        int st=label.indexOf(" {");
        if (st==-1) return label;
        return label.substring(0,st);

    }

    /**
     [Insert extra column]
     @param label Label
     @param extra Extra column
     @return Label with extra column
     */

    protected String withExtra(String label, String extra) {

        // An empty extra removes the column, and any old column is always replaced, e.g. ("Name
        // {Ascending}","Descending") gives "Name {Descending}".
        if (extra.length()==0) return stripExtra(label);
        return stripExtra(label)+" {"+extra+'}';

    }

    /**
     [Set extra column]
     @param list List
     @param index Index
     @param extra Extra column
     */

    protected void setExtra(List list, int index, String extra) {
        // Replaces the row in place by deleting it and re-adding it at the same index. It fires
        // once per call, so updating several rows sends one event for each row.
        String lbl=list.getItem(index);
        list.delItem(index);
        list.addItem(withExtra(lbl,extra),index);
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"SetExtra"));
    }

    /**
     [Set list values]
     @param list List
     */

    public void setList(Vector list) {
        // Resets both lists; elements that are not Strings are skipped.
        availableList.removeAll();
        selectedList.removeAll();
        for(int x=0; x<list.size(); x++) {
            Object it=list.elementAt(x);
            if (it instanceof String) {
                availableList.add((String)list.elementAt(x));
            }
        }
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"SetList"));
    }

    /**
     [Handle button events]
     @param e ActionEvent
     */

    public void actionPerformed(ActionEvent e) {
        // handleButton's return value is ignored here.
        if (e.getSource() instanceof Button) {
            handleButton((Button)e.getSource());
        }
    }

    /**
     [Add an action listener]
     @param al ActionListener
     */

    public void addActionListener(ActionListener al) {
        listener=AWTEventMulticaster.add(listener,al);
    }

    /**
     [Extract extra column]
     @param label Label
     @return Extra column
     */

    protected String extractExtra(String label) {

        int st,en;
        final String def="";

        try {
            st=label.indexOf(" {");
            if (st==-1) return def;
            // Takes the text between " {" and the first '}', e.g. "Name {Ascending}" gives
            // "Ascending". If that '}' comes before " {", substring throws and the catch returns
            // "".
            en=label.indexOf('}');
            if (en==-1) return def;
            return label.substring(st+2,en);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     [Get selected count]
     @return Number selected
     */

    public int getSelectedCount() {
        // Counts every item in the right list, not the highlighted ones.
        return selectedList.getItemCount();
    }

    /**
     [Get selected comma separated string]
     @return Comma separated string
     */

    public String getSelectedString() {

        // Joins right-list items, including any " {extra}" column, with commas and no escaping. An
        // empty list gives "".
        StringBuffer sb=new StringBuffer();
        int l=selectedList.getItemCount();
        for(int x=0; x<l; x++) {
            sb.append(selectedList.getItem(x));
            if (x!=l-1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     [Remove an action listener]
     @param al ActionListener
     */

    public void removeActionListener(ActionListener al) {
        listener=AWTEventMulticaster.remove(listener,al);
    }

    /**
     [Set selected list values]
     @param list List
     */

    public void setSelects(Vector list) {
        selectedList.removeAll();
        for(int x=0,ss=list.size(); x<ss; x++) {
            // Every element is cast to String, so a non-String element throws ClassCastException.
            // Items are neither passed through formatItem nor checked against the left list.
            selectedList.add((String)list.elementAt(x));
        }
        if(listener==null) return;
        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"SetSelects"));
    }

}
