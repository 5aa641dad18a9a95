/*
 * Key-binding action that sets the owner's option pane value to its button, which is the same
 * value a mouse click sets.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

final class ButtonAction extends AbstractAction {
	
	private AppUtils owner;
	private final JButton button;

	ButtonAction(AppUtils owner, JButton button) {
		
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ev) {
		
		owner.optionPane.setValue(button);
	}
}
