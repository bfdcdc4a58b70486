/*
 * Base for modal dialogs owned by the main frame. The constructor builds a footer of OK and Cancel
 * buttons plus a hidden option button. It routes their clicks and the title-bar close request to
 * abstract handlers that each subclass implements. Subclasses put their content in the center of
 * the content pane, may hide Cancel or reveal the option button, and then call pack(boolean) to
 * size the window and set the initial focus. The first focused button is chosen from Cancel's
 * visibility at pack time.
 */
package com.brasavia.naaccrprep.gui.dialog;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.ui.FlatButtonUI;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public abstract class Dialog extends JDialog {

    public enum DialogResult {OK, CANCEL}

    protected final MainFrame _owner;
    protected final JButton _okBtn, _cancelBtn, _optionBtn;

    protected abstract void eventCancelClick();

    protected abstract void eventOKClick();

    protected abstract void eventWindowClosing();

    public abstract List<Component> getFocusTraversableComponents();

    public Dialog(MainFrame owner, String title, int w, int h) {
        super(owner, title);
        _owner = owner;
        // Document modality blocks input to the owner frame while the dialog is open. It also
        // makes setVisible(true) wait until the dialog is disposed, which subclasses can use to
        // read a result after showing.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(title);
        setName("dialog");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setPreferredSize(new Dimension(w, h));
        // With this setting the window closes only if the subclass's eventWindowClosing disposes
        // it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                eventWindowClosing();
            }
        });

        // -----------------------
        // LOGO for Title bar
        // -----------------------

        setIconImages(UtilityFunctions.getIconImages());

        // -----------------------
        // Bottom row
        // -----------------------

        _cancelBtn = UtilityFunctions.createButton("Cancel", "", null, e -> eventCancelClick());
        // Cancel's fixed 74x22 size is the template the other two buttons copy, so all footer
        // buttons match.
        _cancelBtn.setPreferredSize(new Dimension(74, 22));
        _cancelBtn.setMaximumSize(new Dimension(74, 22));
        _cancelBtn.setMinimumSize(new Dimension(74, 22));
        _cancelBtn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_225));

        _okBtn = UtilityFunctions.createButton("OK", "", null, e -> eventOKClick());
        _okBtn.setPreferredSize(_cancelBtn.getPreferredSize());
        _okBtn.setMaximumSize(_cancelBtn.getMaximumSize());
        _okBtn.setMinimumSize(_cancelBtn.getMinimumSize());
        _okBtn.setUI(new FlatButtonUI(GuiConstants.COLOR_BTN_BLUE));
        _okBtn.setForeground(Color.WHITE);

        // The option button gets no listener here; setOption attaches one when a subclass reveals
        // it.
        _optionBtn = UtilityFunctions.createButton("Option", "", null, null);
        _optionBtn.setPreferredSize(_cancelBtn.getPreferredSize());
        _optionBtn.setMaximumSize(_cancelBtn.getMaximumSize());
        _optionBtn.setMinimumSize(_cancelBtn.getMinimumSize());
        _optionBtn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_225));
        _optionBtn.setVisible(false);

        JPanel btnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        // The compound border puts the gray line outside and the white line just below it, drawing
        // a two-line separator along the top of the button row.
        Border white = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE);
        Border gray = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY);
        Border border = BorderFactory.createCompoundBorder(gray, white);
        btnPnl.setBorder(border);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(9, 10, 9, 10);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        // The empty label at column 0 takes all extra width (weight 1), which pushes the buttons
        // to the right edge.
        btnPnl.add(new JLabel(), c);

        // The buttons get zero weight and a right inset of 12 and sit in columns 2, 3 and 4, so
        // Option, OK and Cancel appear left to right.
        c.insets = new Insets(11, 0, 12, 12);
        c.weightx = 0;

        c.gridx = 2;
        btnPnl.add(_optionBtn, c);

        c.gridx = 3;
        btnPnl.add(_okBtn, c);

        c.gridx = 4;
        btnPnl.add(_cancelBtn, c);

        JPanel footer = SeerGuiUtils.createPanel(new BorderLayout());
        footer.setOpaque(true);
        footer.setBackground(GuiConstants.COLOR_GRAY_250);

        btnPnl.setOpaque(false);

        footer.add(btnPnl, BorderLayout.NORTH);
        add(footer, BorderLayout.SOUTH);
    }

    protected void hideCancelButton() {
        _cancelBtn.setVisible(false);
    }

    /**
     * For resizable dialogs, the packed size becomes the minimum size so the window cannot shrink
     * below its laid-out content. Call this after all content is added and after hideCancelButton.
     * Otherwise focus is requested on a Cancel button that is later hidden.
     */
    public void pack(boolean isResizable) {
        pack();
        if (isResizable)
            setMinimumSize(getSize());
        setResizable(isResizable);
        if (_cancelBtn.isVisible())
            _cancelBtn.requestFocus();
        else
            _okBtn.requestFocus();
    }

    /**
     * Each call adds another listener and does not remove earlier ones, so calling it twice makes
     * one click run both listeners.
     */
    protected void setOption(String text, ActionListener listener) {
        _optionBtn.setText(text);
        _optionBtn.addActionListener(listener);
        _optionBtn.setVisible(true);
    }
}
