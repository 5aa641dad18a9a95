/*
 * Handles key presses on a LabelCanvas. Ctrl or Cmd plus D duplicates the selection, arrow keys
 * shift the selected element by 0.5 along x or y, and Delete or Backspace removes it. Every change
 * goes through the canvas's editor, and moves then refresh the properties view and repaint.
 */
package com.garsazo.labelout.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// keyboard listener for arrow-key nudge (0.5 units per press) and delete
final class KeyNudgeAdapter extends KeyAdapter {

    KeyNudgeAdapter(LabelCanvas labelCanvas) {

        canvas = labelCanvas;

    }

    @Override
    public final void keyPressed(KeyEvent keyEvent) {

        // ctrl-d (or cmd-d) to duplicate selected element
        if ((keyEvent.isControlDown() || keyEvent.isMetaDown()) && keyEvent.getKeyCode() == KeyEvent.VK_D) {

            canvas.editor.duplicateElement();

            keyEvent.consume();

            return;

        }

        // ignore other ctrl/cmd shortcuts
        if (keyEvent.isControlDown() || keyEvent.isMetaDown()) {


            // Other modified keys stop here, so shortcuts such as Ctrl+arrow never move the
            // element; the duplicate check above must stay first or Ctrl+D would be dropped too.
            return;

        }

        if (canvas.editor.selectedElement == null) {

            return;

        }

        // arrow keys move the selected element, delete or backspace removes it
        switch (keyEvent.getKeyCode()) {

            case KeyEvent.VK_LEFT -> {

                // saveUndoSnapshot runs before every coordinate change; for example x 10.0
                // becomes 9.5 on Left. Up lowers y and Down raises it.
                canvas.editor.saveUndoSnapshot();
                canvas.editor.selectedElement.x -= 0.5;

            }

            case KeyEvent.VK_RIGHT -> {

                canvas.editor.saveUndoSnapshot();
                canvas.editor.selectedElement.x += 0.5;

            }

            case KeyEvent.VK_UP -> {

                canvas.editor.saveUndoSnapshot();
                canvas.editor.selectedElement.y -= 0.5;

            }

            case KeyEvent.VK_DOWN -> {

                canvas.editor.saveUndoSnapshot();
                canvas.editor.selectedElement.y += 0.5;

            }

            case KeyEvent.VK_DELETE, KeyEvent.VK_BACK_SPACE -> {

                canvas.editor.removeElement();

                // Returns early, skipping the refresh and repaint below, as do unhandled keys in
                // the default branch.
                return;

            }

            default -> {

                return;

            }

        }

        canvas.editor.updatePropertiesPanel();
        canvas.repaint();

    }

    private LabelCanvas canvas;

}
