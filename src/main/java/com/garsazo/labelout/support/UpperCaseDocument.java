/*
 * Text document that can upper-case every insertion and cap the total length; an insertion that
 * would exceed the cap is dropped whole rather than truncated.
 */
package com.garsazo.labelout.support;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class UpperCaseDocument extends PlainDocument {

    /**
     * Leaves the length unlimited and upper-cases when upperCase is set.
     */
    public UpperCaseDocument(boolean upperCase) {

        maxLength = 0;
        forceUpperCase = upperCase;

    }

    public UpperCaseDocument(int maxLength, boolean upperCase) {

        // Caps the document at maxLength characters, 0 for no limit, and upper-cases when
        // upperCase is set.
        this.maxLength = maxLength;
        forceUpperCase = upperCase;

    }

    // inserts string with optional maxLength enforcement
    @Override
    public final void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {

        if (str == null) {

            // A null string inserts nothing.
            return;

        }

        if (maxLength == 0) {

            if (forceUpperCase) {

                str = str.toUpperCase();

            }

            super.insertString(offset, str, attributes);

        } else if (getLength() + str.length() <= maxLength) {

            if (forceUpperCase) {

                str = str.toUpperCase();

            }

            // For example, with the cap of 20 and 18 characters present, pasting "abc" inserts
            // nothing, while "ab" inserts "AB".
            super.insertString(offset, str, attributes);

        }

    }

    // maximum number of chars to allow, 0 for no limit
    private int maxLength = 0;

    // when set, inserted text is converted to upper case
    private boolean forceUpperCase = false;

}
