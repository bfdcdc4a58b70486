/*
 * Builds a password prompt for locking or unlocking the configuration, showing up to three
 * password rows depending on two flags. Each field's document listener re-runs passwordsMatch to
 * enable or disable OK. Pressing Enter in a field submits only while OK is enabled. eventOKClick
 * copies the field text into _oldPassword and _password before dispose. showDialog returns
 * _dialogResult right after setVisible(true), so callers read getPassword and getOldPassword after
 * it returns.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class PasswordDialog extends Dialog {

    private final JPanel _body;
    private final JTextField _oldPasswordTb;
    private final JTextField _newPasswordTb;
    private final JTextField _newPasswordAgainTb;
    private final boolean _showAgain;
    private final boolean _showOld;
    /**
     * Both strings stay empty, and the result stays CANCEL, unless OK is clicked.
     */
    private String _password = "";
    private String _oldPassword = "";
    private DialogResult _dialogResult = DialogResult.CANCEL;

    public PasswordDialog(MainFrame parent, boolean showAgain, boolean showOld) {
        // The base height of 135 fits one row; 62 is added for the two new-password rows and 31
        // removed when the current-password row is hidden. For example, showAgain true and showOld
        // false gives 135 + 62 - 31 = 166.
        super(parent, "", 300, 135 + (showAgain ? 62 : 0) - (!showOld ? 31 : 0));

        // A dialog that asks for the new password twice is treated as locking, and one that does
        // not as unlocking.
        setTitle((showAgain ? "Lock" : "Unlock") + " Configuration");
        setIconImage(UtilityFunctions.createScaledIcon(showAgain ? GuiConstants.ICON_LOCK : GuiConstants.ICON_UNLOCK, 16, 16).getImage());

        _showAgain = showAgain;
        _showOld = showOld;

        HeaderPanel header = new HeaderPanel("Enter the Password");

        // The label reads "Current Password" only when the new-password rows are also shown.
        JLabel oldPassLbl = UtilityFunctions.createLabel((_showAgain ? "Current " : "") + "Password", Color.DARK_GRAY);
        //noinspection Duplicates
        _oldPasswordTb = UtilityFunctions.createPasswordField();
        // All three fields get listeners even when their row is not added, so passwordsMatch can
        // always read them; hidden fields simply stay empty.
        _oldPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _oldPasswordTb.addActionListener(createActionListener());

        JLabel newPassLbl = UtilityFunctions.createLabel((showOld ? "New " : "") + "Password", Color.DARK_GRAY);
        //noinspection Duplicates
        _newPasswordTb = UtilityFunctions.createPasswordField();
        _newPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordTb.addActionListener(createActionListener());

        JLabel newPassAgainLbl = UtilityFunctions.createLabel((showOld ? "New " : "") + "Password (again)", Color.DARK_GRAY);
        //noinspection Duplicates
        _newPasswordAgainTb = UtilityFunctions.createPasswordField();
        _newPasswordAgainTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordAgainTb.addActionListener(createActionListener());

        JPanel container = SeerGuiUtils.createPanel();
        container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel round = UtilityFunctions.createRoundPanel(0, 7, 6, 8);
        _body = SeerGuiUtils.createPanel(new GridBagLayout());

        round.add(header, BorderLayout.NORTH);
        round.add(_body, BorderLayout.CENTER);
        container.add(round, BorderLayout.CENTER);
        add(container, BorderLayout.CENTER);

        // The last argument is how many rows follow, which decides whether this row gets a bottom
        // gap.
        if (_showOld)
            addControls(1, oldPassLbl, _oldPasswordTb, _showAgain ? 2 : 0);

        if (_showAgain) {
            addControls(2, newPassLbl, _newPasswordTb, 1);
            addControls(3, newPassAgainLbl, _newPasswordAgainTb, 0);
        }

        // OK starts disabled because every field is empty, which passwordsMatch rejects in both
        // modes.
        _okBtn.setEnabled(false);
        pack(false);
    }

    /**
     * Shows a single password row, behaving like showAgain false and showOld true, but with its
     * own title and icon.
     */
    public PasswordDialog(MainFrame parent) {
        super(parent, "", 300, 135);

        setTitle("Unlock the Configuration Tab");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16).getImage());

        _showAgain = false;
        _showOld = true;

        HeaderPanel header = new HeaderPanel("Enter the Password");

        JLabel oldPassLbl = UtilityFunctions.createLabel("Password", Color.DARK_GRAY);
        //noinspection Duplicates
        _oldPasswordTb = UtilityFunctions.createPasswordField();
        _oldPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _oldPasswordTb.addActionListener(createActionListener());

        //noinspection Duplicates
        _newPasswordTb = UtilityFunctions.createPasswordField();
        _newPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordTb.addActionListener(createActionListener());

        //noinspection Duplicates
        _newPasswordAgainTb = UtilityFunctions.createPasswordField();
        _newPasswordAgainTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordAgainTb.addActionListener(createActionListener());

        JPanel container = SeerGuiUtils.createPanel();
        container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel round = UtilityFunctions.createRoundPanel(0, 7, 6, 8);
        _body = SeerGuiUtils.createPanel(new GridBagLayout());

        round.add(header, BorderLayout.NORTH);
        round.add(_body, BorderLayout.CENTER);
        container.add(round, BorderLayout.CENTER);
        add(container, BorderLayout.CENTER);

        addControls(1, oldPassLbl, _oldPasswordTb, 0);

        _okBtn.setEnabled(false);
        pack(false);
    }

    /**
     * Places the label in column 0 and the field in column 1, which takes all the spare width. Any
     * remaining value above zero adds a 12-pixel gap below the row.
     */
    private void addControls(int y, JLabel lbl, JTextField txt, int remaining) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets.bottom = remaining > 0 ? 12 : 0;
        c.insets.right = 12;

        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.weightx = 0;
        _body.add(lbl, c);

        // The same constraints object is reused for the field because GridBagLayout keeps its own
        // copy on add; the right inset is cleared so the field reaches the panel edge.
        c.insets.right = 0;
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        _body.add(txt, c);
    }

    private void cancelOrClose() {
        _dialogResult = DialogResult.CANCEL;
        dispose();
    }

    private Action createActionListener() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter in a field is ignored while OK is disabled, so mismatched or empty input
                // cannot be submitted this way.
                if (_okBtn.isEnabled())
                    eventOKClick();
            }
        };
    }

    private DocumentListener createDocumentListener() {
        return new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Every edit recomputes whether OK may be enabled.
                _okBtn.setEnabled(passwordsMatch());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _okBtn.setEnabled(passwordsMatch());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                _okBtn.setEnabled(passwordsMatch());
            }
        };
    }

    @Override
    protected void eventCancelClick() {
        cancelOrClose();
    }

    @Override
    protected void eventOKClick() {
        _oldPassword = _oldPasswordTb.getText();
        // In lock mode the result is the new password; otherwise it is whatever was typed in the
        // current-password field. _oldPassword is captured in both cases and is empty when that
        // row is hidden.
        _password = _showAgain ? _newPasswordTb.getText() : _oldPasswordTb.getText();
        _dialogResult = DialogResult.OK;
        dispose();
    }

    @Override
    protected void eventWindowClosing() {
        cancelOrClose();
    }

    @Override
    public List<Component> getFocusTraversableComponents() {
        List<Component> components = new ArrayList<>();

        // The focus order follows the visible rows, then OK and Cancel.
        if (_showOld)
            components.add(_oldPasswordTb);
        if (_showAgain)
            components.addAll(Arrays.asList(_newPasswordTb, _newPasswordAgainTb));

        components.addAll(Arrays.asList(_okBtn, _cancelBtn));

        return components;
    }

    public String getOldPassword() {
        return _oldPassword;
    }

    public String getPassword() {
        return _password;
    }

    private boolean passwordsMatch() {
        String oldPassword = _oldPasswordTb.getText();
        String newPassword = _newPasswordTb.getText();
        String newPasswordAgain = _newPasswordAgainTb.getText();

        // In lock mode only the two new fields are checked, never the current one. For example,
        // "abc" and "abc" enables OK, while "abc" and "ab" does not. In unlock mode any non-empty
        // current password enables OK.
        if (_showAgain)
            return !newPassword.isEmpty() && newPassword.equals(newPasswordAgain);

        return !oldPassword.isEmpty();
    }

    public DialogResult showDialog() {
        // The value returned is CANCEL unless eventOKClick ran before this line is reached.
        setVisible(true);
        return _dialogResult;
    }
}
