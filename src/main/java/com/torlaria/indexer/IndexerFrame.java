/*
 * Shows a form for a directory, an index name and file extensions, with Browse, Index and Exit
 * buttons and a status line. Browse opens a file chooser and fills the directory and index name
 * fields; startIndexing turns the extensions into file patterns and starts an IndexTask on its own
 * thread, with a listener that reports through a LabelUpdater bound to the status label.
 */
package com.torlaria.indexer;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The client GUI for the index tool.
 */
public class IndexerFrame extends JFrame {

  JTextField directoryField, indexNameField, extensionsField;

  JLabel statusLabel;

  JButton browseButton, indexButton, exitButton;

  public IndexerFrame(String name) {
    super(name);
    addWindowListener(new CloseListener());

    getContentPane().setLayout(new GridLayout(5, 1));

    Container c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c.add(new JLabel("Directory:"));
    c.add(directoryField = new JTextField("", 40));
    c.add(browseButton = new JButton("Browse"));
    getContentPane().add(c);

    c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c.add(new JLabel("Index Name:"));
    c.add(indexNameField = new JTextField("index", 40));
    getContentPane().add(c);

    c = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c.add(new JLabel("Extensions:"));
    c.add(extensionsField = new JTextField("html htm txt", 40));
    getContentPane().add(c);

    c = new JPanel(new FlowLayout(FlowLayout.CENTER));
    c.add(indexButton = new JButton("Index"));
    c.add(exitButton = new JButton("Exit"));
    getContentPane().add(c);

    getContentPane().add(statusLabel = new JLabel());

    browseButton.addActionListener(new StartActionListener(this));
    indexButton.addActionListener(new StopActionListener(this));
    exitButton.addActionListener(new ExitActionListener());

    setSize(300, 200);
    pack();
    show();

  }

  protected void browse() {
    String dirName = directoryField.getText();
    JFileChooser fc;
    if (dirName.length() > 0) {
      fc = new JFileChooser(dirName);
    } else {
      fc = new JFileChooser();
    }
    fc.setDialogTitle("Choose Directory to Index");
    fc.setFileFilter(new DirectoryFilter());
    // Any result but cancel is taken; both fields come from the parent of the chosen entry, so
    // choosing /docs/site sets the directory to /docs and the index name to /docs/index.
    if (fc.showDialog(this, "Select") != JFileChooser.CANCEL_OPTION) {
      File dir = fc.getSelectedFile();
      directoryField.setText(dir.getParent());
      indexNameField.setText(dir.getParent() + File.separator + "index");
    }
  }

  protected void startIndexing() {
    // Extensions may be split by spaces, commas, tabs or line breaks; the default "html htm txt"
    // gives the patterns *.html, *.htm and *.txt.
    StringTokenizer tok = new StringTokenizer(extensionsField.getText(), " \n\r\t,");
    if (!tok.hasMoreElements()) {
      return;
    }
    String patterns[] = new String[tok.countTokens()];
    int i = 0;
    while (tok.hasMoreElements()) {
      patterns[i++] = "*." + tok.nextToken();
    }
    File startDir = new File(directoryField.getText());
    // A missing, non-directory or unreadable start path ends the call quietly, with no status
    // shown.
    if (!startDir.exists()) {
      return;
    }
    if (!startDir.isDirectory()) {
      return;
    }
    if (!startDir.canRead()) {
      return;
    }
    LabelUpdater updater = new LabelUpdater(this, statusLabel);
    StatusIndexerListener listener = new StatusIndexerListener(updater);
    // Indexing runs off the Swing event thread, so the window stays responsive while it works.
    new Thread(new IndexTask(startDir, patterns, listener, this)).start();

  }

  public static void main(String args[]) {
    new IndexerFrame("PortableWeb Indexer");
  }
}
