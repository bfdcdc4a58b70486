/*
 * Shows a fixed-size about box with the application title, the version from GuiConstants, a large
 * app icon and support text, above the inherited footer. Cancel is hidden, so OK is the only
 * visible button. OK, Cancel and closing the window all simply dispose the dialog, and no result
 * is kept. The content panel paints a vertical gradient behind the top part of the layout.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class AboutDialog extends Dialog {

    public AboutDialog(MainFrame parent) {
        super(parent, "About NAACCR*Prep", 320, 210);

        setIconImage(UtilityFunctions.createScaledIcon("np-info.png", 16, 16).getImage());

        // Cancel is hidden before pack(false), so the focus set during packing goes to OK.
        hideCancelButton();

        JLabel icon = new JLabel();
        icon.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_APP, 96, 96));
        icon.setBorder(new EmptyBorder(0, 8, 0, 0));

        JLabel title = UtilityFunctions.createLabel("NAACCR*Prep");
        title.setFont(UtilityFunctions.getFont("segoeui", Font.BOLD, 30f));
        title.setForeground(new Color(48, 159, 230));
        title.setBorder(BorderFactory.createEmptyBorder(38, 4, 0, 0));

        JLabel version = UtilityFunctions.createLabel("Version " + GuiConstants.APP_VERSION);
        version.setFont(UtilityFunctions.getFont("segoeui", Font.BOLD, 14f));
        version.setForeground(new Color(249, 161, 0));
        version.setBorder(BorderFactory.createEmptyBorder(0, 6, 2, 0));

        // An HTML editor pane is used so the text can carry a font style and line breaks. It is
        // made non-editable and transparent so the panel's gradient and background show through.
        JEditorPane email = new JEditorPane("text/html",
                "<html><body style=\"font-size:9px; font-family: 'Helvetica Neue', Arial, 'Segoe UI', Frutiger, 'Frutiger Linotype', 'Dejavu Sans', sans-serif; margin:0\">" + "Developed by Sample Vendor LLC<br>"
                        + "<br>" + "Technical Support: helpdesk@vendor.example" + "</body></html>");
        email.setEditable(false);
        email.setOpaque(false);

        email.setBorder(BorderFactory.createEmptyBorder(2, 6, 4, 0));

        JPanel tvPnl = SeerGuiUtils.createPanel(new BorderLayout());
        tvPnl.add(title, BorderLayout.NORTH);
        tvPnl.add(version, BorderLayout.CENTER);

        JPanel pnl = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D)g;
                // The gradient fills only from the top down to 75 pixels above the bottom. For
                // example, on a 200-pixel-tall panel, rows 0 to 125 fade to white and the rest
                // shows the plain white background set below, where the support text sits.
                GradientPaint gp = new GradientPaint(0, 0, new Color(203, 210, 220), 0, getHeight() - 75, Color.WHITE);
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, getWidth(), getHeight() - 75);
            }
        };

        pnl.setBorder(BorderFactory.createEmptyBorder(0, 5, 6, 2));
        pnl.setOpaque(true);
        pnl.setBackground(Color.WHITE);
        pnl.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;

        // Row 0 holds the title and version at their natural width on the left. The icon takes the
        // remaining width and is anchored bottom-right. Row 1 holds the support text across both
        // columns.
        pnl.add(tvPnl, c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add(icon, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.SOUTHWEST;
        pnl.add(email, c);

        add(pnl, BorderLayout.CENTER);

        // Passing false keeps the dialog non-resizable, so no minimum size is set.
        pack(false);
    }

    @Override
    protected void eventCancelClick() {
        dispose();
    }

    @Override
    protected void eventOKClick() {
        dispose();
    }

    @Override
    protected void eventWindowClosing() {
        dispose();
    }

    @Override
    public List<Component> getFocusTraversableComponents() {
        // Only OK is listed because Cancel is hidden and the option button is never revealed here.
        return Collections.singletonList(_okBtn);
    }
}
