/*
 * Decides keyboard Tab order for either the main frame or a dialog, whichever the constructor
 * received. Each query first rebuilds the cycle from the owner's getFocusTraversableComponents
 * list, keeping only usable components, then walks that list with wraparound. Forward and backward
 * steps pass over unselected radio buttons, so a group is entered at its chosen button. A
 * non-empty table that receives focus has its first or last cell selected, and an empty table is
 * stepped past. When nothing qualifies, focus falls back to the owner window itself.
 */
package com.brasavia.naaccrprep.gui.components.focus;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.RibbonButton;
import com.brasavia.naaccrprep.gui.dialog.Dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JRadioButton;
import javax.swing.JTable;

/**
 * The policy to maintain the focus when tabbing throughout the dialog and Main Frame.
 */
public class NaaccrPrepFocusTraversalPolicy extends FocusTraversalPolicy {

    /**
     * Exactly one of _frame and _dialog is set, by the constructor used; updateCycle reads _frame
     * when it is non-null and _dialog otherwise.
     */
    MainFrame _frame;
    Dialog _dialog;

    List<Component> _focusCycle; // the components focus-traversable through this policy

    /**
     * Create the policy.
     * @param dlg the parent dialog.
     */
    public NaaccrPrepFocusTraversalPolicy(Dialog dlg) {
        _focusCycle = new ArrayList<>();
        _dialog = dlg;
        updateCycle();
    }

    public NaaccrPrepFocusTraversalPolicy(MainFrame frame) {
        _focusCycle = new ArrayList<>();
        _frame = frame;
        updateCycle();
    }

    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        // Rebuilding on every call keeps the order in step with components enabled, hidden or
        // shown since the last traversal.
        updateCycle();

        // With nothing to traverse, the owner window itself is returned so traversal still has a
        // target.
        if (_focusCycle.isEmpty() || _focusCycle.get(0) == null)
            return _frame != null ? _frame : _dialog;

        // While a radio button holds focus, traversal starts from the real focus owner instead of
        // the radio button passed in. A table passed in by the skip below keeps its place.
        if (aComponent instanceof JRadioButton && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JRadioButton)
            aComponent = (Component)KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        int i = 1;
        // A component missing from the cycle gives indexOf -1, so the search starts at index 0;
        // otherwise the modulo wraps, e.g. the last of 4 at index 3 gives (3 + 1) % 4 = 0.
        int idx = (_focusCycle.indexOf(aComponent) + i) % _focusCycle.size();
        Component next = _focusCycle.get(idx);

        // Skip unselected radio buttons
        while (i <= _focusCycle.size() && next instanceof JRadioButton && !((JRadioButton)next).isSelected()) {
            // The i <= size bound caps the scan at one full lap of the cycle.
            i++;
            idx = (_focusCycle.indexOf(aComponent) + i) % _focusCycle.size();
            next = _focusCycle.get(idx);
        }

        // Handle tables separately
        if (next instanceof JTable) {

            // Avoid empty tables
            if (((JTable)next).getRowCount() > 0 && ((JTable)next).getColumnCount() > 0) {
                ((JTable)next).changeSelection(0, 0, false, false);
                // The table is returned with its top-left cell already selected when entered going
                // forward.
                return next;
            }
            else
                return getComponentAfter(aContainer, next);
        }
        else if (next instanceof JRadioButton && !((JRadioButton)next).isSelected())
            return getComponentAfter(aContainer, next);

        // This is the same component as next, at the index the skip loop reached.
        return _focusCycle.get(idx);

    }

    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        updateCycle();

        if (_focusCycle.isEmpty() || _focusCycle.get(0) == null)
            return _frame != null ? _frame : _dialog;

        if (aComponent instanceof JRadioButton && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JRadioButton)
            aComponent = (Component)KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        int i = 1;
        // Adding size before the modulo keeps the index non-negative: index 0 of 4 gives (0 - 1 +
        // 4) % 4 = 3, and a component not in a cycle of two or more gives size - 2.
        int idx = (_focusCycle.indexOf(aComponent) - i + _focusCycle.size()) % _focusCycle.size();
        Component prev = _focusCycle.get(idx);

        // Skip unselected radio buttons
        while (i <= _focusCycle.size() && prev instanceof JRadioButton && !((JRadioButton)prev).isSelected()) {
            i++;
            // floorMod handles wraps further back, e.g. floorMod(0 - 2, 4) = 2.
            idx = Math.floorMod(_focusCycle.indexOf(aComponent) - i, _focusCycle.size());
            prev = _focusCycle.get(idx);
        }

        // Handle tables separately
        if (prev instanceof JTable) {

            // Avoid empty tables
            if (((JTable)prev).getRowCount() > 0 && ((JTable)prev).getColumnCount() > 0) {
                ((JTable)prev).changeSelection(((JTable)prev).getRowCount() - 1, ((JTable)prev).getColumnCount() - 1, false, false);
                // Backward entry selects the bottom-right cell, mirroring the top-left selection
                // of forward traversal.
                return prev;
            }
            else
                return getComponentBefore(aContainer, prev);
        }
        return _focusCycle.get(idx);
    }

    @Override
    public Component getDefaultComponent(Container aContainer) {
        updateCycle();

        if (_focusCycle.isEmpty() || _focusCycle.get(0) == null)
            return _frame != null ? _frame : _dialog;

        // The first usable component is also what getFirstComponent returns.
        return _focusCycle.get(0);
    }

    @Override
    public Component getFirstComponent(Container aContainer) {
        return getDefaultComponent(aContainer);
    }

    @Override
    public Component getLastComponent(Container aContainer) {
        updateCycle();

        if (_focusCycle.isEmpty() || _focusCycle.get(0) == null)
            return _frame != null ? _frame : _dialog;

        return _focusCycle.get(_focusCycle.size() - 1);
    }

    /**
     * Compiles the list of focus traversable components. Only components in a usable state (enabled, visible, etc.) are kept.
     */
    private void updateCycle() {
        // Starts from the owner's full list each time; the two filters below then replace
        // _focusCycle with new lists.
        _focusCycle.clear();
        if (_frame != null)
            _focusCycle.addAll(_frame.getFocusTraversableComponents());
        else
            _focusCycle.addAll(_dialog.getFocusTraversableComponents());

        // A component must pass every check here, so null, hidden, non-displayable or unfocusable
        // ones never enter the cycle.
        _focusCycle = _focusCycle.stream().filter(e -> e != null && e.isEnabled() && e.isVisible() && e.isDisplayable() && e.isShowing() && e.isFocusable()).collect(Collectors.toList());

        // RibbonButtons stay only when hasListener() is true; other components already had to be
        // enabled above, so this step only removes RibbonButtons.
        _focusCycle = _focusCycle.stream().filter(e -> e instanceof RibbonButton ? ((RibbonButton)e).hasListener() : e.isEnabled()).collect(Collectors.toList());
    }

}
