/*
 * Holds a title and a description. Field initializers run before the two-argument constructor
 * body, so that constructor overwrites the defaults "" and DecodingPane.rawLabel.
 */
package com.torlaria.melrovia.gui;

final class LabelPair
    {
    public LabelPair()
        {
        super();
        }

    public LabelPair(String _title, String _desc)
        {
        this();
        title = _title;
        description = _desc;
        }

    String title = "";
    String description = DecodingPane.rawLabel;
    } /* class LabelPair */
