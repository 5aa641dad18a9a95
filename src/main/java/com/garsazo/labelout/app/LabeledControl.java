/*
 * Couples a JLabel with its input so setShown hides or shows both together, so a form row never
 * shows a label without its control.
 */
package com.garsazo.labelout.app;

import java.awt.Component;

import javax.swing.JLabel;

// groups a JLabel and its associated control for visibility toggling
final class LabeledControl {

    LabeledControl(String text, Component component) {

        label = new JLabel(text);
        input = component;

    }

    final void setShown(boolean shown) {

        label.setVisible(shown);
        input.setVisible(shown);

    }

    final JLabel label;

    final Component input;

}
