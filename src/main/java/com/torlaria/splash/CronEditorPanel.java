/*
 * Edits a five-field cron schedule (minute, hour, day of month, month, weekday) through grids of
 * checkboxes, one column per field, beside a preview list. Each box reports changes to this panel
 * and to a PreviewListModel, which also backs the list in the last column. stateChanged keeps
 * related groups consistent by enabling or disabling them as selections change. toCronString reads
 * the boxes back into text, and setFromCronString clears them and then selects boxes from parsed
 * text, so a round trip goes through both. Minutes are offered only in five-minute steps.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UI for cron expressions
 */
public class CronEditorPanel extends JPanel implements ChangeListener
{
    /**
     * The array position plus one is the month number written into the expression, so Jan is 1 and
     * Dec is 12.
     */
    private static final String[] monthNames = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
        "Oct", "Nov", "Dec"};

    /**
     * The array position is the weekday number written into the expression, so Sun is 0 and Sat is
     * 6.
     */
    private static final String[] weekdayNames = {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * When checked, the hour field is written as "*" and all hour boxes are disabled.
     */
    JCheckBox everyHour;
    /**
     * When checked, both the date field and the weekday field are written as "*", whatever their
     * boxes hold.
     */
    JCheckBox everyDay;
    /**
     * When checked, the month field is written as "*" and the month boxes are disabled.
     */
    JCheckBox everyMonth;
    JCheckBox[] weekdayBoxes;

    JCheckBox[] monthBoxes;

    /**
     * Box i stands for day of month i + 1, covering 1 to 31.
     */
    JCheckBox[] dateBoxes;

    /**
     * Box i stands for minute i * 5, so the 12 boxes cover 0 to 55.
     */
    JCheckBox[] minuteBoxes;
    /**
     * Box i stands for hour i on a 24-hour clock, although the labels use a 12-hour clock.
     */
    JCheckBox[] hourBoxes;
    // Set while clearSelections runs, so the minute rule in stateChanged keeps no old box selected.
    boolean clearing;

    public CronEditorPanel()
    {
        super(new GridBagLayout());

        // One buffer is reused for every minute and hour label and is reset with setLength(0)
        // before each use.
        StringBuffer buf = new StringBuffer();

        // The same model is added as a listener on every box and later becomes the JList model, so
        // the preview sees the same events as this panel.
        PreviewListModel previewModel = new PreviewListModel(this);

        everyMonth = new JCheckBox("Every Month", false);
        everyMonth.addChangeListener(this);
        everyMonth.addChangeListener(previewModel);
        monthBoxes = new JCheckBox[monthNames.length];
        for(int i = 0; i < monthNames.length; i++)
        {
            monthBoxes[i] = new JCheckBox(monthNames[i], false);
            // stateChanged tells the groups apart by this "cron.type" property, since the boxes
            // share one listener.
            monthBoxes[i].putClientProperty("cron.type", "month");
            monthBoxes[i].addChangeListener(this);
            monthBoxes[i].addChangeListener(previewModel);
        }

        weekdayBoxes = new JCheckBox[weekdayNames.length];
        for(int i = 0; i < weekdayNames.length; i++)
        {
            weekdayBoxes[i] = new JCheckBox(weekdayNames[i], false);
            weekdayBoxes[i].putClientProperty("cron.type", "weekday");
            weekdayBoxes[i].addChangeListener(this);
            weekdayBoxes[i].addChangeListener(previewModel);
        }

        everyDay = new JCheckBox("Every Day", false);
        everyDay.addChangeListener(this);
        everyDay.addChangeListener(previewModel);
        dateBoxes = new JCheckBox[31];
        
        for(int i = 0; i < 31; i++)
        {
            dateBoxes[i] = new JCheckBox(String.valueOf(i + 1), false);
            dateBoxes[i].putClientProperty("cron.type", "date");
            dateBoxes[i].addChangeListener(this);
            dateBoxes[i].addChangeListener(previewModel);
        }

        minuteBoxes = new JCheckBox[12];
        for(int i = 0; i < 12; i++)
        {
            // Pads to two digits: i = 1 gives "5", which becomes ":05", while i = 2 gives "10",
            // which becomes ":10".
            buf.setLength(0);
            buf.append(String.valueOf(i * 5));
            if(buf.length() < 2)
            {
                buf.insert(0, ":0");
            } 
            else
            {
                buf.insert(0, ':');
            }
            minuteBoxes[i] = new JCheckBox(buf.toString(), false);
            minuteBoxes[i].putClientProperty("cron.type", "min");
            minuteBoxes[i].addChangeListener(this);
            minuteBoxes[i].addChangeListener(previewModel);
        }

        everyHour = new JCheckBox("Every Hour", false);
        everyHour.addChangeListener(this);
        everyHour.addChangeListener(previewModel);
        hourBoxes = new JCheckBox[24];
        for(int i = 0; i < 24; i++)
        {
            // 12-hour clock labels: 12a, 1a ... 12p, 1p ... 11p
            buf.setLength(0);
            // Traced labels: i = 0 gives "12a", i = 11 gives "11a", i = 12 gives "12p" and i = 23
            // gives "11p".
            if(i == 0)
            {
                buf.append("12a");
            }
            else if(i < 13)
            {
                buf.append(i);
                buf.append(i == 12 ? 'p' : 'a');
            } 
            else
            {
                buf.append(i - 12);
                buf.append('p');
            }
            hourBoxes[i] = new JCheckBox(buf.toString(), false);
            hourBoxes[i].putClientProperty("cron.type", "hour");
            // Hour boxes get only the preview listener; their enabled state is driven from the
            // everyHour branch of stateChanged.
            hourBoxes[i].addChangeListener(previewModel);
        }

        GridBagConstraints labelConstraints = new GridBagConstraints();
        GridBagConstraints constraints = new GridBagConstraints();

        // Labels get zero vertical weight so the extra height goes to the checkbox columns in the
        // next row.
        labelConstraints.weightx = 0.5;
        labelConstraints.weighty = 0.0;
        labelConstraints.anchor = GridBagConstraints.CENTER;

        constraints.weightx = 0.5;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(3, 3, 3, 3);

        add(new JLabel("Hour"), labelConstraints);
        add(new JLabel("Minute"), labelConstraints);
        add(new JLabel("Date"), labelConstraints);
        add(new JLabel("Month"), labelConstraints);
        add(new JLabel("Weekday"), labelConstraints);
        // REMAINDER on the last label ends the header row, so each later column lands under its
        // label.
        labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        labelConstraints.weightx = 1.0;
        add(new JLabel("Preview"), labelConstraints);

        // boxes run down each column, then on to the next column
        JPanel checkHolder = new JPanel(new GridLayout(8, 3, 0, 0));
        // GridLayout fills row by row, so index j * 8 + i puts hours 0 to 7 in the first column, 8
        // to 15 in the second and 16 to 23 in the third.
        for(int i = 0; i < 8; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                checkHolder.add(hourBoxes[j * 8 + i]);
            }
        }

        JPanel outerHolder = new JPanel(new BorderLayout());
        outerHolder.setBorder(BorderFactory.createEtchedBorder());
        outerHolder.add(everyHour, BorderLayout.NORTH);
        outerHolder.add(checkHolder, BorderLayout.CENTER);
        add(outerHolder, constraints);

        checkHolder = new JPanel(new GridLayout(6, 2, 0, 0));
        checkHolder.setBorder(BorderFactory.createEtchedBorder());
        for(int i = 0; i < 6; i++)
        {
            for(int j = 0; j < 2; j++)
            {
                // The same column-major order as the hours: :00 to :25 fill the first column and
                // :30 to :55 the second.
                checkHolder.add(minuteBoxes[j * 6 + i]);
            }
        }
        add(checkHolder, constraints);

        checkHolder = new JPanel(new GridLayout(12, 4, 0, 0));
        for(int i = 0; i < 12; i++)
        {
            for(int j = 0; j < 4; j++)
            {
                // Dates fill row-major, four per row; the 31 dates use 31 of the 48 cells, and the
                // other 17 get empty labels so the grid keeps its shape.
                int index = i * 4 + j;
                if(index < dateBoxes.length)
                {
                    checkHolder.add(dateBoxes[index]);
                } 
                else
                {
                    checkHolder.add(new JLabel(""));
                }
            }
        }
        outerHolder = new JPanel(new BorderLayout());
        outerHolder.setBorder(BorderFactory.createEtchedBorder());
        outerHolder.add(everyDay, BorderLayout.NORTH);
        outerHolder.add(checkHolder, BorderLayout.CENTER);
        add(outerHolder, constraints);

        checkHolder = new JPanel(new GridLayout(6, 2, 0, 0));
        for(int i = 0; i < 6; i++)
        {
            for(int j = 0; j < 2; j++)
            {
                // Jan to Jun fill the first column and Jul to Dec the second.
                checkHolder.add(monthBoxes[j * 6 + i]);
            }
        }
        outerHolder = new JPanel(new BorderLayout());
        outerHolder.setBorder(BorderFactory.createEtchedBorder());
        outerHolder.add(everyMonth, BorderLayout.NORTH);
        outerHolder.add(checkHolder, BorderLayout.CENTER);
        add(outerHolder, constraints);

        checkHolder = new JPanel(new GridLayout(7, 1, 0, 0));
        checkHolder.setBorder(BorderFactory.createEtchedBorder());
        for(int i = 0; i < 7; i++)
        {
            checkHolder.add(weekdayBoxes[i]);
        }
        add(checkHolder, constraints);

        constraints.weightx = 1.0;
        add(new JScrollPane(new JList(previewModel)), constraints);

        // Selecting the defaults after all boxes are wired makes the listeners settle the enabled
        // state. The "every" boxes start unchecked, so checking them here fires their listeners.
        minuteBoxes[0].setSelected(true);
        // Together these defaults give the expression "0 * * * * ", with a trailing space.
        everyHour.setSelected(true);
        everyDay.setSelected(true);
        everyMonth.setSelected(true);

    }

    /**
     * Writes the numbers of the selected boxes as a comma list, or "*" when none is selected,
     * followed by one space. The group is recognised by array identity, which maps each index to
     * its value: minutes i * 5, dates and months i + 1, hours and weekdays i. For example, minute
     * boxes 0 and 3 give "0,15 ".
     */
    protected void appendSelected(JCheckBox[] boxes, StringBuffer buf)
    {
        // Stays true until the first selected box is written, so commas go only between values.
        boolean even = true;
        for(int i = 0; i < boxes.length; i++)
        {
            if(boxes[i].isSelected())
            {
                if(even)
                {
                    even = false;
                } 
                else
                {
                    buf.append(',');
                }

                if(boxes == minuteBoxes)
                {
                    buf.append(i * 5);
                } 
                else
                    if(boxes == dateBoxes)
                    {
                        buf.append(i + 1);
                    } 
                    else
                        if(boxes == monthBoxes)
                        {
                            buf.append(i + 1);
                        } 
                        else
                        {
                            buf.append(i);
                        }
            }
        }
        if(even)
        {
            buf.append('*');
        }
        buf.append(' ');
    }

    /**
     * Date boxes are usable only when everyDay is off and no weekday is selected, so a schedule
     * picks days either by date or by weekday.
     */
    public void updateDateState()
    {
        if(everyDay.isSelected())
        {
            setDateBoxesEnabled(false);
        } 
        else
        {
            setDateBoxesEnabled(!anyWeekdaySelected());
        }
    }

    /**
     * Keeps month boxes unusable while weekdays are chosen without everyDay. If everyMonth must be
     * checked, it is checked and the method returns at once: that check fires stateChanged, which
     * calls this method again with everyMonth set, and that call disables the month boxes.
     */
    public void updateMonthState()
    {
        boolean weekdayOnly = anyWeekdaySelected() && !everyDay.isSelected();
        if(weekdayOnly && !everyMonth.isSelected())
        {
            everyMonth.setSelected(true);
            return;
        }
        if(everyMonth.isSelected())
        {
            setMonthBoxesEnabled(false);
        } 
        else
        {
            if(everyDay.isSelected())
            {
                setMonthBoxesEnabled(true);
            } 
            else
            {
                setMonthBoxesEnabled(!weekdayOnly);
            }
        }
    }

    /**
     * Weekday boxes are disabled under everyDay or whenever a date is selected. If any month box
     * is selected, they stay enabled only while everyMonth is checked; otherwise they are enabled.
     */
    public void updateWeekdayState()
    {
        if(everyDay.isSelected())
        {
            setWeekdayBoxesEnabled(false);
        } 
        else
        {
            if(anyDateSelected())
            {
                setWeekdayBoxesEnabled(false);
            } 
            else
            {
                if(anyMonthSelected())
                {
                    setWeekdayBoxesEnabled(everyMonth.isSelected());
                } 
                else
                {
                    setWeekdayBoxesEnabled(true);
                }
            }
        }
    }

    /**
     * Builds the five space-separated fields in cron order: minute, hour, date, month, weekday.
     * everyDay replaces both the date and the weekday field with "*". The result keeps the
     * trailing space that each field appends.
     */
    public String toCronString()
    {
        StringBuffer buf = new StringBuffer();

        appendSelected(minuteBoxes, buf);
        if(everyHour.isSelected())
        {
            buf.append("* ");
        } 
        else
        {
            appendSelected(hourBoxes, buf);
        }

        if(everyDay.isSelected())
        {
            buf.append("* ");
        } 
        else
        {
            appendSelected(dateBoxes, buf);
        }

        if(everyMonth.isSelected())
        {
            buf.append("* ");
        } 
        else
        {
            appendSelected(monthBoxes, buf);
        }

        if(everyDay.isSelected())
        {
            buf.append("* ");
        } 
        else
        {
            appendSelected(weekdayBoxes, buf);
        }
        return buf.toString();
    }

    /**
     * Wraps the text from toCronString; whatever CronSchedule does with the text decides how that
     * text is used.
     */
    public com.torlaria.util.CronSchedule toCronExpression()
    {
        return new com.torlaria.util.CronSchedule(toCronString());
    }

    public boolean anyDateSelected()
    {
        for(int i = 0; i < dateBoxes.length; i++)
        {
            if(dateBoxes[i].isSelected())
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyMinuteSelected()
    {
        for(int i = 0; i < minuteBoxes.length; i++)
        {
            if(minuteBoxes[i].isSelected())
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyMonthSelected()
    {
        for(int i = 0; i < monthBoxes.length; i++)
        {
            if(monthBoxes[i].isSelected())
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyWeekdaySelected()
    {
        for(int i = 0; i < weekdayBoxes.length; i++)
        {
            if(weekdayBoxes[i].isSelected())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the editor, optionally preloaded from the first argument, in a dialog, and prints the
     * expression once showDialog returns.
     */
    public static void main(String[] args)
    {
        CronEditorPanel editor = new CronEditorPanel();
        if(args.length > 0)
        {
            editor.setFromExpression(new com.torlaria.util.CronSchedule(args[0]));
        }

        OkCancelDialog dialog = new OkCancelDialog(null, "Scheduler Editor", editor);
        dialog.showDialog();
        System.out.println(editor.toCronExpression());
        System.exit(0);
    }

    /**
     * Resets every group and then checks all three "every" boxes, leaving the panel as
     * setFromCronString expects before it applies parsed fields. A box that is already checked
     * does not change state, so setting it again triggers no listener.
     */
    public void clearSelections()
    {
        for(int i = 0; i < weekdayBoxes.length; i++)
        {
            weekdayBoxes[i].setSelected(false);
        }

        for(int i = 0; i < monthBoxes.length; i++)
        {
            monthBoxes[i].setSelected(false);
        }

        for(int i = 0; i < dateBoxes.length; i++)
        {
            dateBoxes[i].setSelected(false);
        }

        // Without the flag, unchecking the last selected minute would make stateChanged check it
        // again, so one old minute would survive the reset.
        clearing = true;
        for(int i = 0; i < minuteBoxes.length; i++)
        {
            minuteBoxes[i].setSelected(false);
        }
        clearing = false;

        for(int i = 0; i < hourBoxes.length; i++)
        {
            hourBoxes[i].setSelected(false);
        }

        everyHour.setSelected(true);
        everyDay.setSelected(true);
        everyMonth.setSelected(true);
    }

    /**
     * Returns early by checking only box 0, which relies on the whole group always being enabled
     * or disabled together; the other two setters do the same.
     */
    protected void setDateBoxesEnabled(boolean b)
    {
        if(dateBoxes[0].isEnabled() == b)
        {
            return;
        }
        for(int i = 0; i < dateBoxes.length; i++)
        {
            dateBoxes[i].setEnabled(b);
        }
    }

    protected void setMonthBoxesEnabled(boolean b)
    {
        if(monthBoxes[0].isEnabled() == b)
        {
            return;
        }
        for(int i = 0; i < monthBoxes.length; i++)
        {
            monthBoxes[i].setEnabled(b);
        }
    }

    /**
     * Fields are read in cron order, split on whitespace. Missing trailing fields keep the
     * defaults set here: minute "0", the others "*". For example, "30 9" gives minute 30 at hour
     * 9, every day and every month.
     */
    public void setFromCronString(String string)
    {
        clearSelections();
        String
            minString = "0",
            hourString = "*", dateString = "*", monthString = "*",
            weekdayString = "*";
        StringTokenizer tok = new StringTokenizer(string);
        if(tok.hasMoreElements())
        {
            minString = tok.nextToken();
        }
        if(tok.hasMoreElements())
        {
            hourString = tok.nextToken();
        }
        if(tok.hasMoreElements())
        {
            dateString = tok.nextToken();
        }
        if(tok.hasMoreElements())
        {
            monthString = tok.nextToken();
        }
        if(tok.hasMoreElements())
        {
            weekdayString = tok.nextToken();
        }

        selectFromField(minuteBoxes, minString);
        if(hourString.equals("*"))
        {
            everyHour.setSelected(true);
        } 
        else
        {
            everyHour.setSelected(false);
            selectFromField(hourBoxes, hourString);
        }

        // Date and weekday share the everyDay box, so only when both are "*" does the panel show
        // every day; if either is given, both are applied to their boxes.
        if(dateString.equals("*") && weekdayString.equals("*"))
        {
            everyDay.setSelected(true);
        } 
        else
        {
            everyDay.setSelected(false);
            selectFromField(dateBoxes, dateString);
            selectFromField(weekdayBoxes, weekdayString);
        }

        if(monthString.equals("*"))
        {
            everyMonth.setSelected(true);
        } 
        else
        {
            everyMonth.setSelected(false);
            selectFromField(monthBoxes, monthString);
        }
    }

    public void setFromExpression(com.torlaria.util.CronSchedule schedule)
    {
        setFromCronString(schedule.getExpression());
    }

    protected void selectFromField(JCheckBox[] boxes, String string)
    {
        StringTokenizer st = new StringTokenizer(string, ", \t\n\r");
        while(st.hasMoreElements())
        {
            String s = st.nextToken();
            int value;
            if(s.equals("*"))
            {
                // a wildcard leaves no single box of this field selected
                for(int i = 0; i < boxes.length; i++)
                {
                    boxes[i].setSelected(false);

                }
                continue;
            } 
            else
            {
                value = Integer.parseInt(s);
                if(boxes == minuteBoxes)
                {
                    // Integer division maps any minute to the box at or below it: "7" becomes 1,
                    // the ":05" box, and "59" becomes 11, the ":55" box.
                    value /= 5;
                } 
                else
                    if(boxes == dateBoxes || boxes == monthBoxes)
                    {
                        // Date and month numbers start at 1, so "1" selects box 0 and "0" becomes
                        // -1, which is skipped below.
                        value--;

                    }
            }
            
            if(value < 0)
            {
                continue;//skip it
            }

            // Values past the end of the group, such as date 32 or hour 24, are ignored instead of
            // raising an index error.
            if(value < boxes.length)
            {
                boxes[value].setSelected(true);
            }
        }
    }

    protected void setWeekdayBoxesEnabled(boolean b)
    {
        if(weekdayBoxes[0].isEnabled() == b)
        {
            return;
        }
        for(int i = 0; i < weekdayBoxes.length; i++)
        {
            weekdayBoxes[i].setEnabled(b);
        }
    }

    /**
     * A button's ChangeEvent can also fire on model changes other than selection, such as rollover
     * or press. Each branch therefore recomputes enabled states from the current selections rather
     * than toggling them, so repeated events give the same result.
     */
    public void stateChanged(ChangeEvent e)
    {
        if(e.getSource() == everyDay)
        {
            updateDateState();
            updateMonthState();
            updateWeekdayState();
            return;
        }
        if(e.getSource() == everyMonth)
        {
            updateMonthState();
            updateWeekdayState();
            return;
        }
        
        if(e.getSource() == everyHour)
        {
            boolean enabled = !everyHour.isSelected();
            for(int i = 0; i < hourBoxes.length; i++)
            {
                hourBoxes[i].setEnabled(enabled);
            }
            return;
        }
        // Sources without a "cron.type" property and outside the three "every" boxes are ignored.
        Object o = ((JComponent)e.getSource()).getClientProperty("cron.type");
        if(o == null)
        {
            return;
        }
        
        String type = (String)o;
        if(type.equals("date") || type.equals("month"))
        {
            updateWeekdayState();
            return;
        }
        if(type.equals("weekday"))
        {
            updateDateState();
            updateMonthState();
            return;
        }
        if(type.equals("min"))
        {
            // keep at least one minute selected
            if(anyMinuteSelected() || clearing)
            {
                 return;
            }
             else
                 ((JCheckBox)e.getSource()).setSelected(true);
        }
    }

}
