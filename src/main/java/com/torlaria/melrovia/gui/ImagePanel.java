package com.torlaria.melrovia.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import com.melrovia.FileInfoEntity;
import com.melrovia.FsEntry;
import com.melrovia.IsoImageWriter;
import com.melrovia.ResourceFork;
import com.melrovia.StreamEntity;
import com.melrovia.Visitor;
import com.melrovia.WriteListener;
import com.torlaria.splash.GuiUtils;
import com.torlaria.splash.ImageLoader;
import com.torlaria.splash.ImageSlideshow;
import com.torlaria.splash.ImageView;
import com.torlaria.splash.ListLayout;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.splash.ValidatingLabel;

/**
 * Execution panel
 **/

public class ImagePanel extends JPanel
                              implements WriteListener {
    /**
     * Enumeration: initial state
     **/
    private static final int STAGE_INITIAL = 0;
    /**
     * Enumeration: file system catalogue build step
     **/
    private static final int STAGE_BUILD = 1;
    /**
     * Enumeration: ISO9660 step
     **/
    private static final int STAGE_ISO = 2;
    /**
     * Enumeration: Joliet step
     **/
    private static final int STAGE_JOLIET = 3;
    /**
     * Enumeration: HFS step
     **/
    private static final int STAGE_HFS = 4;
    /**
     * Enumeration: allocation step
     **/
    private static final int STAGE_ALLOCATE = 5;
    /**
     * Enumeration: writing step
     **/
    private static final int STAGE_WRITE = 6;
    /**
     * Enumeration: final state
     **/
    private static final int STAGE_COMPLETE = 7;
    /**
     * Auxiliary class to retrieve resources
     **/
    private static final ImageLoader imageLoader = new ImageLoader(ImagePanel.class, false);
    /**
     * Failed step icon
     **/
    private static final Icon crossIcon = IconRegistry.getIcon("xmark");
    /**
     * Arrow icon
     **/
    private static final Icon arrowIcon = IconRegistry.getIcon("arrow");
    /**
     * Checkmark icon
     **/
    private static final Icon checkIcon = IconRegistry.getIcon("checkmark");
    /**
     * Pending action icon
     **/
    private static final Icon pendingIcon = IconRegistry.getIcon("pending");
    /**
     * Writing finished
     **/
    private static final Image doneImage = ImagePanel.imageLoader.getImage("images/write_done.gif");
    /**
     * Writing failed
     **/
    private static final Image badImage = ImagePanel.imageLoader.getImage("images/write_bad.gif");
    /**
     * Animation icon 1
     **/
    private static final Image[] cdaFrames = new Image[]{ImagePanel.imageLoader.getImage("images/write_cda_1.gif"), ImagePanel.imageLoader.getImage("images/write_cda_2.gif"), ImagePanel.imageLoader.getImage("images/write_cda_3.gif"), ImagePanel.imageLoader.getImage("images/write_cda_4.gif")};
    /**
     * Animation icon 2
     **/
    private static final Image[] cdbFrames = new Image[]{ImagePanel.imageLoader.getImage("images/write_cdb_1.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_2.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_3.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_4.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_5.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_6.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_7.gif"), ImagePanel.imageLoader.getImage("images/write_cdb_8.gif")};
    /**
     * Text mask for the elapsed time
     **/
    private static MessageFormat elapsedFormat;
    /**
     * Error dialog options
     **/
    private static String[] errorOptions;
    /**
     * Error dialog message text
     **/
    private static String errorMessage;
    /**
     * Resource bundle for this package
     **/
    private static ResourceBundle messages;
    /**
     * Resource bundle for error messages
     **/
    private static ResourceBundle errorMessages;
    /**
     * Current progress state
     **/
    int stage = 0;
    /**
     * Set once the operation has failed
     **/
    private boolean failed = false;
    /**
     * Image panel: used to switch between the animation and the status image
     **/
    JPanel imagePanel;
    /**
     * Images: first animation
     **/
    ImageSlideshow cdaAnimation;
    /**
     * Images: second animation
     **/
    ImageSlideshow cdbAnimation;
    /**
     * Common progress meter
     **/
    JProgressBar totalProgress;
    /**
     * Precise progress meter for currently written file
     **/
    JProgressBar fileProgress;
    /**
     * Labels of the statistics and progress meters
     **/
    JLabel filesValue, fileBytesValue, cdSpaceValue, elapsedValue, elapsedLabel, progressText, totalLabel;
    /**
     * Number of files written
     **/
    long filesWritten;
    /**
     * Number of bytes written to the disk image
     **/
    long bytesWritten;
    /**
     * Size of file contents to be written
     **/
    long totalBytes;
    /**
     * Size of the whole image including disk formatting information
     **/
    long totalSize;
    /**
     * Times the writing started and finished, for the elapsed time
     **/
    long startTime, finishTime;
    long reservedBytes;
    long sessionBytes;
    JLabel spaceLabel;
    JLabel prepareLabel, isoLabel, jolietLabel, hfsLabel, allocateLabel, writeLabel;
    /**
     * Set only by the Ignore all button and never cleared.
     */
    private boolean ignoreAll = false;
    /**
     * Guards the throttle checks in scheduleRepaint.
     */
    private Object lock = new Object();
    private boolean repaintPending = false;
    /**
     * End of the window in which repaintPending is believed; after it, the flag is cleared.
     */
    private long throttleUntil;
    /**
     * scheduleRepaint drops updates up to this time; 0 lets the next one through.
     */
    private long updateNotBefore;
    private long throttleInterval = 3000L;
    /**
     * Task: update counters
     **/
    private final Runnable refreshCountsTask = new CounterUpdater(this);
    /**
     * Task: update image or label
     **/
    private final Runnable refreshProgressTask = new ProgressUpdater(this);
    /**
     * Task: update counters of written bytes
     **/
    private final Runnable refreshBytesTask = new TimeUpdater(this);
    /**
     * Name of the file being written
     **/
    private String currentFile = " ";
    /**
     * Size of the ISO session written on the disk
     **/
    private long writtenSectors;
    /**
     * Free space remaining on the disk
     **/
    private long freeSectors;
    /**
     * Maximum ISO session size for the disk
     **/
    private long totalSectors;
    /**
     * Task: update progress widgets and current file name text
     **/
    private final Runnable refreshFileTask = new ProgressRefresher(this);
    /**
     * Buffer for transient string values
     **/
    private static StringBuffer textBuffer;

    /**
     * Creates the panel and registers it with the writer
     *
     * @param writer Disk image writer object
     */
    public ImagePanel(IsoImageWriter writer) {
        // The whole build sits in one try: if the static bundles failed to load, the first
        // getString throws and the pane stays partly built, with later widget fields left null.
        super(new BorderLayout());
        try {
            final Border border = BorderFactory.createEmptyBorder(8, 8, 8, 8);
            setBorder(border);
            writer.addListener(this);
            final JPanel buildPanel = new JPanel(new ListLayout());
            // Alignment 2 is SwingConstants.LEFT, keeping icon and text at the left edge.
            prepareLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.Build.name"), arrowIcon, 2);
            buildPanel.add(prepareLabel);
            // Sub-step labels get the arrow icon's width as layout constraint
            final Integer indent = new Integer(arrowIcon.getIconWidth());
            isoLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.ISO.name"), pendingIcon, 2);
            buildPanel.add(isoLabel, indent);
            jolietLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.Joliet.name"), pendingIcon, 2);
            buildPanel.add(jolietLabel, indent);
            hfsLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.HFS.name"), pendingIcon, 2);
            buildPanel.add(hfsLabel, indent);
            allocateLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.Allocate.name"), pendingIcon, 2);
            // Allocate and write are top-level steps, so they get no indent constraint.
            buildPanel.add(allocateLabel);
            writeLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.step.Write.name"), pendingIcon, 2);
            buildPanel.add(writeLabel);
            final Box leftPanel = Box.createVerticalBox();
            leftPanel.add(Box.createVerticalStrut(10));
            leftPanel.add(buildPanel);
            leftPanel.add(Box.createVerticalGlue());
            // Joliet is hidden whenever ISO9660 is off, even if Joliet itself is enabled.
            if (!writer.getCDInfo().isIsoEnabled()) {
                isoLabel.setVisible(false);
                jolietLabel.setVisible(false);
            }
            if (!writer.getCDInfo().isJolietEnabled()) {
                jolietLabel.setVisible(false);
            }
            if (!writer.getCDInfo().isMacHFSEnabled()) {
                hfsLabel.setVisible(false);
            }
            final Insets labelMargin = new Insets(8, 2, 0, 2);
            final GridBagConstraints labelRight = new GridBagConstraints();
            labelRight.gridx = 0;
            labelRight.insets = labelMargin;
            // Anchor 17 is GridBagConstraints.WEST and 13 is EAST; captions sit in column 0 and
            // values in column 1.
            labelRight.anchor = 17;
            final GridBagConstraints valueLeft = new GridBagConstraints();
            valueLeft.gridx = 1;
            valueLeft.insets = labelMargin;
            valueLeft.anchor = 13;
            // gridwidth 0 is REMAINDER, so each value ends its row and the next caption starts a
            // new one.
            valueLeft.gridwidth = 0;
            valueLeft.weightx = 1.;
            final JPanel statsPanel = new JPanel(new GridBagLayout());
            statsPanel.add(new JLabel(ImagePanel.messages.getString("ImageWritingPane.stat.Files")), labelRight);
            filesValue = new ValidatingLabel("", 4);
            statsPanel.add(filesValue, valueLeft);
            statsPanel.add(new JLabel(ImagePanel.messages.getString("ImageWritingPane.stat.FileBytes")), labelRight);
            fileBytesValue = new ValidatingLabel("", 4);
            statsPanel.add(fileBytesValue, valueLeft);
            statsPanel.add(new JLabel(ImagePanel.messages.getString("ImageWritingPane.stat.CDSpace")), labelRight);
            cdSpaceValue = new ValidatingLabel("", 4);
            statsPanel.add(cdSpaceValue, valueLeft);
            elapsedLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.stat.ElapsedTime"));
            statsPanel.add(elapsedLabel, labelRight);
            elapsedValue = new ValidatingLabel(" ", 4);
            statsPanel.add(elapsedValue, valueLeft);
            // The blank label added last takes all spare height, pushing the rows to the top.
            valueLeft.weighty = 1.;
            statsPanel.add(new JLabel(" "), valueLeft);
            elapsedLabel.setVisible(false);
            // Minimum widths keep the value labels from collapsing while their text is still
            // empty.
            filesValue.setMinimumSize(new Dimension(30, 10));
            fileBytesValue.setMinimumSize(new Dimension(30, 10));
            cdSpaceValue.setMinimumSize(new Dimension(30, 10));
            final Box rightPanel = Box.createVerticalBox();
            rightPanel.add(Box.createVerticalStrut(10));
            rightPanel.add(statsPanel);
            rightPanel.add(Box.createVerticalGlue());
            // Both bars run from 0 to 100, so values set on them are percentages.
            fileProgress = new JProgressBar(0, 100);
            fileProgress.setStringPainted(true);
            fileProgress.setVisible(false);
            progressText = new ValidatingLabel(" ", 2);
            progressText.setAlignmentX(1.0f);
            progressText.setVisible(false);
            totalLabel = new JLabel(ImagePanel.messages.getString("ImageWritingPane.stat.progress.Total"), 2);
            totalLabel.setAlignmentX(1.0f);
            totalLabel.setVisible(false);
            totalProgress = new JProgressBar(0, 100);
            totalProgress.setStringPainted(true);
            totalProgress.setVisible(false);
            final Container progressPanel = new JPanel(new GridBagLayout());
            final GridBagConstraints progressWidget = new GridBagConstraints();
            // Fill 2 is HORIZONTAL and anchor 18 NORTHWEST; each widget stretches across column 1
            // and ends its row.
            progressWidget.fill = 2;
            progressWidget.weightx = 1.;
            progressWidget.anchor = 18;
            progressWidget.gridx = 1;
            progressWidget.gridwidth = 0;
            progressWidget.insets = new Insets(2, 2, 2, 2);
            final GridBagConstraints progressHeader = new GridBagConstraints();
            // Fill 3 is VERTICAL; the strut spans four rows, one for each progress widget.
            progressHeader.fill = 3;
            progressHeader.weighty = 1.;
            progressHeader.gridx = 0;
            progressHeader.gridy = 0;
            progressHeader.anchor = 17;
            progressHeader.gridwidth = 1;
            progressHeader.gridheight = 4;
            // Reserves a column 25% taller than the four progress widgets, so the panel keeps its
            // height while they are still hidden.
            progressPanel.add(Box.createVerticalStrut((int) ((progressText.getPreferredSize().height + fileProgress.getPreferredSize().height + totalLabel.getPreferredSize().height + totalProgress.getPreferredSize().height) * 1.25)), progressHeader);
            progressPanel.add(progressText, progressWidget);
            progressPanel.add(fileProgress, progressWidget);
            progressPanel.add(totalLabel, progressWidget);
            progressPanel.add(totalProgress, progressWidget);
            final Box mainPanel = Box.createHorizontalBox();
            mainPanel.add(Box.createHorizontalStrut(10));
            mainPanel.add(leftPanel);
            mainPanel.add(Box.createHorizontalStrut(20));
            mainPanel.add(rightPanel);
            mainPanel.add(Box.createHorizontalStrut(10));
            final Container rootPanel = Box.createVerticalBox();
            rootPanel.add(Box.createVerticalStrut(10));
            rootPanel.add(mainPanel);
            rootPanel.add(Box.createVerticalStrut(10));
            rootPanel.add(progressPanel);
            rootPanel.add(Box.createVerticalStrut(10));
            // An invisible strut 25% wider than the main panel sets the minimum width of the pane.
            rootPanel.add(Box.createHorizontalStrut((int) (mainPanel.getPreferredSize().width * 1.25)));
            this.add(rootPanel, "Center");
            cdaAnimation = new ImageSlideshow(300, ImagePanel.cdaFrames);
            cdbAnimation = new ImageSlideshow(300, ImagePanel.cdbFrames);
            (imagePanel = new JPanel(new BorderLayout())).setPreferredSize(new Dimension(64, 64));
            imagePanel.add(cdaAnimation, "Center");
            // The first animation is the one shown; markStagesFailed later replaces it with the
            // failure image.
            this.add(imagePanel, "West");
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Switch to a new writing mode
     *
     * @param modeTo New operation code > stage
     */
    private void setStage(final int modeTo) {
        try {
            // After a failure the step indicators keep the cross icon and no later stage may
            // overwrite them.
            if (failed) {
                return;
            }
            // Stages only move forward: a repeated or older stage code is ignored, so a late
            // callback cannot rewind the step icons.
            if (modeTo <= this.stage) {
                return;
            }
            this.stage = modeTo;
            // Clears the time gate so the first scheduled repaint of the new stage is not delayed.
            updateNotBefore = 0;
            // The task gets modeTo rather than reading the field later, so it paints exactly the
            // stage recorded here.
            final Runnable refreshTask = new ProgressStateUpdater(modeTo, this);
            // invokeAndWait cannot be called on the event dispatch thread itself, so on that
            // thread the update runs directly.
            if (SwingUtilities.isEventDispatchThread()) {
                refreshTask.run();
                return;
            }
            try {
                // Waits so the step icons match the stage before the writer carries on; if the
                // wait fails, the stage is still recorded and the icons catch up later.
                SwingUtilities.invokeAndWait(refreshTask);
            } catch (Exception iwe) {
                // Do not even log the error. Just update the interface at the next possible moment.
            }
            // Gives the event dispatch thread a chance to paint the new stage before the writer
            // carries on.
            Thread.yield();

        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Mark the current operation failed and flag the current stage step indicator.
     */
    public void markStagesFailed() {
        // Set first so setStage ignores any stage reported afterwards and the cross icon stays in
        // place.
        failed = true;
        cdaAnimation.stop();
        cdbAnimation.stop();
        // The animation is replaced, not hidden, so the failure image becomes the only child of
        // the image area.
        imagePanel.removeAll();
        imagePanel.add(new ImageView(ImagePanel.badImage));
        // Values 0 and 1 both mark the build step, since a failure before the first stage is
        // reported is shown against the build step; STAGE_COMPLETE and above mark nothing.
        switch (stage) {
            case 0:
            case 1: { prepareLabel.setIcon(crossIcon); break; }
            case 2: { isoLabel.setIcon(crossIcon); break; }
            case 3: { jolietLabel.setIcon(crossIcon); break; }
            case 4: { hfsLabel.setIcon(crossIcon); break; }
            case 5: { allocateLabel.setIcon(crossIcon); break; }
            case 6: { writeLabel.setIcon(crossIcon); break; }
            default: {break;}
        }

    }

    /**
     * Display an exception dialog
     *
     * @param writer Disk image writer instance
     * @param e      Exception
     * @param file   File which has caused the exception
     * @return 1 to ignore, 2 to retry, 0 to cancel
     */
    public int onError(final IsoImageWriter writer, final Exception e, final String file) {
        // Once the user picks "Ignore all", every later error is ignored without a dialog for the
        // rest of this pane's life.
        if (this.ignoreAll) {
            // 1 is the same code the Ignore button gives.
            return 1;
        }
        Object[] tags = {file, e.toString()};

        // The options array holds Ignore, Ignore all, Retry, Cancel, so the returned index is the
        // button position: 0 ignore, 1 ignore all, 2 retry, 3 cancel; closing the dialog gives
        // CLOSED_OPTION.
        switch (JOptionPane.showOptionDialog(this, MultiLineLabel.createLabel(MessageFormat.format(ImagePanel.errorMessage, tags)), ImagePanel.errorMessages.getString("ImageWritingPane.error.title"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, ImagePanel.errorOptions, ImagePanel.errorOptions[0])) {
            // Closing the dialog counts as cancel but, unlike the Cancel button, leaves the step
            // icons unchanged.
            case JOptionPane.CLOSED_OPTION:
                return 0;
            case JOptionPane.YES_OPTION:
                return 1;
            // Index 1 is Ignore all: it sets the flag for the rest of this pane's life and then
            // answers as a plain ignore.
            case 1: {
                this.ignoreAll = true;
                return 1;
            }
            // Index 2 is Retry and is returned unchanged as the retry code.
            case 2: {
                return 2;
            }
            // Only Cancel reaches here, and it flags the current step as failed before returning
            // 0.
            default: {
                this.markStagesFailed();
                return 0;
            }
        }
    }

    /**
     * Throttle a task and execute it on the event dispatch thread
     *
     * @param task Task to execute
     */
    private void scheduleRepaint(final Runnable task) {
        try {
            final long millis = System.currentTimeMillis();
            synchronized (this.lock) {
                // A repaint counts as pending only until throttleUntil passes; after that a stuck
                // flag is cleared so updates resume even if the previous task never reset it.
                if (this.throttleUntil < millis) {
                    this.repaintPending = false;
                }
                if (this.repaintPending) {
                    return;
                }
                // setStage and onImageSize reset updateNotBefore to 0, so a stage change or a new
                // byte total always gets through this check.
                if (millis <= this.updateNotBefore) {
                    // A repaint is dropped, not deferred, so the screen shows the state only as of
                    // the next update that gets through.
                    return;
                }
            }
            // These two writes happen outside the lock, so two threads passing the checks together
            // can both schedule a task.
            this.repaintPending = true;
            // The window is twice the interval: with the default 3000 ms, a pending flag left set
            // blocks later updates for at most 6000 ms.
            this.throttleUntil = millis + this.throttleInterval * 2;
            try {
                // Blocks the writer thread until the task has run on the event dispatch thread, so
                // the writer can never queue updates faster than the screen is refreshed.
                SwingUtilities.invokeAndWait(new ScheduledRunner(task, this));
            } catch (Exception iwe) {
            }
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * File was written to disk
     *
     * @param writer Disk image writer object
     * @param file   Processed entry
     */
    public void onFound(final IsoImageWriter writer, final FsEntry file) {
        try {
            // Called for its result only as a check; a null entry throws here and goes to the
            // error reporter.
            file.getFileName();
            if (file instanceof StreamEntity) {
                ++this.filesWritten;
                // Only stream entries count as files; a file-info entry also adds its resource
                // fork length, so a 1000-byte entry with a 200-byte fork adds 1200 bytes.
                this.bytesWritten += ((StreamEntity) file).getDataLength();
                if (file instanceof FileInfoEntity) {
                    final ResourceFork fork = ((FileInfoEntity) file).getKind();
                    if (fork != null) {
                        this.bytesWritten += fork.getLength();
                    }
                }
            }
            // Counters change on every entry but the repaint is throttled, so the labels can lag
            // behind the totals.
            this.scheduleRepaint(this.refreshCountsTask);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Disk image build started
     *
     * @param writer Disk image writer object
     */
    public void onBuildStart(final IsoImageWriter writer) {
        // Build start is stage 1; setStage ignores it if a later stage was already reached.
        this.setStage(1);
    }

    /**
     * Disk image build status report
     *
     * @param writer      Disk image writer object
     * @param stage       Stage code
     * @param writtenSize Size of the written session
     * @param unusedSize  Space free in the current session
     * @param totalSize   Maximum image size
     */
    public void onVolume(final IsoImageWriter writer, final int stage, final long writtenSize, final long unusedSize, final long totalSize) {
        try {
            // Writer stage codes 0, 1 and 2 map to ISO, Joliet and HFS; other codes change no step
            // but still update the sector counters.
            switch (stage) {
                case 0: {
                    this.setStage(2);
                    break;
                }
                case 1: {
                    this.setStage(3);
                    break;
                }
                case 2: {
                    this.setStage(4);
                    break;
                }
            }
            // Sector counts are stored as reported, even for stage codes that change no step.
            this.writtenSectors = writtenSize;
            this.freeSectors = unusedSize;
            this.totalSectors = totalSize;
            this.scheduleRepaint(this.refreshProgressTask);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Allocation of the disk image
     *
     * @param writer         Disk image writer object
     * @param sectors        Sector count
     * @param sessionSectors Number of sectors of the session
     * @param file           File entry
     **/
    public void onAllocate(final IsoImageWriter writer, final long sectors, final long sessionSectors, final Visitor file) {
        try {
            this.setStage(5);
            // Sectors are 2048 bytes: a session of 300000 sectors gives 614400000 bytes.
            this.totalBytes = sessionSectors * 2048;
            this.scheduleRepaint(this.refreshBytesTask);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Total number of bytes to be written becomes known
     *
     * @param writer Disk image writer object
     * @param totalBytes    Total number of bytes to write
     **/
    public void onImageSize(final IsoImageWriter writer, final long totalBytes) {
        try {
            // Whichever of onAllocate and onImageSize runs last decides the byte total.
            this.totalBytes = totalBytes;
            // A new byte total is shown at once, bypassing the time gate.
            this.updateNotBefore = 0;
            this.scheduleRepaint(this.refreshBytesTask);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Disk image built
     *
     * @param writer Disk image writer object
     */
    public void onDone(final IsoImageWriter writer) {
        // Blocks the writer thread until the final panel state has been built on the event
        // dispatch thread.
        try {
            // Failures while waiting for the final panel update are ignored, so the finished state
            // may not be shown if the dispatch is interrupted.
            SwingUtilities.invokeAndWait(new PanelInitializer(this));
        } catch (Exception iwe) {
        }
    }

    /**
     * Current file
     *
     * @param writer      Disk image writer object
     * @param writtenSize Size of the session
     * @param unusedSize  Free space in the session
     * @param totalSize   Session size limit
     * @param file        File currently being written
     */
    public void onWrite(final IsoImageWriter writer, final long writtenSize, final long unusedSize, final long totalSize, final Visitor file) {
        try {
            // Called once per file; after the first call setStage ignores the repeats.
            this.setStage(6);
            // Converts the session limit from 2048-byte sectors to bytes, while totalSectors keeps
            // the raw sector count.
            this.totalSize = totalSize * 2048;
            // A null file makes toString throw, which goes to the error reporter and skips the
            // counter updates.
            this.currentFile = file.toString();
            this.writtenSectors = writtenSize;
            this.freeSectors = unusedSize;
            this.totalSectors = totalSize;
            this.scheduleRepaint(this.refreshFileTask);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Show size with a suffix
     *
     * @param size Data size in bytes
     * @return Formatted text
     */
    public static String formatBytes(final long size) {
        try {
            return GuiUtils.formatByteCount(size);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
            // Returns null when formatting fails, so callers must tolerate a null label text.
            return null;
        }
    }

    /**
     * Render a value scaled by 100 as a decimal number
     *
     * @param value  Scaled integer value
     * @param suffix Suffix
     * @return Text
     */
    private static String formatScaled(final int value, final String suffix) {
        // Shares one static buffer, so calls must stay on a single thread, normally the event
        // dispatch thread.
        ImagePanel.textBuffer.setLength(0);
        // With a value scaled by 100, 1234 and suffix "%" give "12.34%".
        ImagePanel.textBuffer.append(String.valueOf(value / 100));
        ImagePanel.textBuffer.append('.');
        // The remainder is not zero-padded: 1205 gives "12.5" rather than "12.05", and negative
        // values show a sign in both parts.
        ImagePanel.textBuffer.append(String.valueOf(value % 100));
        ImagePanel.textBuffer.append(suffix);
        return ImagePanel.textBuffer.toString();
    }

    /**
     * Static accessors give the helper task classes read access to this pane's private state.
     */
    static long getTotalSectors(ImagePanel object) {
        return object.totalSectors;
    }

    static long getWrittenSectors(ImagePanel object) {
        return object.writtenSectors;
    }

    static long getFreeSectors(ImagePanel object) {
        return object.freeSectors;
    }

    static String getCurrentFile(ImagePanel object) {
        return object.currentFile;
    }

    /**
     * Stage codes run from 1 for build to 7 for complete, in the order the writer reports them.
     */
    static int getPrepareStage() {
        return STAGE_BUILD;
    }

    static Icon getArrowIcon() {
        return arrowIcon;
    }

    static long getThrottleInterval(ImagePanel object) {
        return object.throttleInterval;
    }

    /**
     * Also changes the pending-flag window, which scheduleRepaint sets to twice this value.
     */
    static void setThrottleInterval(ImagePanel object, long interval) {
        object.throttleInterval = interval;
    }

    static int getIsoStage() {
        return STAGE_ISO;
    }

    static Runnable getFilesTask(ImagePanel object) {
        return object.refreshCountsTask;
    }

    static int getJolietStage() {
        return STAGE_JOLIET;
    }

    static Icon getCheckIcon() {
        return checkIcon;
    }

    static int getHfsStage() {
        return STAGE_HFS;
    }

    static int getAllocateStage() {
        return STAGE_ALLOCATE;
    }

    static int getWriteStage() {
        return STAGE_WRITE;
    }

    static Runnable getBytesTask(ImagePanel object) {
        return object.refreshBytesTask;
    }

    static int getDoneStage() {
        return STAGE_COMPLETE;
    }

    static Image getDoneImage() {
        return doneImage;
    }

    static MessageFormat getElapsedFormat() {
        return elapsedFormat;
    }

    static boolean isRepaintPending(ImagePanel object) {
        return object.repaintPending;
    }

    static void setRepaintPending(ImagePanel object, boolean pending) {
        object.repaintPending = pending;
    }

    static long getUpdateNotBefore(ImagePanel object) {
        return object.updateNotBefore;
    }

    /**
     * Lets helper tasks push back the next repaint; scheduleRepaint drops updates until this time
     * passes.
     */
    static void setUpdateNotBefore(ImagePanel object, long updateNotBefore) {
        object.updateNotBefore = updateNotBefore;
    }

    /**
     * Static form of setStage, with the same forward-only and after-failure rules.
     */
    static void setStage(ImagePanel object, int mode) {
        object.setStage(mode);
    }

    static {
        // Runs before any instance exists; a missing key stops the block there and leaves the
        // fields after it null.
        try {
            messages = Messages.getGuiBundle();
            errorMessages = Messages.getErrorBundle();
            elapsedFormat = new MessageFormat(ImagePanel.messages.getString("ImageWritingPane.stat.ElapsedTime.format"));
            (ImagePanel.errorOptions = new String[4])[0] = ImagePanel.errorMessages.getString("ImageWritingPane.error.Ignore.name");
            ImagePanel.errorOptions[1] = ImagePanel.errorMessages.getString("ImageWritingPane.error.IgnoreAll.name");
            ImagePanel.errorOptions[2] = ImagePanel.errorMessages.getString("ImageWritingPane.error.Retry.name");
            ImagePanel.errorOptions[3] = ImagePanel.errorMessages.getString("ImageWritingPane.error.Cancel.name");
            // onError formats this text with the file name as {0} and the exception text as {1}.
            ImagePanel.errorMessage = ImagePanel.errorMessages.getString("ImageWritingPane.error.msg");
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
        // Created outside the try so formatScaled still has a buffer if loading the bundles fails.
        textBuffer = new StringBuffer();
    }
}
