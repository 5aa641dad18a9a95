/*
 * Couples a JLabel with its control so setVisible hides or shows both together, so a form row never
 * shows a label without its control.
 */
package com.garsazo.labelout.app;

import java.awt.Component;

import javax.swing.JLabel;

// groups a JLabel and its associated control for visibility toggling
final class LabeledControl {

    LabeledControl(String text, Component component) {

        label = new JLabel(text);
        control = component;

    }

    final void setVisible(boolean shown) {

        label.setVisible(shown);
        control.setVisible(shown);

    }

    final JLabel label;

    final Component control;

}
