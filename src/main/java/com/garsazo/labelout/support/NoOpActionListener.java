/*
 * Action listener whose actionPerformed does nothing; showMessageWithButtons uses it when no OK
 * action is given.
 */
package com.garsazo.labelout.support;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// no-op action listener used as the default ok action
final class NoOpActionListener implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
    }

}
